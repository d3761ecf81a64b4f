/*
 * Runs an editing screen where the user picks a background, types text that becomes a movable
 * sticker, styles it with one of 20 colors and 20 fonts, and saves the result as a JPEG. Every
 * swatch and toolbar button goes through the single onClick switch, which changes panel visibility
 * and calls applyColor, applyFont, toggleTextInput or saveImage. The chosen color and font are
 * kept in selectedColorIndex and selectedFont, and they apply both to currentSticker and to the
 * next sticker confirmed. A gallery pick comes back through onActivityResult and goes on to
 * CropBackground. A saved image is registered with MediaStore and handed to PhotoShare_Activity,
 * after which this activity finishes, and an interstitial ad is loaded at creation, shown after a
 * save when ready, and reloaded whenever it closes.
 */
package com.callenia.stylish.namemaker.creator;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.callenia.stylish.namemaker.creator.utils.ImageStorage;
import com.callenia.stylish.namemaker.creator.utils.KeyboardUtils;
import com.callenia.stylish.namemaker.creator.utils.PicassoImageAdapter;
import com.callenia.stylish.namemaker.creator.utils.ImageResource;
import com.callenia.stylish.namemaker.creator.utils.ResourceHelper;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * Registers itself as the click listener for every swatch and toolbar button in initViews, so all
 * taps land in onClick below.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * Display width in pixels, read once in onCreate; it is also passed to the share screen as
	 * picresolution.
	 */
	private int screenWidth;
	private ImageButton backgroundButton;
	private ImageButton colorButton;
	private ImageButton lockButton;
	private ImageButton textButton;
	private ImageButton galleryButton;
	/**
	 * Upper bound in pixels passed to ResourceHelper.decodeScaledBitmap for a picked gallery
	 * image; onCreate sets it from the display size before any pick can happen.
	 */
	float maxHeight;
	private ImageButton saveButton;
	private RelativeLayout textLayout;
	private EditText textEdit;
	float maxWidth;
	private ImageView cancelImage;
	private ImageView confirmImage;
	private StickerView stickerView;
	private GridView gridView;
	/**
	 * Backgrounds shown in the grid; the grid click handler indexes this list by position, so it
	 * must be the same list the adapter was built from.
	 */
	private ArrayList<ImageResource> backgroundItems;
	private LinearLayout editImageLayout;
	private LinearLayout fontsColorLayout;
	/**
	 * Index into ResourceHelper.colors; it starts at 0, so the first color is used until a swatch
	 * is tapped.
	 */
	private int selectedColorIndex;
	/**
	 * Each confirmed text appends the same stickerView to this list, so it holds repeated
	 * references to one view.
	 */
	private ArrayList<View> stickerViews;
	/**
	 * Target of color and font changes; each confirmed text replaces it with a new sticker, so the
	 * swatches restyle only the most recently added text.
	 */
	private TextSticker currentSticker;
	private PicassoImageAdapter gridAdapter;
	/**
	 * Null until a font swatch is tapped.
	 */
	private Typeface selectedFont;
	private String typedText;
	private InterstitialAd interstitialAd;
	/**
	 * Static, so the Uri of the last gallery pick outlives this instance and can be read without
	 * one.
	 */
	public static Uri backgroundUri = null;
	String drawableName;
	Intent cropIntent;
	Uri photoUri;
	Bitmap pickedBitmap;
	private ImageView colorOption1;
	private ImageView colorOption2;
	private ImageView colorOption3;
	private ImageView colorOption4;
	private ImageView colorOption5;
	private ImageView colorOption6;
	private ImageView colorOption7;
	private ImageView colorOption8;
	private ImageView colorOption9;
	private ImageView colorOption10;
	private ImageView colorOption11;
	private ImageView colorOption12;
	private ImageView colorOption13;
	private ImageView colorOption14;
	private ImageView colorOption15;
	private ImageView colorOption16;
	private ImageView colorOption17;
	private ImageView colorOption18;
	private ImageView colorOption19;
	private ImageView colorOption20;
	private ImageView fontOption1;
	private ImageView fontOption2;
	private ImageView fontOption3;
	private ImageView fontOption4;
	private ImageView fontOption5;
	private ImageView fontOption6;
	private ImageView fontOption7;
	private ImageView fontOption8;
	private ImageView fontOption9;
	private ImageView fontOption10;
	private ImageView fontOption11;
	private ImageView fontOption12;
	private ImageView fontOption13;
	private ImageView fontOption14;
	private ImageView fontOption15;
	private ImageView fontOption16;
	private ImageView fontOption17;
	private ImageView fontOption18;
	private ImageView fontOption19;
	private ImageView fontOption20;

	/**
	 * Creates the interstitial and starts the first load; this must run before loadAd or the save
	 * handler touch interstitialAd, and onCreate makes sure it does.
	 */
	public void initAds() {
		interstitialAd = new InterstitialAd(MainActivity.this);
		interstitialAd.setAdUnitId(AdConfig.adUnitId);

		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Starts a fresh load as soon as an ad closes, so a later save can show a new one.
				loadAd();
			}

		});

		loadAd();

	}

	protected void loadAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Adds a MediaStore entry that points at the existing file path with a JPEG MIME type. No
	 * bytes are copied, so the file must already be written, which saveImage checks through the
	 * save result before calling this.
	 */
	private void insertImageIntoGallery(File imageFile) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * Handles only request code 9072, the code the gallery button passes to
	 * startActivityForResult. resultCode is not read, and any exception, such as one from a null
	 * data Intent, is printed and swallowed, leaving the screen unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 9072: picture picked from the gallery
		if (requestCode == 9072) {
			try {
				// The Uri goes into the static backgroundUri; CropBackground receives only the
				// string extra set below.
				backgroundUri = data.getData();
				// Scaled against the screen bounds taken in onCreate, for example 1080 by 2340
				// pixels on a display of that size; the result is only checked and logged here.
				pickedBitmap = ResourceHelper.decodeScaledBitmap(MainActivity.this,
						data.getData(), maxWidth, maxHeight);
				if (pickedBitmap != null) {
					Log.d("##########", " bitmap not null");
				}

				// Started with a plain startActivity, so no result comes back to this activity.
				cropIntent = new Intent(this, CropBackground.class);
				cropIntent.putExtra("value", "image");
				startActivity(cropIntent);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Dispatches on view id. Each swatch id c1 to c20 and f1 to f20 maps to the index one lower:
	 * for example c7 applies ResourceHelper.colors[6] and f20 loads ResourceHelper.fontPaths[19].
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_image:
			typedText = textEdit.getText().toString();
			// Empty input returns early and leaves the text panel and keyboard open.
			if (TextUtils.isEmpty(typedText)) {
				return;
			}

			KeyboardUtils.setKeyboardVisible(this, textEdit, false);
			// The panel is visible at this point, so this call hides it and clears the field;
			// typedText was read first because the clear would otherwise lose it.
			toggleTextInput();
			// A new sticker is made for each confirmation and styled with the current color index
			// and font, so it matches the last swatches chosen.
			currentSticker = new TextSticker(this);
			currentSticker.setText(typedText);
			currentSticker.setTextColor(ResourceHelper.colors[selectedColorIndex]);
			currentSticker.setTypeface(selectedFont);
			currentSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
			currentSticker.resizeText();
			stickerView.addSticker(currentSticker);
			stickerViews.add(stickerView);
			break;
		// Toggles the text panel, so a second tap closes it and throws away the typed text.
		case R.id.image_customtext:
			gridView.setVisibility(View.GONE);
			fontsColorLayout.setVisibility(View.VISIBLE);
			toggleTextInput();
			break;
		case R.id.image_defaultcolor:
			gridView.setVisibility(View.GONE);
			fontsColorLayout.setVisibility(View.VISIBLE);
			break;
		// Rebuilds backgroundItems with 27 drawables, f00 to f26, and rebinds the grid. From then
		// on the grid and its click handler both use this shorter list instead of the 99 set up in
		// initViews.
		case R.id.image_defaultbg:
			fontsColorLayout.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			backgroundItems = new ArrayList<ImageResource>();
			backgroundItems.add(new ImageResource(R.drawable.f00));
			backgroundItems.add(new ImageResource(R.drawable.f01));
			backgroundItems.add(new ImageResource(R.drawable.f02));
			backgroundItems.add(new ImageResource(R.drawable.f03));
			backgroundItems.add(new ImageResource(R.drawable.f04));
			backgroundItems.add(new ImageResource(R.drawable.f05));
			backgroundItems.add(new ImageResource(R.drawable.f06));
			backgroundItems.add(new ImageResource(R.drawable.f07));
			backgroundItems.add(new ImageResource(R.drawable.f08));
			backgroundItems.add(new ImageResource(R.drawable.f09));
			backgroundItems.add(new ImageResource(R.drawable.f10));
			backgroundItems.add(new ImageResource(R.drawable.f11));
			backgroundItems.add(new ImageResource(R.drawable.f12));
			backgroundItems.add(new ImageResource(R.drawable.f13));
			backgroundItems.add(new ImageResource(R.drawable.f14));
			backgroundItems.add(new ImageResource(R.drawable.f15));
			backgroundItems.add(new ImageResource(R.drawable.f16));
			backgroundItems.add(new ImageResource(R.drawable.f17));
			backgroundItems.add(new ImageResource(R.drawable.f18));
			backgroundItems.add(new ImageResource(R.drawable.f19));
			backgroundItems.add(new ImageResource(R.drawable.f20));
			backgroundItems.add(new ImageResource(R.drawable.f21));
			backgroundItems.add(new ImageResource(R.drawable.f22));
			backgroundItems.add(new ImageResource(R.drawable.f23));
			backgroundItems.add(new ImageResource(R.drawable.f24));
			backgroundItems.add(new ImageResource(R.drawable.f25));
			backgroundItems.add(new ImageResource(R.drawable.f26));
			setupGrid(backgroundItems);
			break;
		case R.id.c1:
			applyColor(0);
			break;
		case R.id.c2:
			applyColor(1);
			break;
		case R.id.c3:
			applyColor(2);
			break;
		case R.id.c4:
			applyColor(3);
			break;
		case R.id.c5:
			applyColor(4);
			break;
		case R.id.c6:
			applyColor(5);
			break;
		case R.id.c7:
			applyColor(6);
			break;

		case R.id.c8:
			applyColor(7);
			break;

		case R.id.c9:
			applyColor(8);
			break;

		case R.id.c10:
			applyColor(9);
			break;

		case R.id.c11:
			applyColor(10);
			break;

		case R.id.c12:
			applyColor(11);
			break;

		case R.id.c13:
			applyColor(12);
			break;

		case R.id.c14:
			applyColor(13);
			break;

		case R.id.c15:
			applyColor(14);
			break;

		case R.id.c16:
			applyColor(15);
			break;

		case R.id.c17:
			applyColor(16);
			break;

		case R.id.c18:
			applyColor(17);
			break;

		case R.id.c19:
			applyColor(18);
			break;

		case R.id.c20:
			applyColor(19);
			break;

		// Uses the same toggle as the text button; the panel is visible here, so this hides it and
		// clears the text.
		case R.id.cancel_image:
			toggleTextInput();
			break;

		case R.id.f1:
			applyFont(0);
			break;

		case R.id.f2:
			applyFont(1);
			break;

		case R.id.f3:
			applyFont(2);
			break;

		case R.id.f4:
			applyFont(3);
			break;

		case R.id.f5:
			applyFont(4);
			break;

		case R.id.f6:
			applyFont(5);
			break;

		case R.id.f7:
			applyFont(6);
			break;

		case R.id.f8:
			applyFont(7);
			break;

		case R.id.f9:
			applyFont(8);
			break;

		case R.id.f10:
			applyFont(9);
			break;

		case R.id.f11:
			applyFont(10);
			break;

		case R.id.f12:
			applyFont(11);
			break;

		case R.id.f13:
			applyFont(12);
			break;

		case R.id.f14:
			applyFont(13);
			break;

		case R.id.f15:
			applyFont(14);
			break;

		case R.id.f16:
			applyFont(15);
			break;

		case R.id.f17:
			applyFont(16);
			break;

		case R.id.f18:
			applyFont(17);
			break;

		case R.id.f19:
			applyFont(18);
			break;

		case R.id.f20:
			applyFont(19);
			break;

		// The request code 9072 must match the check in onActivityResult.
		case R.id.image_gallery:
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(
					Intent.createChooser(
							intent,
							getString(R.string.select_picture)), 9072);
			break;
		case R.id.image_lock:
			fontsColorLayout.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			// Flips the lock state on each tap.
			stickerView.setLocked(!stickerView.isLocked());
			break;
		case R.id.image_save:
			// saveImage may already have called finish before the ad and visibility lines run; the
			// ad is skipped when none has finished loading.
			saveImage();
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
			fontsColorLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	/**
	 * Order matters here. The layout is set before initViews looks up views, initAds runs before
	 * any save can touch the ad, and the display size is read before maxWidth and maxHeight are
	 * needed for gallery decoding.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_two);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
    		@Override
    		public void onInitializationComplete(InitializationStatus status) {
    		}
    	});
		// Runs during creation; if the permission is later denied, onRequestPermissionsResult
		// finishes this activity.
		requestStoragePermission();

		initAds();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		maxWidth = screenWidth;
		maxHeight = displaymetrics.heightPixels;
		initViews();
		// With the "Custom BG" extra, the background comes from the static
		// CropBackground.selectedBitmap and replaces the default f03 that initViews set.
		if (getIntent().getExtras() != null) {
			drawableName = getIntent().getExtras().getString("drawableName");
			if (drawableName.equals("Custom BG")) {
				BitmapDrawable drawable = new BitmapDrawable(
						CropBackground.selectedBitmap);
				editImageLayout.setBackgroundDrawable(drawable);
			}
		}
	}

	/**
	 * Does nothing below Android M, where permissions are granted at install. When the permission
	 * is missing and no rationale is due, a dialog explains it: its OK button requests the
	 * permission and its Cancel button finishes the activity. When a rationale is due, the request
	 * is made directly, and both paths use request code 123, which onRequestPermissionsResult
	 * matches.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void requestStoragePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

				if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

					showMessageDialog("You need to allow access to Save Photo to Gallery",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
									123);
						}
					});

					return;
				}

				requestPermissions(
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 123);
			}
		}
	}

	/**
	 * For code 123, a grant shows a "Permission Granted" toast. A denial, or an empty result array
	 * from a cancelled request, finishes the activity and still shows the "Permission Denied"
	 * toast. Other codes go to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 123: {
			// If request is cancelled, the result arrays are empty.
			String result = "Permission Denied";
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				result = "Permission Granted";
			} else {
				finish();
			}
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	/**
	 * Must run after setContentView. It wires all 40 swatches, the six toolbar buttons and the
	 * cancel and confirm images to this listener, then fills backgroundItems with f00 to f98, sets
	 * f03 as the starting background and binds the grid.
	 */
	private void initViews() {
		// Called first so that stickerView and currentSticker exist before any swatch can trigger
		// applyColor or applyFont.
		initStickerView();
		stickerViews = new ArrayList<View>();
		colorOption1 = (ImageView) findViewById(R.id.c1);
		colorOption2 = (ImageView) findViewById(R.id.c2);
		colorOption3 = (ImageView) findViewById(R.id.c3);
		colorOption4 = (ImageView) findViewById(R.id.c4);
		colorOption5 = (ImageView) findViewById(R.id.c5);
		colorOption6 = (ImageView) findViewById(R.id.c6);
		colorOption7 = (ImageView) findViewById(R.id.c7);
		colorOption8 = (ImageView) findViewById(R.id.c8);
		colorOption9 = (ImageView) findViewById(R.id.c9);
		colorOption10 = (ImageView) findViewById(R.id.c10);
		colorOption11 = (ImageView) findViewById(R.id.c11);
		colorOption12 = (ImageView) findViewById(R.id.c12);
		colorOption13 = (ImageView) findViewById(R.id.c13);
		colorOption14 = (ImageView) findViewById(R.id.c14);
		colorOption15 = (ImageView) findViewById(R.id.c15);
		colorOption16 = (ImageView) findViewById(R.id.c16);
		colorOption17 = (ImageView) findViewById(R.id.c17);
		colorOption18 = (ImageView) findViewById(R.id.c18);
		colorOption19 = (ImageView) findViewById(R.id.c19);
		colorOption20 = (ImageView) findViewById(R.id.c20);
		fontOption1 = (ImageView) findViewById(R.id.f1);
		fontOption2 = (ImageView) findViewById(R.id.f2);
		fontOption3 = (ImageView) findViewById(R.id.f3);
		fontOption4 = (ImageView) findViewById(R.id.f4);
		fontOption5 = (ImageView) findViewById(R.id.f5);
		fontOption6 = (ImageView) findViewById(R.id.f6);
		fontOption7 = (ImageView) findViewById(R.id.f7);
		fontOption8 = (ImageView) findViewById(R.id.f8);
		fontOption9 = (ImageView) findViewById(R.id.f9);
		fontOption10 = (ImageView) findViewById(R.id.f10);
		fontOption11 = (ImageView) findViewById(R.id.f11);
		fontOption12 = (ImageView) findViewById(R.id.f12);
		fontOption13 = (ImageView) findViewById(R.id.f13);
		fontOption14 = (ImageView) findViewById(R.id.f14);
		fontOption15 = (ImageView) findViewById(R.id.f15);
		fontOption16 = (ImageView) findViewById(R.id.f16);
		fontOption17 = (ImageView) findViewById(R.id.f17);
		fontOption18 = (ImageView) findViewById(R.id.f18);
		fontOption19 = (ImageView) findViewById(R.id.f19);
		fontOption20 = (ImageView) findViewById(R.id.f20);

		colorOption1.setOnClickListener(this);
		colorOption2.setOnClickListener(this);
		colorOption3.setOnClickListener(this);
		colorOption4.setOnClickListener(this);
		colorOption5.setOnClickListener(this);
		colorOption6.setOnClickListener(this);
		colorOption7.setOnClickListener(this);
		colorOption8.setOnClickListener(this);
		colorOption9.setOnClickListener(this);
		colorOption10.setOnClickListener(this);
		colorOption11.setOnClickListener(this);
		colorOption12.setOnClickListener(this);
		colorOption13.setOnClickListener(this);
		colorOption14.setOnClickListener(this);
		colorOption15.setOnClickListener(this);
		colorOption16.setOnClickListener(this);
		colorOption17.setOnClickListener(this);
		colorOption18.setOnClickListener(this);
		colorOption19.setOnClickListener(this);
		colorOption20.setOnClickListener(this);
		fontOption1.setOnClickListener(this);
		fontOption2.setOnClickListener(this);
		fontOption3.setOnClickListener(this);
		fontOption4.setOnClickListener(this);
		fontOption5.setOnClickListener(this);
		fontOption6.setOnClickListener(this);
		fontOption7.setOnClickListener(this);
		fontOption8.setOnClickListener(this);
		fontOption9.setOnClickListener(this);
		fontOption10.setOnClickListener(this);
		fontOption11.setOnClickListener(this);
		fontOption12.setOnClickListener(this);
		fontOption13.setOnClickListener(this);
		fontOption14.setOnClickListener(this);
		fontOption15.setOnClickListener(this);
		fontOption16.setOnClickListener(this);
		fontOption17.setOnClickListener(this);
		fontOption18.setOnClickListener(this);
		fontOption19.setOnClickListener(this);
		fontOption20.setOnClickListener(this);

		backgroundButton = (ImageButton) findViewById(R.id.image_defaultbg);
		colorButton = (ImageButton) findViewById(R.id.image_defaultcolor);
		saveButton = (ImageButton) findViewById(R.id.image_save);
		lockButton = (ImageButton) findViewById(R.id.image_lock);
		galleryButton = (ImageButton) findViewById(R.id.image_gallery);
		textButton = (ImageButton) findViewById(R.id.image_customtext);
		backgroundButton.setOnClickListener(this);
		colorButton.setOnClickListener(this);
		lockButton.setOnClickListener(this);
		textButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		galleryButton.setOnClickListener(this);
		textLayout = (RelativeLayout) findViewById(R.id.text_relative);
		cancelImage = (ImageView) findViewById(R.id.cancel_image);
		confirmImage = (ImageView) findViewById(R.id.confirm_image);
		textEdit = (EditText) findViewById(R.id.gather_edit);
		cancelImage.setOnClickListener(this);
		confirmImage.setOnClickListener(this);
		backgroundItems = new ArrayList<ImageResource>();
		backgroundItems.add(new ImageResource(R.drawable.f00));
		backgroundItems.add(new ImageResource(R.drawable.f01));
		backgroundItems.add(new ImageResource(R.drawable.f02));
		backgroundItems.add(new ImageResource(R.drawable.f03));
		backgroundItems.add(new ImageResource(R.drawable.f04));
		backgroundItems.add(new ImageResource(R.drawable.f05));
		backgroundItems.add(new ImageResource(R.drawable.f06));
		backgroundItems.add(new ImageResource(R.drawable.f07));
		backgroundItems.add(new ImageResource(R.drawable.f08));
		backgroundItems.add(new ImageResource(R.drawable.f09));
		backgroundItems.add(new ImageResource(R.drawable.f10));
		backgroundItems.add(new ImageResource(R.drawable.f11));
		backgroundItems.add(new ImageResource(R.drawable.f12));
		backgroundItems.add(new ImageResource(R.drawable.f13));
		backgroundItems.add(new ImageResource(R.drawable.f14));
		backgroundItems.add(new ImageResource(R.drawable.f15));
		backgroundItems.add(new ImageResource(R.drawable.f16));
		backgroundItems.add(new ImageResource(R.drawable.f17));
		backgroundItems.add(new ImageResource(R.drawable.f18));
		backgroundItems.add(new ImageResource(R.drawable.f19));
		backgroundItems.add(new ImageResource(R.drawable.f20));
		backgroundItems.add(new ImageResource(R.drawable.f21));
		backgroundItems.add(new ImageResource(R.drawable.f22));
		backgroundItems.add(new ImageResource(R.drawable.f23));
		backgroundItems.add(new ImageResource(R.drawable.f24));
		backgroundItems.add(new ImageResource(R.drawable.f25));
		backgroundItems.add(new ImageResource(R.drawable.f26));
		backgroundItems.add(new ImageResource(R.drawable.f27));
		backgroundItems.add(new ImageResource(R.drawable.f28));
		backgroundItems.add(new ImageResource(R.drawable.f29));
		backgroundItems.add(new ImageResource(R.drawable.f30));
		backgroundItems.add(new ImageResource(R.drawable.f31));
		backgroundItems.add(new ImageResource(R.drawable.f32));
		backgroundItems.add(new ImageResource(R.drawable.f33));
		backgroundItems.add(new ImageResource(R.drawable.f34));
		backgroundItems.add(new ImageResource(R.drawable.f35));
		backgroundItems.add(new ImageResource(R.drawable.f36));
		backgroundItems.add(new ImageResource(R.drawable.f37));
		backgroundItems.add(new ImageResource(R.drawable.f38));
		backgroundItems.add(new ImageResource(R.drawable.f39));
		backgroundItems.add(new ImageResource(R.drawable.f40));
		backgroundItems.add(new ImageResource(R.drawable.f41));
		backgroundItems.add(new ImageResource(R.drawable.f42));
		backgroundItems.add(new ImageResource(R.drawable.f43));
		backgroundItems.add(new ImageResource(R.drawable.f44));
		backgroundItems.add(new ImageResource(R.drawable.f45));
		backgroundItems.add(new ImageResource(R.drawable.f46));
		backgroundItems.add(new ImageResource(R.drawable.f47));
		backgroundItems.add(new ImageResource(R.drawable.f48));
		backgroundItems.add(new ImageResource(R.drawable.f49));
		backgroundItems.add(new ImageResource(R.drawable.f50));
		backgroundItems.add(new ImageResource(R.drawable.f51));
		backgroundItems.add(new ImageResource(R.drawable.f52));
		backgroundItems.add(new ImageResource(R.drawable.f53));
		backgroundItems.add(new ImageResource(R.drawable.f54));
		backgroundItems.add(new ImageResource(R.drawable.f55));
		backgroundItems.add(new ImageResource(R.drawable.f56));
		backgroundItems.add(new ImageResource(R.drawable.f57));
		backgroundItems.add(new ImageResource(R.drawable.f58));
		backgroundItems.add(new ImageResource(R.drawable.f59));
		backgroundItems.add(new ImageResource(R.drawable.f60));
		backgroundItems.add(new ImageResource(R.drawable.f61));
		backgroundItems.add(new ImageResource(R.drawable.f62));
		backgroundItems.add(new ImageResource(R.drawable.f63));
		backgroundItems.add(new ImageResource(R.drawable.f64));
		backgroundItems.add(new ImageResource(R.drawable.f65));
		backgroundItems.add(new ImageResource(R.drawable.f66));
		backgroundItems.add(new ImageResource(R.drawable.f67));
		backgroundItems.add(new ImageResource(R.drawable.f68));
		backgroundItems.add(new ImageResource(R.drawable.f69));
		backgroundItems.add(new ImageResource(R.drawable.f70));
		backgroundItems.add(new ImageResource(R.drawable.f71));
		backgroundItems.add(new ImageResource(R.drawable.f72));
		backgroundItems.add(new ImageResource(R.drawable.f73));
		backgroundItems.add(new ImageResource(R.drawable.f74));
		backgroundItems.add(new ImageResource(R.drawable.f75));
		backgroundItems.add(new ImageResource(R.drawable.f76));
		backgroundItems.add(new ImageResource(R.drawable.f77));
		backgroundItems.add(new ImageResource(R.drawable.f78));
		backgroundItems.add(new ImageResource(R.drawable.f79));
		backgroundItems.add(new ImageResource(R.drawable.f80));
		backgroundItems.add(new ImageResource(R.drawable.f81));
		backgroundItems.add(new ImageResource(R.drawable.f82));
		backgroundItems.add(new ImageResource(R.drawable.f83));
		backgroundItems.add(new ImageResource(R.drawable.f84));
		backgroundItems.add(new ImageResource(R.drawable.f85));
		backgroundItems.add(new ImageResource(R.drawable.f86));
		backgroundItems.add(new ImageResource(R.drawable.f87));
		backgroundItems.add(new ImageResource(R.drawable.f88));
		backgroundItems.add(new ImageResource(R.drawable.f89));
		backgroundItems.add(new ImageResource(R.drawable.f90));
		backgroundItems.add(new ImageResource(R.drawable.f91));
		backgroundItems.add(new ImageResource(R.drawable.f92));
		backgroundItems.add(new ImageResource(R.drawable.f93));
		backgroundItems.add(new ImageResource(R.drawable.f94));
		backgroundItems.add(new ImageResource(R.drawable.f95));
		backgroundItems.add(new ImageResource(R.drawable.f96));
		backgroundItems.add(new ImageResource(R.drawable.f97));
		backgroundItems.add(new ImageResource(R.drawable.f98));

		editImageLayout = (LinearLayout) findViewById(R.id.editimage);
		editImageLayout.setBackgroundResource(R.drawable.f03);
		fontsColorLayout = (LinearLayout) findViewById(R.id.fontscolor);
		gridView = (GridView) findViewById(R.id.gridView);
		setupGrid(backgroundItems);

		// Sets the tapped item's drawable as the editing background; position indexes
		// backgroundItems, which is the list the adapter displays.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				editImageLayout.setBackgroundResource(backgroundItems.get(position)
						.getResourceId());
			}
		});

	}

	/**
	 * The view starts unlocked and constrained. The sticker created here is never added to the
	 * view; it only gives applyColor and applyFont a non-null target before the first text is
	 * confirmed.
	 */
	private void initStickerView() {
		stickerView = (StickerView) findViewById(R.id.sticker_view);
		stickerView.setBackgroundColor(Color.TRANSPARENT);
		stickerView.setLocked(false);
		stickerView.setConstrained(true);
		currentSticker = new TextSticker(this);
	}

	/**
	 * Builds the adapter with the grid_row layout from the backgroundItems field; both callers
	 * assign that field just before calling.
	 */
	private void setupGrid(ArrayList<ImageResource> data) {
		gridAdapter = new PicassoImageAdapter(MainActivity.this,
				R.layout.grid_row, backgroundItems);
		gridView.setAdapter(gridAdapter);

	}

	/**
	 * Records the index for future stickers, then restyles currentSticker and redraws the view; i
	 * must be a valid index into ResourceHelper.colors, which is 0 to 19 from the swatches.
	 */
	private void applyColor(int i) {
		selectedColorIndex = i;
		currentSticker.setTextColor(ResourceHelper.colors[i]);
		stickerView.replace(currentSticker);
		stickerView.invalidate();

	}

	/**
	 * Loads the typeface from the asset path at index i on each tap. It applies it to the input
	 * field so typing previews the font, then restyles currentSticker and redraws the view.
	 */
	private void applyFont(int i) {
		selectedFont = Typeface.createFromAsset(getAssets(),
				ResourceHelper.fontPaths[i]);
		textEdit.setTypeface(selectedFont);
		currentSticker.setTypeface(selectedFont);
		stickerView.replace(currentSticker);
		stickerView.invalidate();
	}

	/**
	 * Hides both panels and locks the stickers, then captures editImageLayout's drawing cache as
	 * the bitmap to save. The file name uses a random number from 0 to 9999, so 427 gives
	 * "Image-427.jpg". On a failed save a toast appears and the screen stays; on success the file
	 * is registered with MediaStore and opened in PhotoShare_Activity, and this activity finishes.
	 */
	private void saveImage() {
		gridView.setVisibility(View.GONE);
		fontsColorLayout.setVisibility(View.GONE);
		stickerView.setLocked(true);

		editImageLayout.setDrawingCacheEnabled(true);
		editImageLayout.buildDrawingCache();
		Bitmap saveBitmap = editImageLayout.getDrawingCache(true);

		Random random = new Random();
		int TempForImageName = random.nextInt(10000);

		String ImageName = "Image-" + TempForImageName + ".jpg";

		boolean saved = ImageStorage.saveBitmap(ImageName, saveBitmap);
		// Disabled only after saveBitmap has used the cached bitmap.
		editImageLayout.setDrawingCacheEnabled(false);
		if (!saved) {
			Toast.makeText(this, "Image could not be saved.", Toast.LENGTH_SHORT).show();
			return;
		}

		// The path is rebuilt from getAppFolder and the same name, so it points at the saved file
		// only if saveBitmap wrote into that folder.
		File appFolder = ImageStorage.getAppFolder();

		File imageFile = new File(appFolder, ImageName);

		insertImageIntoGallery(imageFile);

		photoUri = Uri.fromFile(imageFile);
		Intent i = new Intent(MainActivity.this, PhotoShare_Activity.class);
		i.setData(photoUri);
		// picresolution carries the screen width in pixels; foldername carries only the app
		// folder's name, not its full path.
		i.putExtra("picresolution", screenWidth);
		i.putExtra("foldername", appFolder.getName());
		startActivity(i);
		System.gc();
		finish();
	}

	/**
	 * OK runs the given listener, while Cancel finishes the activity, so declining the explanation
	 * closes the screen.
	 */
	private void showMessageDialog(String message,
			DialogInterface.OnClickListener listener) {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("OK", listener)
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * Hiding also clears focus, empties the field and closes the keyboard, so each reopening
	 * starts blank; showing the panel opens the keyboard on the field.
	 */
	private void toggleTextInput() {

		if (textLayout.getVisibility() == View.VISIBLE) {
			textLayout.setVisibility(View.GONE);
			textEdit.clearFocus();
			textEdit.setText("");
			KeyboardUtils.setKeyboardVisible(this, textEdit, false);
		} else {
			textLayout.setVisibility(View.VISIBLE);
			KeyboardUtils.setKeyboardVisible(this, textEdit, true);
		}
	}
}
