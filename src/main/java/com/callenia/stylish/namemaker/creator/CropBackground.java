/*
 * Runs an image crop with the UCrop library and hands the cropped bitmap to MainActivity. onCreate
 * inflates a settings form, and initViews sets its defaults and then calls startCrop on
 * MainActivity.backgroundUri at once. startCrop builds a UCrop request and passes it first through
 * applyCropSettings (aspect ratio and maximum size) and then through applyOptions (format, quality
 * and controls). onActivityResult either starts a new crop from a picked image (request code 1) or
 * decodes UCrop's output into selectedBitmap, then opens MainActivity and finishes; error results
 * appear as a toast.
 */
package com.callenia.stylish.namemaker.creator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;

public class CropBackground extends Activity {
    private RadioGroup aspectRatioGroup, compressionGroup;
    private CheckBox maxSizeCheckBox, hideBottomControlsCheckBox, freestyleCropCheckBox;
    private EditText ratioXInput, ratioYInput, maxWidthInput, maxHeightInput;
    private TextView qualityText;
    private SeekBar qualitySeekBar;
    /**
     * Static, so the decoded crop result outlives this activity once MainActivity is started; each
     * successful crop replaces it.
     */
    public static Bitmap selectedBitmap;

    private UCrop applyOptions(@NonNull UCrop uCrop) {
        final UCrop.Options options = new UCrop.Options();

        // compression format setup
        int compressionCheckId = compressionGroup.getCheckedRadioButtonId();
        // Any selection other than the PNG radio gives JPEG, and that includes no selection (-1).
        options.setCompressionFormat(compressionCheckId == R.id.radio_png
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);

        // compression quality setup
        options.setCompressionQuality(qualitySeekBar.getProgress());

        // hide bottom controls
        options.setHideBottomControls(hideBottomControlsCheckBox.isChecked());
        options.setFreeStyleCropEnabled(freestyleCropCheckBox.isChecked());

        uCrop.withOptions(options);

        return uCrop;
    }

    private UCrop applyCropSettings(@NonNull UCrop uCrop) {
        int aspectCheckId = aspectRatioGroup.getCheckedRadioButtonId();
        // set Aspect Ratio
        switch (aspectCheckId) {
            case R.id.radio_dynamic:
                // do nothing
                break;
            case R.id.radio_origin:
                uCrop.useSourceImageAspectRatio();
                break;
            case R.id.radio_square:
                uCrop.withAspectRatio(1, 1);
                break;
            // Any other checked id counts as a custom ratio, and both fields must parse as
            // positive floats: "16" and "9" give 16:9. Blank, non-numeric or zero input leaves the
            // ratio unset without any message.
            default:
                // custom ratio
                try {
                    float rx = Float.valueOf(ratioXInput.getText().toString().trim());
                    float ry = Float.valueOf(ratioYInput.getText().toString().trim());
                    if (rx > 0 && ry >0)
                        uCrop.withAspectRatio(rx, ry);
                } catch (NumberFormatException e) { }
                break;
        }

        // max size setup
        if (maxSizeCheckBox.isChecked()) {
            // Both fields must parse as integers greater than zero; otherwise no size cap is set
            // and the parse exception is swallowed.
            try {
                int maxX = Integer.valueOf(maxWidthInput.getText().toString().trim());
                int maxY = Integer.valueOf(maxHeightInput.getText().toString().trim());
                if (maxX > 0 && maxY >0)
                    uCrop.withMaxResultSize(maxX, maxY);
            } catch (NumberFormatException e) { }
        }

        return uCrop;
    }

    /**
     * Handle errors in cropping
     */
    private void showCropError(@NonNull Intent result) {
        Throwable throwable = UCrop.getError(result);
        if (throwable != null) {
            Toast.makeText(CropBackground.this, throwable.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(CropBackground.this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decodes the cropped file into selectedBitmap, then opens MainActivity with position 0 and
     * the label "Custom BG" and finishes this screen. If decoding throws, the stack trace is
     * printed and the user stays here.
     */
    private void showCroppedResult(@NonNull Uri resultUri) {
        try {
            selectedBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("position", 0);
            intent.putExtra("drawableName", "Custom BG");
            startActivity(intent);
            finish();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        // crop settings views
        aspectRatioGroup = findViewById(R.id.radio_group_aspect_ratio);
        compressionGroup = findViewById(R.id.radio_group_compression_settings);
        maxSizeCheckBox = findViewById(R.id.checkbox_max_size);
        ratioXInput = findViewById(R.id.edit_text_ratio_x);
        ratioYInput = findViewById(R.id.edit_text_ratio_y);
        maxWidthInput = findViewById(R.id.edit_text_max_width);
        maxHeightInput = findViewById(R.id.edit_text_max_height);
        qualitySeekBar = findViewById(R.id.seekbar_quality);
        qualityText = findViewById(R.id.text_view_quality);
        hideBottomControlsCheckBox = findViewById(R.id.checkbox_hide_bottom_controls);
        freestyleCropCheckBox = findViewById(R.id.checkbox_freestyle_crop);
        // Initial values
        aspectRatioGroup.check(R.id.radio_dynamic);
        // The listener is registered before JPEG is checked so that the check below fires it and
        // enables the quality bar. Quality only applies to JPEG, so choosing PNG disables the bar.
        compressionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                qualitySeekBar.setEnabled(checkedId == R.id.radio_jpeg);
            }
        });
        compressionGroup.check(R.id.radio_jpeg);
        qualitySeekBar.setProgress(90);
        qualityText.setText(String.format(getString(R.string.format_quality_d), qualitySeekBar.getProgress()));

        // The crop starts inside onCreate, so applyCropSettings and applyOptions read the defaults
        // set just above rather than anything the user types on this form.
        startCrop(MainActivity.backgroundUri);
    }

    /**
     * Start crop operation.
     */
    private void startCrop(@NonNull Uri uri) {
        // The output has a fixed name in the cache directory, so each crop overwrites the last
        // file with the same extension. If neither format radio is checked, the name has no
        // extension.
        String destinationFileName = "SampleCropImage";
        int compressionCheckId = compressionGroup.getCheckedRadioButtonId();
        if (compressionCheckId == R.id.radio_jpeg) {
            destinationFileName += ".jpg";
        } else if (compressionCheckId == R.id.radio_png) {
            destinationFileName += ".png";
        }
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));
        uCrop = applyCropSettings(uCrop);
        uCrop = applyOptions(uCrop);
        uCrop.start(CropBackground.this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                final Uri selectedMediaUri = data.getData();
                if (selectedMediaUri == null) {
                    Toast.makeText(CropBackground.this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
                    return;
                }
                startCrop(selectedMediaUri);
            } else if (requestCode == UCrop.REQUEST_CROP) {
                showCroppedResult(UCrop.getOutput(data));
            }

        }
        // This is checked apart from RESULT_OK so that a UCrop failure reports its error whatever
        // the request code.
        if (resultCode == UCrop.RESULT_ERROR) {
            showCropError(data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.crop_activity);
        initViews();
    }

}
