/*
 * Gets an image from the camera app or a picker and runs ZXing's QR reader over it. onClick starts
 * one of the two requests. onActivityResult picks the bitmap from wherever the returned intent
 * provides it. load downsamples images read through the content resolver, and decode returns the
 * code's text or null. When no code is found, the screen stays open with a hint so the user can
 * try again.
 */
package com.mellabex.youme.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mellabex.youme.R;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * Scans a QR code: takes a picture with the camera app, or picks one, and decodes it. On success
 * it finishes with RESULT_OK and the code's text as extra "result".
 */
public class CaptureActivity extends Activity implements View.OnClickListener {
	private static final int REQUEST_TAKE = 1;
	private static final int REQUEST_PICK = 2;
	/** Where the camera app writes the full-size picture; null when it only returns a thumbnail. */
	private Uri photoUri;
	private TextView hint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((TextView) findViewById(R.id.bakc_tv)).setText(R.string.capture_title);
		hint = (TextView) findViewById(R.id.capture_hint);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.capture_take).setOnClickListener(this);
		findViewById(R.id.capture_pick).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.capture_take:
			Intent take = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// An empty MediaStore entry gives the camera app a place to write the full-size
			// picture. If the insert fails, no output is passed and the camera app returns only a
			// thumbnail.
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			if (photoUri != null)
				take.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(take, REQUEST_TAKE);
			break;
		case R.id.capture_pick:
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		Bitmap bitmap = null;
		// Sources are tried in this order: a thumbnail bitmap in the extras, then a content Uri in
		// the result (the picker's case), then photoUri for a camera that returned no data after
		// writing there.
		if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap)
			bitmap = (Bitmap) data.getExtras().get("data");
		else if (data != null && data.getData() != null)
			bitmap = load(data.getData());
		else if (requestCode == REQUEST_TAKE && photoUri != null)
			bitmap = load(photoUri);
		// Both a missing picture and an undecodable one end in the same not-found hint.
		String text = bitmap == null ? null : decode(bitmap);
		if (text == null) {
			hint.setText(R.string.capture_not_found);
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("result", text));
		finish();
	}

	/** Reads a picture, scaled down to at most about 1024 pixels a side. */
	private Bitmap load(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image dimensions, so the sample size is chosen before
			// any pixels are allocated. The stream is reopened afterwards because the first pass
			// consumed it.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			// The sample size doubles until the longer side divided by it is at most 1024. For a
			// 4000×3000 photo: 4000, then 2000, then 1000, so the size stops at 4 and every fourth
			// pixel is kept.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1024)
				options.inSampleSize *= 2;
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The text of the QR code in the picture, or null when none is found. */
	private String decode(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// Copies the pixels row by row, with stride w, into one ARGB array, the form
		// RGBLuminanceSource takes.
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		// TRY_HARDER makes the reader search longer. The character set tells it to read the
		// content as UTF-8.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		try {
			// HybridBinarizer turns luminance into black and white. Any reader exception, such as
			// no code found or a checksum failure, becomes null.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
					hints).getText();
		} catch (Exception e) {
			return null;
		}
	}
}
