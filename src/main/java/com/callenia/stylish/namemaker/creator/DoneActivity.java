/*
 * Shows the images in the app's storage folder as a grid and opens a tapped image in
 * View_Activity. onCreate starts the banner ad, lists the folder, and turns each file into an
 * absolute path for ImageGridAdapter. When the folder holds no files, it shows a toast and hides
 * the grid instead. The listing is also kept in the static savedFiles array.
 */
package com.callenia.stylish.namemaker.creator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.callenia.stylish.namemaker.creator.utils.ImageStorage;

import java.io.File;

public class DoneActivity extends Activity {
    /**
     * Holds the last listing made in onCreate. It is null when listFiles fails and is left
     * unchanged when savedDir is not a directory.
     */
    public static File[] savedFiles;
    GridView gridView;
    ImageGridAdapter adapter;
    private String[] filePaths;


    private void loadAd() {
        AdView adView = findViewById(R.id.adViem);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mywork);
        // The empty callback means the ad request in loadAd goes out straight after initialization
        // starts, without waiting for it to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        loadAd();
        this.gridView = (GridView) findViewById(R.id.gridView);
        File savedDir = ImageStorage.getAppFolder();

        if (!savedDir.exists()) {
            ImageStorage.getPicturesDirectory();
        }
        // When savedDir is not a directory, neither the grid nor the empty-state toast is set up.
        if (savedDir.isDirectory()) {
            File[] files = savedDir.listFiles();
            savedFiles = files;
            if (files != null && files.length > 0) {
                this.filePaths = new String[files.length];
                for (int i = 0; i < savedFiles.length; i++) {
                    this.filePaths[i] = savedFiles[i].getAbsolutePath();
                }

                this.adapter = new ImageGridAdapter(this, this.filePaths);
                this.gridView.setAdapter(this.adapter);

                // on selecting grid view image
                // open it in View_Activity
                this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // The whole path array and the tapped index are passed so the viewer can move
                    // through every saved image. This screen finishes once the viewer is started.
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (filePaths[position] != null) {
                            Intent viewIntent = new Intent(DoneActivity.this, View_Activity.class);
                            viewIntent.putExtra("filepath", filePaths);
                            viewIntent.putExtra("position", position);
                            startActivity(viewIntent);
                            finish();
                        }
                    }
                });
                // Returning here skips the empty-state handling below, which runs only when the
                // listing is null or empty.
                return;
            }
            Toast.makeText(this, "No Image Save Yet.", Toast.LENGTH_LONG).show();
            this.gridView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
