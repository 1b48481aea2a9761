/*
 * Declares an empty Activity subclass that adds no layout or behaviour.
 */
package com.mellabex.youme.activity;

import android.app.Activity;

public class MyLocationActivity extends Activity {

}
