/*
 * A Toast subclass whose static helper shows a short-duration text toast through the standard
 * makeText factory.
 */
package com.mellabex.youme.utils;

import android.content.Context;
import android.widget.Toast;

public class MyToast extends Toast{

	public MyToast(Context context) {
		super(context);
	}
	
	public static void ShowToast(Context context,String text){
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

}
