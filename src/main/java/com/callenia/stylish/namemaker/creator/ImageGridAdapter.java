/*
 * Gives a grid one cell per file path. Each cell is an ImageView that shows that file through
 * Picasso, resized to the cell and centre-cropped. Cells are inflated from grid_row, and an old
 * view is reused when the grid passes one back. An item is its path, and its id is its position.
 */
package com.callenia.stylish.namemaker.creator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

public class ImageGridAdapter extends BaseAdapter {
    private final Context context;
    private final String[] filePaths;

    public ImageGridAdapter(Context context, String[] filePaths) {
        this.context = context;
        this.filePaths = filePaths;
    }

    @Override
    public int getCount() {
        return filePaths.length;
    }

    @Override
    public Object getItem(int position) {
        return filePaths[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This cast holds only if the root view of grid_row is an ImageView.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.grid_row, parent, false);
        }
        // Picasso drops any earlier request aimed at a reused ImageView, so fast scrolling can't
        // paint an old file into the cell. fit() waits until the cell has been measured.
        Picasso.with(context).load(new File(filePaths[position])).fit().centerCrop().into(imageView);
        return imageView;
    }
}
