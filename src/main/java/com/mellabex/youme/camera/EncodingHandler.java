/*
 * Encodes a string with ZXing's QRCodeWriter into a bit matrix, then copies that matrix pixel by
 * pixel into an ARGB bitmap.
 */
package com.mellabex.youme.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * Draws text as a QR code bitmap.
 */
public class EncodingHandler {

	/**
	 * Returns a size x size QR code of text, black on white. Empty text cannot be encoded and
	 * throws WriterException like any other encoding failure.
	 */
	public static Bitmap createQRCode(Context context, String text, int size) throws WriterException {
		if (text == null || text.length() == 0)
			throw new WriterException("nothing to encode");
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		// Declares the text as UTF-8, so characters outside ASCII, such as Chinese, are encoded as
		// UTF-8 bytes.
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
		// The sizes come from the matrix rather than from size, because the writer can return a
		// larger matrix when size is too small for the code.
		int w = matrix.getWidth(), h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Row-major index: with w = 200, the module at x = 3, y = 2 goes to
				// pixels[2*200+3], which is pixels[403].
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		// ARGB_8888 takes 4 bytes per pixel, so a size of 400 needs 400*400*4 = 640000 bytes.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
