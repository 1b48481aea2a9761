/*
 * Callback contract that delivers a bitmap together with the Button it belongs to.
 */
package com.mellabex.youme.utils;

import android.graphics.Bitmap;
import android.widget.Button;

public interface IHttpButtomCallBack {
		public void imageCallback(Button imgv,Bitmap bitmap);
}
