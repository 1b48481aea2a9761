/*
 * Starts an activity by its class, attaching an optional Bundle as extras.
 */
package com.mellabex.youme.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class StartIntentUtil {
	
	public static void IntentStart(Context context,Class<?> classActivity,Bundle bundle){
		
		// A null context or class makes this a silent no-op instead of a crash.
		if(context == null || classActivity == null){
			return;
		}

		Intent intent = new Intent(context, classActivity);
		if(bundle != null){
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}
}
