/*
 * Horizontal slider built from a track bitmap and a thumb bitmap, with a value from -100 to 100.
 * Dragging moves mCurrentX, the thumb's left edge in pixels, and maps it to progress. setProgress
 * goes the other way: it sets isUser so the next onDraw turns progress into a position. dis keeps
 * where the last drag or update left the thumb, so a new drag continues from there.
 */
package com.mellabex.youme.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mellabex.youme.R;

public class CustomSeekBar extends View{
	private int progress;
	private int mDefaultWidth=200;
	private int mDefaultHeight=50;
	private boolean isUser=false;
	private Bitmap mBg;
	private Bitmap mBar;
	private Paint mPaint=new Paint();
	private float mCurrentX=0;
	private OnSeekBarChangeListener mChangeListener;

	public CustomSeekBar(Context context) {
		super(context);
		init();
	}

	public CustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	//activity可实现的拖动条监听接口
	public interface OnSeekBarChangeListener{
		void onProgressChanged(int progress);
	}
	
	//初始化监听器
	public void setChangeListener(OnSeekBarChangeListener changeListener){
		this.mChangeListener=changeListener;
	}
	//初始化画笔
	private void initPaint(){
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setFilterBitmap(true);
	}
	//初始化
	private void init(){
		initPaint();
		mBg=BitmapFactory.decodeResource(getResources(), R.drawable.seek_bg);
		mBar=BitmapFactory.decodeResource(getResources(), R.drawable.seek_bar);
	}
	public void setProgress(int progress){
	    if(progress<-100){
	    	progress=-100;
	    }
	    if(progress>100){
	    	progress=100;
	    }
	    this.progress=progress;
	    // The pixel position is derived from progress in the next onDraw, where the view's width
	    // is known.
	    isUser=true;
	    invalidate();
	}
	public int getProgress(){
	    return progress;
	}
	private boolean isChoice=false;
	private float downX=0;
	private float dis=0;
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(mBar == null||mBg==null){
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
            // A drag only starts when the press lands on the thumb's current horizontal span.
            if(downX>=mCurrentX&&downX<=mCurrentX+mBar.getWidth()){
            	isChoice=true;
            }
			break;
		case MotionEvent.ACTION_MOVE:
			if(isChoice){
				// Finger offset since the press is added to the earlier resting position, e.g. dis
				// 40, press at 60, finger at 90 gives 70 before clamping.
				mCurrentX = event.getX()-downX+dis;
				
				if (mCurrentX < 0) {
					mCurrentX = 0;
				}
				if (mCurrentX > getWidth() - mBar.getWidth()) {
					mCurrentX = getWidth() - mBar.getWidth();
				}
				if(mChangeListener!=null){
				    // Maps the clamped left edge to -100..100: with 200 px of travel and mCurrentX
				    // 150, 150/200*200-100 = 50. progress changes here only when a listener is
				    // set.
				    progress=(int)(mCurrentX/(getWidth() - mBar.getWidth())*200)-100;
				    mChangeListener.onProgressChanged(progress);
				}
				invalidate();
			}
			else{
				return super.onTouchEvent(event);
			}
			break;
		case MotionEvent.ACTION_UP:
			dis = mCurrentX;
			isChoice=false;
			break;
		case MotionEvent.ACTION_CANCEL:
			dis = mCurrentX;
			isChoice=false;
			break;
		default:
			return super.onTouchEvent(event);
		}

		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(mBg!=null&&mBar!=null){
			// The track starts half a thumb in (see onDraw), so adding a full thumb width leaves
			// half a thumb free on each side; the height is the thumb's.
			setMeasuredDimension(mBar.getWidth()+mBg.getWidth(), mBar.getHeight());
		}
		else{			
		    setMeasuredDimension(mDefaultWidth, mDefaultHeight);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mBar!= null&&mBg!=null){
			// The vertical offset uses integer division, e.g. a thumb 30 high and a track 10 high
			// gives 20/3*2 = 12.
			canvas.drawBitmap(mBg, mBar.getWidth()/2, (mBar.getHeight()-mBg.getHeight())/3*2, mPaint);
			if(isUser){
				// Inverse of the drag mapping: progress 50 with 200 px of travel gives 150/200*200
				// = 150, and dis is synced so the next drag starts there.
				mCurrentX=(((progress+100)*1.0f)/200)*(getWidth()-mBar.getWidth());
				dis=mCurrentX;
				isUser=false;
			}
			canvas.drawBitmap(mBar, mCurrentX,0, mPaint);
		}
	}

}
