/*
 * Circular download indicator: below maxProgress it draws an arrow bitmap above a line bitmap
 * inside a two-colour ring, and at maxProgress it draws only the completion bitmap. An
 * ObjectAnimator drives the position field from 0 to 1 each second through mFactory. Each step
 * redraws, so the arrow slides down to the line. The view is sized to the completion bitmap. The
 * three bitmaps are recycled on detach and decoded again on attach.
 */
package com.mellabex.youme.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.util.Property;
import com.mellabex.youme.R;
import com.mellabex.youme.config.PJ_StaticMethod;

public class DownloadProgressView extends View {

	private Paint mPaint=new Paint();
	private Bitmap mDone;
	private Bitmap mLine;
	private Bitmap mArrow;
	
	/**
	 * Field initialisers run after the View constructor, so getResources() is already usable here.
	 */
	private float circleStrokeWidth = dpToPx(2);

	private int circleColor = Color.parseColor("#38c0fe");

	private int progressColor = Color.parseColor("#b6b6b6");

	private int maxProgress = 100;

	private int progress;
	
	private ObjectAnimator animator;

	private boolean animating;

	public DownloadProgressView(Context context) {
		super(context);
		init();
	}

	public DownloadProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DownloadProgressView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public int getCircleColor() {
		return circleColor;
	}

	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
	}

	public int getProgressColor() {
		return progressColor;
	}

	public void setProgressColor(int progressColor) {
		this.progressColor = progressColor;
	}

	public int getProgress() {
		return progress;
	}

	// 最大进度
	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		// Values at or above maxProgress are clamped to it, which switches onDraw to the
		// completion bitmap; lower values, negatives included, are kept as given.
		if(progress>=maxProgress){
			this.progress=maxProgress;
		}
		invalidate();
	}
	
	public void startAnimation(){
		animator.start();
	}
	
	public void stopAnimation(){
		animator.cancel();
	}

	private void init() {
		mPaint=new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.RED);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(circleStrokeWidth);
		mPaint.setFilterBitmap(true);

		mArrow = BitmapFactory.decodeResource(getResources(),
				R.drawable.download_arrow);
		mLine = BitmapFactory.decodeResource(getResources(),
				R.drawable.download_line);
		mDone=BitmapFactory.decodeResource(getResources(), R.drawable.download_complete);
		// Animates position from 0 to 1 over 1000 ms without end, through the mFactory property
		// rather than a setter found by name.
		animator=ObjectAnimator.ofFloat(this, mFactory, 0,1);
		animator.setRepeatMode(ValueAnimator.INFINITE);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setDuration(1000);
		
	}

	private float dpToPx(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	
	private float position;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(mDone.getWidth(), mDone.getHeight());
		// Starting fraction that puts the arrow's bottom on the line: for a 100 by 100 view and a
		// 15 px arrow, (75-15)/75 = 0.8, so its top is at 60 and its bottom at 75.
		position=(getMeasuredWidth()*3/4.0f-mArrow.getHeight())/(getMeasuredHeight()*3/4.0f);
	}
	



	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(progress==maxProgress){
			canvas.drawBitmap(mDone, 0,0, mPaint);
		}
		else{
		    mPaint.setColor(Color.WHITE);
		    mPaint.setStyle(Paint.Style.FILL);
		    canvas.drawCircle(1,20,1, mPaint);
		    // The arrow is centred horizontally, and its top moves from 0 down to three quarters
		    // of the height, where the line's top edge is.
		    canvas.drawBitmap(mArrow, getWidth() / 2 - mArrow.getWidth() / 2,position*(getHeight()*3/4.0f),mPaint);
		    canvas.drawBitmap(mLine, getWidth()/2-mLine.getWidth()/2, getHeight()*3/4.0f, mPaint);
		    mPaint.setColor(PJ_StaticMethod.mContext.getResources().getColor(R.color.white));
		    mPaint.setStyle(Paint.Style.FILL);
		    // White fill below the line, drawn after the arrow so the part of the arrow that has
		    // passed the line is covered; the ring arcs are drawn afterwards and stay visible.
		    canvas.drawRect(0, getHeight()*3/4.0f+mLine.getHeight(), getWidth(), getHeight(), mPaint);
		    mPaint.setColor(circleColor);
		    mPaint.setStyle(Paint.Style.STROKE);
		    // Rest of the ring: it starts where the done arc ends and sweeps the remainder, e.g.
		    // 25 of 100 starts at 90 degrees and sweeps 270. The rect is inset by half the stroke
		    // so the stroke stays inside the view.
		    canvas.drawArc(new RectF(circleStrokeWidth / 2,
					circleStrokeWidth / 2,
					getWidth() - circleStrokeWidth / 2,
					getHeight() - circleStrokeWidth / 2), 360.0f * ((progress*1.0f) / (maxProgress*1.0f)), 360.0f
					- ((progress*1.0f) / (maxProgress*1.0f)) * 360, false, mPaint);

			mPaint.setColor(progressColor);
			// Done part, from 0 degrees (three o'clock) clockwise by the progress fraction of 360.
			canvas.drawArc(new RectF(circleStrokeWidth / 2,
					circleStrokeWidth / 2,
					getWidth() - circleStrokeWidth / 2,
					getHeight() - circleStrokeWidth / 2), 0.0f,
					360.0f * ((progress*1.0f) / (maxProgress*1.0f)), false, mPaint);
		}

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true keeps every event of a touch gesture in this view.
		super.onTouchEvent(event);
		return true;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The bitmaps recycled at the last detach are decoded again, and a running animation
		// goes on.
		if(mDone.isRecycled()){
			mArrow = BitmapFactory.decodeResource(getResources(), R.drawable.download_arrow);
			mLine = BitmapFactory.decodeResource(getResources(), R.drawable.download_line);
			mDone = BitmapFactory.decodeResource(getResources(), R.drawable.download_complete);
		}
		if(animating){
			animator.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Read before cancel(), because cancelling ends the animation.
		animating = animator.isStarted();
		animator.cancel();
		if(mDone!=null){
			// Only mDone is checked on reattach, so all three bitmaps are recycled together here.
			mDone.recycle();
		}
		if(mLine!=null){
			mLine.recycle();
		}
		if(mArrow!=null){
			mArrow.recycle();
		}
	}
	
	/**
	 * The animator reads position through get and writes it through set, and each write requests a
	 * redraw, which is what moves the arrow.
	 */
	private Property<DownloadProgressView, Float> mFactory=new Property<DownloadProgressView, Float>(Float.class, "position") {
		
		@Override
		public Float get(DownloadProgressView object) {
			return object.position;
		}
		
		@Override
		public void set(DownloadProgressView object, Float value) {
			object.position=value;
			invalidate();
		}
	};

}
