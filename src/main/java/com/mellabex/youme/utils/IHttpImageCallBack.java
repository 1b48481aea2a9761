/*
 * Callback contract that delivers either a bitmap for an ImageView or an image stream for a
 * LinearLayout.
 */
package com.mellabex.youme.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;

public interface IHttpImageCallBack {
		public void imageCallback(ImageView imgv,Bitmap bitmap);
		
		public void imageCallbackWebview(LinearLayout lv,InputStream inputStream);
}
