package com.mellabex.youme.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellabex.youme.PJ_Application;
import com.mellabex.youme.R;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.beans.ShareBean;
import com.mellabex.youme.handler.HttpCallback;
import com.mellabex.youme.network.http.PJ_ShareHttp;
import com.mellabex.youme.share.ShareImageGridActivity;
import com.mellabex.youme.share.ShareImageListActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Page 2 of FunctionContactsFragment: writes a share. Photos are picked through the album pages
 * (ShareImageGridActivity.selectedPaths); the place comes back from page 3 as the fragment data
 * that FunctionContactsFragment.changeDisplay hands to MainActivity, its coordinates are the
 * position page's location fix. Publishing posts content, location, positionX (latitude),
 * positionY (longitude) and each photo as a Base64 JPEG in a "photos" field.
 */
public class ShareReleaseFragment extends Fragment implements View.OnClickListener {
	private static final int PUBLISHED = 1;
	private static final int FAILED = 2;
	/** Longest side of a photo as uploaded. */
	private static final int PHOTO_SIZE = 800;

	private MainActivity mActivity;
	private EditText contentEdit;
	private TextView positionText;
	private LinearLayout photosLayout;
	private Button sendButton;
	/** Kept while the page is detached, so text and place survive a trip to page 3. */
	private String content = "";
	private String location = "";

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			sendButton.setEnabled(true);
			if (msg.what == PUBLISHED) {
				Toast.makeText(mActivity, R.string.c_share_published_t, Toast.LENGTH_SHORT).show();
				content = "";
				location = "";
				contentEdit.setText("");
				ShareImageGridActivity.selectedPaths.clear();
				FunctionContactsFragment f = (FunctionContactsFragment) mActivity.getCurrentFragment();
				if (f != null)
					f.changeDisplay(1, null);
			} else {
				Toast.makeText(mActivity, R.string.pj_response_errer_t, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = (MainActivity) getActivity();
		View v = inflater.inflate(R.layout.fragment_share_release, container, false);
		((TextView) v.findViewById(R.id.bakc_tv)).setText(R.string.pj_function_share_t);
		contentEdit = (EditText) v.findViewById(R.id.share_release_content);
		positionText = (TextView) v.findViewById(R.id.share_release_position_text);
		photosLayout = (LinearLayout) v.findViewById(R.id.share_release_photos);
		sendButton = (Button) v.findViewById(R.id.share_release_send);
		v.findViewById(R.id.back).setOnClickListener(this);
		v.findViewById(R.id.share_release_position).setOnClickListener(this);
		sendButton.setOnClickListener(this);

		// The place page hands back its choice as text; "null" means nothing was chosen.
		String data = mActivity.getFragmentData();
		if (data != null && !data.equals("null")) {
			location = data.equals(getString(R.string.pj_no_current_position_t)) ? "" : data;
		}
		contentEdit.setText(content);
		positionText.setText(location);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		showPhotos();
	}

	@Override
	public void onDestroyView() {
		content = contentEdit.getText().toString();
		super.onDestroyView();
	}

	/** One thumbnail per picked photo, then the add tile that opens the albums. */
	private void showPhotos() {
		photosLayout.removeAllViews();
		int size = (int) (64 * getResources().getDisplayMetrics().density);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.rightMargin = size / 8;
		for (String path : ShareImageGridActivity.selectedPaths) {
			ImageView iv = new ImageView(mActivity);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setImageBitmap(decode(path, size));
			photosLayout.addView(iv, lp);
		}
		ImageView add = new ImageView(mActivity);
		add.setImageResource(R.drawable.add_pic);
		add.setId(R.id.share_release_add_photo);
		add.setOnClickListener(this);
		photosLayout.addView(add, lp);
	}

	/** Decodes a file at the smallest power-of-two reduction that stays at least maxSide. */
	private static Bitmap decode(String path, int maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	@Override
	public void onClick(View v) {
		FunctionContactsFragment f = (FunctionContactsFragment) mActivity.getCurrentFragment();
		switch (v.getId()) {
		case R.id.back:
			if (f != null)
				f.changeDisplay(1, null);
			break;
		case R.id.share_release_position:
			if (f != null)
				f.changeDisplay(3, null);
			break;
		case R.id.share_release_add_photo:
			startActivity(new Intent(mActivity, ShareImageListActivity.class));
			break;
		case R.id.share_release_send:
			publish();
			break;
		}
	}

	private void publish() {
		final String text = contentEdit.getText().toString().trim();
		final List<String> paths = new ArrayList<String>(ShareImageGridActivity.selectedPaths);
		if (text.length() == 0 && paths.isEmpty()) {
			Toast.makeText(mActivity, R.string.pj_enter_content_t, Toast.LENGTH_SHORT).show();
			return;
		}
		sendButton.setEnabled(false);
		final String place = location;
		final Map<String, String> fix = FunctionContactsFragment.positionFragment.mapp;
		new Thread(new Runnable() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("content", text));
				params.add(new BasicNameValuePair("location", place));
				if (place.length() > 0 && fix != null && fix.containsKey("latitude")) {
					params.add(new BasicNameValuePair("positionX", fix.get("latitude")));
					params.add(new BasicNameValuePair("positionY", fix.get("longitude")));
				}
				for (String path : paths) {
					Bitmap bm = decode(path, PHOTO_SIZE);
					if (bm == null)
						continue;
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
					bm.recycle();
					params.add(new BasicNameValuePair("photos",
							Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)));
				}
				PJ_ShareHttp.setShareHttpPost(PJ_Application.getInstance().loginBackBean,
						new HttpCallback() {
							public void success(int code, Object result) {
								handler.sendEmptyMessage(result != null ? PUBLISHED : FAILED);
							}

							public void error(int code, String result) {
								handler.sendEmptyMessage(FAILED);
							}

							public void finish(int code, Object result) {
								handler.sendEmptyMessage(FAILED);
							}
						}, ShareBean.class, mActivity, params);
			}
		}).start();
	}
}
