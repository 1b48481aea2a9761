package com.mellabex.youme.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class CustomNetworkImageView extends NetworkImageView {
	public CustomNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
