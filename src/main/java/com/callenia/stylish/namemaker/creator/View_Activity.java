/*
 * Shows one picture out of a list of file paths. The caller passes the whole array as "filepath"
 * and an index as "position" (0 if absent), and that file is decoded at full size into view_image.
 */
package com.callenia.stylish.namemaker.creator;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

public class View_Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_activity);
        String[] filePaths = getIntent().getStringArrayExtra("filepath");
        int position = getIntent().getIntExtra("position", 0);
        ImageView imageView = (ImageView) findViewById(R.id.view_image);
        // If the file can't be decoded, decodeFile gives null and the view stays empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(filePaths[position]));
    }
}
