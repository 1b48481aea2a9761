/*
 * A four-page intro pager shown before the member screen. onCreate builds a main-thread Handler,
 * then init through init4 inflate the pages, wire the indicator radio buttons and the skip and
 * enter buttons, and start each page's animations. When a listened animation ends, a TimerTask is
 * scheduled 1.5 s later that posts message 1, and the Handler restarts every animation, so the
 * pages keep looping. Clicking skip or enter records a "welcome" preference flag and opens
 * MemberActivity.
 */
package com.mellabex.youme.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.mellabex.youme.R;
import com.mellabex.youme.config.UtilSharedPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends Activity implements Animation.AnimationListener,
		View.OnClickListener {
	private RadioButton image1, image2, image3, image4;
	SharedPreferences sp;
	Animation anim, anim2, animation, animation2, animation3, animation4, animation5,
			animation6;
	ImageView im_2,im_1, image, w6_id, w4_id, w5_id, w9, w10, w11, imageView3,
			imageView4, imageView5, imageView6;
	AnimationSet v4, v5, v6, set6, set5, set4;
	Button jinru, skip;
	/**
	 * Created on the main thread so timer callbacks, which run on the Timer's background thread,
	 * reach the views through it.
	 */
	Handler handle;
	/**
	 * Holds only the most recently scheduled replay task; the previous one is cancelled before a
	 * new one is set.
	 */
	MyTimerTask mTimerTask;
	Timer timer = new Timer();
	View view1, view2, view3, view4;
	/** 定义ViewPager对象 */
	private ViewPager viewPager;

	/** 定义一个ArrayList来存放View */
	private List<View> views;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcomew);
		// Message 1 restarts every animation on all four pages at once; other message codes are
		// ignored.
		handle = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					image.startAnimation(anim);
					im_1.startAnimation(animation);
					im_2.startAnimation(animation2);
					imageView3.startAnimation(animation3);
					imageView4.startAnimation(animation4);
					imageView5.startAnimation(animation5);
					imageView6.startAnimation(animation6);

					w6_id.startAnimation(set6);
					w5_id.startAnimation(set5);
					w4_id.startAnimation(set4);

					w11.startAnimation(v4);
					w10.startAnimation(v5);
					w9.startAnimation(v6);
					break;

				default:
					break;
				}
			};
		};

		// init must run first because it inflates view1 to view4, which init2, init3 and init4
		// search for their images.
		init();
		init2();
		init3();
		init4();
	}

	public void init() {

		image1 = (RadioButton) findViewById(R.id.index1);
		image2 = (RadioButton) findViewById(R.id.index2);
		image3 = (RadioButton) findViewById(R.id.index3);
		image4 = (RadioButton) findViewById(R.id.index4);
		skip = (Button) findViewById(R.id.skip);
		skip.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewPager_id);
		// Marks the first indicator because the pager starts on page 0.
		image1.setChecked(true);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		view1 = layoutInflater.inflate(R.layout.w_viewpagerone, null);
		view2 = layoutInflater.inflate(R.layout.w_viewpagertow, null);
		view3 = layoutInflater.inflate(R.layout.w_viewpagerthree, null);
		view4 = layoutInflater.inflate(R.layout.w_viewpagerfour, null);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Keeps one of the four radio indicators in step with the page index; indexes
				// beyond 3 change nothing.
				switch (arg0) {
				case 0:
					image1.setChecked(true);
					// Skip is hidden only on the last page, which has its own enter button.
					skip.setVisibility(View.VISIBLE);
					break;
				case 1:
					image2.setChecked(true);
					skip.setVisibility(View.VISIBLE);
					break;
				case 2:
					image3.setChecked(true);
					skip.setVisibility(View.VISIBLE);
					break;
				case 3:
					image4.setChecked(true);
					skip.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// The list order sets the page order, and the adapter serves these same four instances
		// rather than building new views.
		views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		viewPager.setAdapter(new MyPagerAdapter());

		image = (ImageView) view1.findViewById(R.id.asd);
		anim = AnimationUtils.loadAnimation(this, R.anim.myanim);
		// This listener, like those set on animation6, set6, set5, set4, w10anima and v6, feeds
		// onAnimationEnd, which schedules the replay.
		anim.setAnimationListener(this);
		image.startAnimation(anim);
	}

	public void init2() {
		im_1 = (ImageView) view2.findViewById(R.id.iv_1);
		im_2 = (ImageView) view2.findViewById(R.id.iv_2);

		imageView3 = (ImageView) view2.findViewById(R.id.imageView3);
		imageView4 = (ImageView) view2.findViewById(R.id.imageView4);
		imageView5 = (ImageView) view2.findViewById(R.id.imageView5);
		imageView6 = (ImageView) view2.findViewById(R.id.imageView6);

		animation = AnimationUtils.loadAnimation(this, R.anim.pingyi);
		animation2 = AnimationUtils.loadAnimation(this, R.anim.pingyi1);
		im_1.startAnimation(animation);
		im_2.startAnimation(animation2);

		animation3 = AnimationUtils.loadAnimation(this, R.anim.shuzipingyi3);
		animation4 = AnimationUtils.loadAnimation(this, R.anim.shuzipingyi4);
		animation5 = AnimationUtils.loadAnimation(this, R.anim.shuzipingyi5);
		animation6 = AnimationUtils.loadAnimation(this, R.anim.shuzipingyi6);

		imageView3.startAnimation(animation3);
		imageView4.startAnimation(animation4);
		imageView5.startAnimation(animation5);
		imageView6.startAnimation(animation6);
		// Of page two's six animations only the last gets the listener, so its end alone schedules
		// the replay from this page.
		animation6.setAnimationListener(this);
	}

	public void init3() {
		w6_id = (ImageView) view3.findViewById(R.id.w6_id);
		w4_id = (ImageView) view3.findViewById(R.id.w4_id);
		w5_id = (ImageView) view3.findViewById(R.id.w5_id);

		anim2 = AnimationUtils.loadAnimation(this, R.anim.myanim2);
		Animation anim3;
		anim3 = AnimationUtils.loadAnimation(this, R.anim.myanim2_1);
		// true makes the two loaded animations share the set's interpolator, and setFillAfter
		// keeps the image at its end position once the set finishes.
		set6 = new AnimationSet(true);
		set6.addAnimation(anim2);
		set6.addAnimation(anim3);
		set6.setFillAfter(true);
		set6.setAnimationListener(this);
		w6_id.startAnimation(set6);

		Animation anim5 = AnimationUtils.loadAnimation(this,
				R.anim.myanim3_1);
		Animation anim3_1 = AnimationUtils.loadAnimation(this,
				R.anim.myanim3_1_1);
		set5 = new AnimationSet(true);
		set5.addAnimation(anim5);
		set5.addAnimation(anim3_1);
		set5.setFillAfter(true);
		set5.setAnimationListener(this);
		w5_id.startAnimation(set5);

		Animation anim4 = AnimationUtils.loadAnimation(this,
				R.anim.myanim3_2);
		Animation anim4_1 = AnimationUtils.loadAnimation(this,
				R.anim.myanim4_1_1);
		set4 = new AnimationSet(true);
		set4.addAnimation(anim4);
		set4.addAnimation(anim4_1);
		set4.setFillAfter(true);
		set4.setAnimationListener(this);
		w4_id.startAnimation(set4);
	}

	public void init4() {
		jinru = (Button) view4.findViewById(R.id.jinru);
		jinru.setOnClickListener(this);
		w9 = (ImageView) view4.findViewById(R.id.w9);
		w10 = (ImageView) view4.findViewById(R.id.w10);
		w11 = (ImageView) view4.findViewById(R.id.w11);

		Animation w10anima = AnimationUtils.loadAnimation(this,
				R.anim.myanimw9_1);
		w10anima.setAnimationListener(this);
		AnimationUtils.loadAnimation(this, R.anim.myanimw9_2);
		Animation w9anima = AnimationUtils.loadAnimation(this, R.anim.myanimw9);
		
		// The same w10anima object is added to v4, v5 and v6, each paired with one page-four
		// image's own animation.
		v4 = new AnimationSet(true);
		v4.addAnimation(w9anima);
		v4.addAnimation(w10anima);

		v4.setFillAfter(true);
		w11.startAnimation(v4);

		Animation w91anima = AnimationUtils.loadAnimation(this,
				R.anim.myanimw9_1_1);
		v5 = new AnimationSet(true);
		v5.addAnimation(w91anima);
		v5.addAnimation(w10anima);
		
		v5.setFillAfter(true);
		w10.startAnimation(v5);

		Animation w92anima = AnimationUtils.loadAnimation(this,
				R.anim.myanimw9_1_2);
		v6 = new AnimationSet(true);
		v6.addAnimation(w92anima);
		v6.addAnimation(w10anima);
		
		v6.setAnimationListener(this);
		v6.setFillAfter(true);
		w9.startAnimation(v6);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Cancelling the pending task before scheduling a new one means several listened
		// animations ending close together yield one replay, 1.5 s after the last end. Example:
		// set4 ends at 3.0 s and v6 at 3.4 s; the task from 3.0 s is cancelled and the replay runs
		// at 4.9 s.
		if(timer!=null&& mTimerTask!=null){
			mTimerTask.cancel();
		}
		mTimerTask = new MyTimerTask();
		timer.schedule(mTimerTask, 1500);
		// Hides the page-three and page-four images between runs; onAnimationStart shows them
		// again when the replay begins.
		w9.setVisibility(View.GONE);
		w10.setVisibility(View.GONE);
		w11.setVisibility(View.GONE);

		w6_id.setVisibility(View.GONE);
		w5_id.setVisibility(View.GONE);
		w4_id.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		w9.setVisibility(View.VISIBLE);
		w10.setVisibility(View.VISIBLE);
		w11.setVisibility(View.VISIBLE);

		w6_id.setVisibility(View.VISIBLE);
		w5_id.setVisibility(View.VISIBLE);
		w4_id.setVisibility(View.VISIBLE);

	}

	@Override
	public void onClick(View v) {
		// Saved before the switch, so the flag is written for any click routed here. Both skip and
		// enter then start MemberActivity and finish this screen, so back does not return to it.
		UtilSharedPreference.saveBoolean(this, "welcome", true);
		Intent mIntent = new Intent();
		switch (v.getId()) {
		case R.id.jinru:
			mIntent.setClass(this, MemberActivity.class);
			this.startActivity(mIntent);
			this.finish();
			break;
		case R.id.skip:
			mIntent.setClass(this, MemberActivity.class);
			this.startActivity(mIntent);
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops pending replay tasks and drops any queued message 1, so the Handler does not touch
		// views after the activity is gone.
		timer.cancel();
		handle.removeMessages(1);
		super.onDestroy();
	}

	/**
	 * Serves the four prebuilt pages; each view object is its own page key, which is why
	 * isViewFromObject compares by identity.
	 */
	class MyPagerAdapter extends PagerAdapter {


		public int getCount() {
			return views.size();
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {			
			return null;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

	}

	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread, so it only posts message 1 and leaves the view work to the
			// Handler.
			Message message = new Message();
			message.what = 1;
			handle.sendMessage(message);
		}
	}

 
}
