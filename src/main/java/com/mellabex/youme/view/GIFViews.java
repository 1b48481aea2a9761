/*
 * Plays a GIF in a view: the constructor reads the stream into a GIFDecode, keeps the first frame
 * and starts a thread that requests a redraw about every 100 ms. Each onDraw paints the current
 * bitmap and then takes the decoder's next frame for the following draw.
 */
package com.mellabex.youme.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import java.io.InputStream;

//动画显示View
public class GIFViews extends View implements Runnable{

	private GIFDecode decode= new GIFDecode();
	private Bitmap bmb;
	private int gifCount;
	private int ind;
	private Thread t;

	public GIFViews(Context context, InputStream in) {
		super(context);
		decode.read(in);
		ind = 0;
		gifCount= decode.getFrameCount();
		bmb = decode.getFrame(ind);
		t= new Thread(this);
		t.start();
	}

	// The redraw thread ends when the view leaves the window and starts again if it comes back.
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!t.isAlive() || t.isInterrupted()) {
			t= new Thread(this);
			t.start();
		}
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		t.interrupt();
	}

	protected void onDraw(Canvas canvas) {
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		matrix.setScale(1.0f, 1.0f);
		if (bmb!= null) {
			canvas.drawBitmap(bmb, matrix, paint);
			// Advancing here means any redraw, not only the thread's, moves to the next frame;
			// once this returns null, drawing stops for good.
			bmb = decode.next();
		}
	}

	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			try {
				postInvalidate();
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// Thread.sleep clears the interrupt flag when it throws, so the flag is set again
				// for the loop test to see and end the thread.
				Thread.currentThread().interrupt();
			} catch (Exception e) {
			}
		}
	}
}
