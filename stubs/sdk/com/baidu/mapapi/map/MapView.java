// Stand-in for the Baidu Map SDK's MapView: a plain view drawing the markers as dots around the centre, and the centre's coordinates.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
	/** Pixels per degree (about one metre per pixel). */
	private static final double SCALE = 100000;
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws no map tiles: a flat background, red dots and the centre's coordinates. Zoom is
		// fixed by SCALE, so a marker 0.0005° north of the centre is drawn 50 px above it.
		canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xE0));
		if (map.center == null) {
			return;
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setColor(Color.RED);
		for (LatLng p : map.markers) {
			canvas.drawCircle(cx + (float) ((p.longitude - map.center.longitude) * SCALE),
					cy - (float) ((p.latitude - map.center.latitude) * SCALE), 12, paint);
		}
		paint.setColor(Color.BLACK);
		paint.setTextSize(28);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(String.format("%.6f, %.6f", map.center.latitude, map.center.longitude), cx, cy + 50, paint);
	}
}
