/*
 * ArrayAdapter over ImageResource items that draws each item's drawable into an ImageView inflated
 * from the layout id given to the constructor. ArrayAdapter keeps the list, so the count, getItem
 * and the ids come from it, and only the view is built here.
 */
package com.callenia.stylish.namemaker.creator.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PicassoImageAdapter extends ArrayAdapter<ImageResource> {
    private final Context context;
    private final int layoutResourceId;

    public PicassoImageAdapter(Context context, int layoutResourceId, ArrayList<ImageResource> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // The cast needs the root of the given layout to be an ImageView. A recycled view
            // skips inflation and only gets a new load.
            imageView = (ImageView) LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
        }
        // The drawable is loaded by resource id without resizing, and any earlier request on a
        // reused view is dropped.
        Picasso.with(context).load(getItem(position).getResourceId()).into(imageView);
        return imageView;
    }
}
