/*
 * Loads the image named by the launching intent's data URI, shows it fitted to a target size, and
 * offers sharing or marking it as saved. onCreate records the display width as the default size,
 * wires the buttons and runs LoadImageTask. That task reads the intent extras on the UI thread,
 * then in the background resolves a file path, reads its EXIF rotation, computes the target size
 * and decodes. The share button writes a new JPEG copy and points imageUri at it, and the two
 * app-specific buttons send imageUri. onDestroy keeps or deletes the file behind imageUri
 * according to isSaved.
 */
package com.callenia.stylish.namemaker.creator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PhotoShare_Activity extends Activity {

    String imagePath;
    Bitmap loadedBitmap;
    /**
     * Longest side of the displayed bitmap, in pixels. It is the display width from onCreate
     * unless the "picresolution" extra overrides it.
     */
    int maxSize;
    int screenWidth;
    /**
     * targetWidth and targetHeight are written by calculateTargetSize and read by
     * decodeSampledBitmap, so calculateTargetSize must run first, as doInBackground does.
     */
    int targetHeight;
    int targetWidth;
    ImageButton saveButton;
    ImageButton shareButton;
    ImageButton facebookButton;
    ImageButton instagramButton;
    /**
     * Cached SDK level that onDestroy uses to choose how a deleted file is dropped from the media
     * index.
     */
    int sdkVersion;
    /**
     * Set only by the save button. When true, onDestroy keeps the file behind imageUri instead of
     * deleting it.
     */
    public Boolean isSaved = false;
    /**
     * Starts as the intent's data URI. The share button replaces it with a FileProvider or file:
     * URI of the new copy, and the two app buttons send whatever it holds at the time.
     */
    Uri imageUri = null;
    private AdView adView;
    private String savedFilePath = null;
    private String folderName = null;

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is turned into false.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Reads only the image bounds, with no pixel allocation, and fits them into a maximumSize
     * square while keeping the aspect ratio. With 1080: 4000x3000 gives 1080x810, 3000x4000 gives
     * 810x1080, and a square image takes the else branch to give 1080x1080.
     */
    private void calculateTargetSize(String imagePath, float maximumSize) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opt);

        int imageAreaWidth = opt.outWidth;
        int imageAreaHeight = opt.outHeight;

        float aspectRatio = ((float) imageAreaWidth) / ((float) imageAreaHeight);
        float width = maximumSize;
        float height = maximumSize;

        if (aspectRatio > 1) {
            height = maximumSize / aspectRatio;
        } else {
            width = maximumSize * aspectRatio;
        }
        this.targetWidth = (int) width;
        this.targetHeight = (int) height;
    }

    /**
     * Maps the EXIF orientation tag to a clockwise angle. Mirrored or transposed orientations, a
     * missing tag and an unreadable file all give 0.
     */
    private float getExifRotation(String imagePath) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180.0f;
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90.0f;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270.0f;
            default:
                return 0.0f;
        }
    }

    /**
     * Called from onPreExecute so the values are in place before doInBackground reads them. The
     * size extra falls back to screenWidth, which onCreate sets before starting the task.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        this.imageUri = intent.getData();
        this.maxSize = intent.getIntExtra("picresolution", this.screenWidth);
        this.folderName = intent.getStringExtra("foldername");
    }

    /**
     * Decodes off the UI thread behind a progress dialog that cannot be cancelled. success records
     * whether a usable path was found, and onPostExecute uses it to choose between showing the
     * bitmap and finishing the activity.
     */
    public class LoadImageTask extends AsyncTask<Void, Void, Void> {
        Boolean success;

        ProgressDialog dialog;
        Float rotation;
        LoadImageTask() {
        }

        protected Void doInBackground(Void... args) {
            if (imageUri == null) {
                try {
                    this.success = false;
                } catch (OutOfMemoryError e) {
                    this.success = false;
                } catch (Exception e2) {
                    this.success = false;
                }
            } else {
                imagePath = getRealPathFromUri(imageUri);
                // Only paths ending exactly in .png, .jpg, .jpeg or .bmp are accepted. The check
                // is case-sensitive, so a name ending in .JPG is rejected.
                if (imagePath == null || (!imagePath.endsWith(".png") && !imagePath.endsWith(".jpg") && !imagePath.endsWith(".jpeg") && !imagePath.endsWith(".bmp"))) {
                    this.success = false;
                } else {
                    // Rotation and target size are worked out before decoding because
                    // decodeSampledBitmap uses both.
                    this.rotation = getExifRotation(imagePath);
                    calculateTargetSize(imagePath, maxSize);
                    loadedBitmap = decodeSampledBitmap(imagePath, this.rotation);
                    // success only means the path passed the extension check; a null or tiny
                    // decoded bitmap is caught in onPostExecute.
                    this.success = true;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!this.success) {
                Toast.makeText(getApplicationContext(), "Unsupported media file.", Toast.LENGTH_SHORT).show();
                PhotoShare_Activity.this.finish();
            } else if (loadedBitmap == null || loadedBitmap.getHeight() <= 5 || loadedBitmap.getWidth() <= 5) {
                Toast.makeText(getApplicationContext(), "Image Format not supported .", Toast.LENGTH_SHORT).show();
                PhotoShare_Activity.this.finish();
            } else {
                imageView.setImageBitmap(loadedBitmap);
            }
            // The dialog is dismissed on every branch, including after finish has been requested.
            this.dialog.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            this.dialog = ProgressDialog.show(PhotoShare_Activity.this, "", "Loading...");
            this.dialog.setCancelable(false);
            readIntentExtras();
            super.onPreExecute();
        }
    }

    /**
     * Returns the _data column of the first row the content resolver gives for the URI. When the
     * query yields no cursor, as for a file: URI, it returns the URI's own path.
     */
    private String getRealPathFromUri(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        }
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex("_data"));
        cursor.close();
        return path;
    }

    /**
     * Writes bm as JPEG at the given quality into a folder named folderName at the root of
     * external storage, creating the folder if needed. Each call uses a random UUID name, so each
     * call makes a new file. scanPaths is set only after a complete write, so a failed write
     * deletes the file and returns null. A successful write is passed to the media scanner, and
     * its path is returned and kept in savedFilePath.
     */
    private String saveBitmapToFile(String folderName, int quality, Bitmap bm) {
        String filedir = Environment.getExternalStorageDirectory() + File.separator + folderName + File.separator;
        File folder = new File(filedir);
        folder.mkdirs();

        String imageName = UUID.randomUUID().toString() + ".jpg";
        savedFilePath = filedir + imageName;
        File savedFile = new File(savedFilePath);
        String[] scanPaths = null;

        try {
            if (savedFile.exists()) {
                savedFile.delete();
            }
            savedFile.createNewFile();
            FileOutputStream fout = new FileOutputStream(savedFile);
            BufferedOutputStream bos = new BufferedOutputStream(fout);
            bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            bos.flush();
            bos.close();
            scanPaths = new String[]{savedFile.toString()};
        } catch (NullPointerException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (scanPaths == null) {
            savedFile.delete();
            return null;
        }
        MediaScannerConnection.scanFile(this, scanPaths, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
            }
        });
        return savedFilePath;
    }

    /**
     * Asks the media scanner to index path and, when remove is true and the scan yields a content
     * URI, deletes that media entry. The application context is used because the callback can
     * arrive after this activity is destroyed.
     */
    private void scanAndRemoveFile(String path, final boolean remove) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri imageUri) {
                    if (remove && imageUri != null) {
                        getApplicationContext().getContentResolver().delete(imageUri, null, null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoshare_activity);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Installs an empty VM policy, which turns on no VM-level StrictMode detections, including
        // the one for file: URIs sent to other apps.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.adView = (AdView) findViewById(R.id.adViewad);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The display width in pixels becomes the default maximum size, and screenWidth keeps a
        // copy as the fallback for the intent extra.
        this.maxSize = displayMetrics.widthPixels;
        this.screenWidth = this.maxSize;
        this.sdkVersion = Build.VERSION.SDK_INT;
        this.imageView = (ImageView) findViewById(R.id.finalimg);
        this.saveButton = (ImageButton) findViewById(R.id.save_btn);
        this.shareButton = (ImageButton) findViewById(R.id.share_btn);
        this.facebookButton = (ImageButton) findViewById(R.id.fb);
        this.instagramButton = (ImageButton) findViewById(R.id.share_insta);
        // execute runs onPreExecute at once on this thread, so imageUri and the extras are set
        // here. loadedBitmap is filled in later on a background thread.
        new LoadImageTask().execute();
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pressing save writes no file here; it only marks the image as kept. isSaved then
                // stops onDestroy from deleting the file behind imageUri.
                if (imageUri == null || isSaved) {
                    Toast.makeText(getApplicationContext(), "Image already saved in SD card.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(getApplicationContext(), "Image Saved successfully.", Toast.LENGTH_SHORT).show();
                isSaved = true;
            }
        });
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each press writes a fresh copy at quality 100, so repeated shares leave one file
                // per press.
                String photoPath = saveBitmapToFile(folderName, 100, loadedBitmap);
                if (photoPath == null) {
                    Toast.makeText(getApplicationContext(), "Image could not be saved.", Toast.LENGTH_SHORT).show();
                    return;
                }
                File photo = new File(photoPath);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra("sms_body", folderName);
                share.setType("image/png");
                // From API 24 a FileProvider content URI with a read grant is used; older versions
                // share a plain file: URI. Either way imageUri now names the new copy, which the
                // app-specific buttons and onDestroy then use.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    imageUri = FileProvider.getUriForFile(PhotoShare_Activity.this, "com.callenia.stylish.namemaker.creator.provider", photo);
                } else {
                    imageUri = Uri.parse("file:" + photo);
                }
                share.putExtra(Intent.EXTRA_SUBJECT, folderName);
                share.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(share, "Share image by..."));
            }
        });
        // Both app-specific buttons send imageUri as it stands, which is the intent's original URI
        // until the share button has been pressed.
        this.facebookButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isAppInstalled("com.facebook.katana")) {
                    shareToApp("com.facebook.katana", imageUri);
                } else {
                    Toast.makeText(PhotoShare_Activity.this, "Facebook is not Installed", Toast.LENGTH_SHORT).show();
                }
            }
        });
        this.instagramButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isAppInstalled("com.instagram.android")) {
                    shareToApp("com.instagram.android", imageUri);
                } else {
                    Toast.makeText(PhotoShare_Activity.this, "Instagram is not Installed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // There are three cases. A saved image only has its bitmap released. An unsaved image with
        // a URI has its file deleted and its media entry removed, through the scanner callback
        // above API 18 or a scan broadcast at or below it. With no URI, only the bitmap is
        // released.
        if (this.isSaved) {
            if (this.loadedBitmap != null && !this.loadedBitmap.isRecycled()) {
                this.loadedBitmap.recycle();
                this.loadedBitmap = null;
                System.gc();
            }
            this.isSaved = false;
            this.imageUri = null;
        } else if (this.imageUri != null) {
            File tempFile = new File(this.imageUri.getPath());
            if (tempFile.exists()) {
                tempFile.delete();
            }
            if (this.sdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                scanAndRemoveFile(this.imageUri.getPath(), true);
            }
            if (this.sdkVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                try {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(new File(this.imageUri.getPath())));
                    sendBroadcast(intent);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } else {
            if (this.loadedBitmap != null && !this.loadedBitmap.isRecycled()) {
                this.loadedBitmap.recycle();
                this.loadedBitmap = null;
                System.gc();
            }
            this.isSaved = false;
            this.imageUri = null;
        }
        super.onDestroy();
    }

    ImageView imageView;

    /**
     * Builds one ACTION_SEND intent for each activity whose package or class name, in lower case,
     * contains app; each intent is fixed to that package and carries imageUri and a caption. The
     * first becomes the chooser's base and the rest are added as initial intents, so two matches
     * give a chooser that lists both. No match, or any exception while querying, returns without
     * showing anything.
     */
    public void shareToApp(String app, Uri imageUri) {
        List<Intent> targetedShareIntents;
        try {
            targetedShareIntents = new ArrayList<>();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);
            if (resInfo.isEmpty()) {
                return;
            }
            for (ResolveInfo info : resInfo) {
                Intent targetedShare = new Intent(Intent.ACTION_SEND);
                targetedShare.setType("image/jpeg");
                // Only the resolved names are lower-cased, not app, so app must be passed in lower
                // case to match.
                if (info.activityInfo.packageName.toLowerCase().contains(app) || info.activityInfo.name.toLowerCase().contains(app)) {
                    targetedShare.putExtra(Intent.EXTRA_SUBJECT, "Sample Photo");
                    targetedShare.putExtra(Intent.EXTRA_TEXT, "This photo is created by App Name");
                    targetedShare.putExtra(Intent.EXTRA_STREAM, imageUri);
                    targetedShare.setPackage(info.activityInfo.packageName);
                    targetedShareIntents.add(targetedShare);
                }
            }
        } catch (Exception e) {
            Log.v("VM", "Exception while sending image on" + app + " " + e.getMessage());
            return;
        }
        if (targetedShareIntents.isEmpty()) {
            return;
        }

        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[0]));
        startActivity(chooserIntent);
    }

    /**
     * Decodes pathToFile with a power-of-two inSampleSize, then scales to targetWidth by
     * targetHeight and rotates in one matrix pass. Example: for 4000x3000 with a target of
     * 1080x810, half of 4000 is 2000, which is over 1080, so it halves once. At width 2000 the
     * half is 1000, so it decodes at sample 2 to about 2000x1500 and scales by 1080/2000 and
     * 810/1500, both 0.54, to 1080x810. An image narrower than the target is decoded whole and
     * scaled up.
     */
    public Bitmap decodeSampledBitmap(String pathToFile, float rotation) {
        BitmapFactory.Options options;
        int inSampleSize;
        int height;
        int width;
        int maxWidth;
        int maxHeight;
        try {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This bounds-only pass allocates no pixels; it only fills outWidth and outHeight.
            BitmapFactory.decodeStream(new FileInputStream(pathToFile), null, options);
            width = options.outWidth;
            height = options.outHeight;
            maxWidth = targetWidth;
            maxHeight = targetHeight;
            inSampleSize = 1;
        } catch (FileNotFoundException e1) {
            return null;
        }
        // double the sample size until half the sampled width no longer exceeds the target width
        while (true) {
            int halfWidth = width / 2;
            if (halfWidth <= maxWidth) {
                // Scale factors are taken against the halved width and height, which approximate
                // the size that the sampled decode returns.
                float scaledWidth = ((float) maxWidth) / ((float) width);
                float scaledHeight = ((float) maxHeight) / ((float) height);
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inSampleSize = inSampleSize;
                options.inScaled = false;
                // Scaling and dithering are off, so the decoded pixels stay as sampled and only
                // the matrix sets the final size.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(pathToFile), null, options);
                    if (bitmap == null) {
                        return null;
                    }
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaledWidth, scaledHeight);
                    matrix.postRotate(rotation);
                    // With filter set to true the scaled result is smoothed, and a 90 or 270
                    // degree rotation swaps the output's width and height.
                    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                } // Catching Exception happen in decodeStream
                catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            height /= 2;
            inSampleSize *= 2;
            width = halfWidth;
        }
    }

}
