/*
 * Callback contract for receiving an image stream for a layout, and a voice file name with an
 * integer length.
 */
package com.mellabex.youme.utils;

import android.widget.LinearLayout;

import java.io.InputStream;

public interface IHttpBack {
		public void imageCallbackWebview(LinearLayout lv,InputStream inputStream);

		public void voiceCallback(String fileName, int vlength);
}
