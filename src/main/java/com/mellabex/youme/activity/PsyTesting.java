/*
 * Lists test papers grouped into tabs by type and sends a tap either to the saved result or to the
 * test itself. Each onStart fetches the catalogue again; the HTTP callback parses it into mContent
 * and posts SUCCESS or ERROR to mHandler. On the main thread the handler stores the types and the
 * user's records, rebuilds the tabs and binds the selected type's papers to QuizAdapter. The
 * records sit in a static list, so the static adapter can gray out papers already taken through
 * getPLSurveyRecord. onItemClick uses the same lookup to choose between PsyTestResult and
 * PsyTestDetail.
 */
package com.mellabex.youme.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellabex.utils.GsonUtil;
import com.mellabex.youme.PJ_Application;
import com.mellabex.youme.R;
import com.mellabex.youme.beans.PLSurveyContent;
import com.mellabex.youme.beans.PLSurveyJson;
import com.mellabex.youme.beans.PLSurveyPaper;
import com.mellabex.youme.beans.PLSurveyRecord;
import com.mellabex.youme.config.PJ_StaticConfig;
import com.mellabex.youme.handler.HttpCallback;
import com.mellabex.youme.network.http.PJ_HttpUtil;
import com.mellabex.youme.widget.TabPageIndicator;

import java.util.ArrayList;

public class PsyTesting extends BaseActivity implements
		TabPageIndicator.OnTabMenuListener, AdapterView.OnItemClickListener {

	private TabPageIndicator mTabPageIndicator;
	private ListView mQuizListView;
	private TextView bakcText;
	private PJ_Application mApplication;
	private PLSurveyContent mContent;
	private ArrayList<PLSurveyJson> mData;
	private QuizAdapter mAdapter;
	/**
	 * The index is kept across reloads so the selected tab survives a refresh. A reload with fewer
	 * types sets it back to the first tab.
	 */
	private int currentIndex = 0;
	public static final String UPDATE_DATA_ACTION = "com.mellabex.youme.activity.updatedata";
	/**
	 * These keys match the literal extras PsyTestResult reads for the paper and the record.
	 */
	public static final String TEST_RECORD = "test_result";
	public static final String PLS = "pls";
	private static final int SUCCESS = 1;
	private static final int ERROR = 2;
	/**
	 * Static so the static QuizAdapter and getPLSurveyRecord can read it; each successful load
	 * replaces it, and it outlives this activity instance.
	 */
	private static ArrayList<PLSurveyRecord> mPList;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				if (mContent != null) {
					// A response without types is treated as an empty list, so the size checks
					// below hold.
					mData = mContent.getJson() != null ? mContent.getJson() : new ArrayList<PLSurveyJson>();
					mPList = mContent.getpList();
					// A reload with fewer types than the selected tab falls back to the first tab.
					if (currentIndex >= mData.size()) {
						currentIndex = 0;
					}
					// Tabs are built in mData order, so a tab index is also an index into mData.
					initMenu(mData);
					// With no types at all, no papers are shown.
					mAdapter.bindData(mData.isEmpty() ? new ArrayList<PLSurveyPaper>() : mData.get(currentIndex).getPaperlist());
					mAdapter.notifyDataSetChanged();
				}
				break;
			case ERROR:
				Toast.makeText(PsyTesting.this, R.string.net_errer, Toast.LENGTH_SHORT).show();
				// Hides the loading view so a failed load does not look like one still running.
				findViewById(R.id.loading).setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pys_test);
		mApplication = (PJ_Application) getApplication();
		initView();
		Log.i("yxx", "onCreateonCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loading in onStart rather than onCreate fetches again each time the screen comes back
		// into view, so records from a test just taken can be picked up.
		loadData();
	}

	private void initMenu(ArrayList<PLSurveyJson> data) {
		if (data != null) {
			ArrayList<String> list = new ArrayList<String>();
			// Sized to the type count so toArray fills this array instead of allocating a new one.
			String[] str = new String[data.size()];
			for (PLSurveyJson json : data) {
				list.add(json.getType().getType_name());
			}
			mTabPageIndicator.emptyMenu();
			mTabPageIndicator.setMenuData(list.toArray(str));
			// Restores the tab chosen before the reload; the handler has already reset
			// currentIndex to 0 if it fell out of range.
			mTabPageIndicator.setCurrentItem(currentIndex);
		}

	}

	private void initView() {
		mAdapter = new QuizAdapter(this);
		mQuizListView = (ListView) findViewById(R.id.test_list_view);
		bakcText = (TextView) findViewById(R.id.bakc_tv);

		// The loading view shows while the adapter has no papers, except after a failed load.
		mQuizListView.setEmptyView(findViewById(R.id.loading));
		mQuizListView.setOnItemClickListener(this);
		mQuizListView.setAdapter(mAdapter);
		bakcText.setText(getResources()
				.getString(R.string.pj_main_down_function_t));
		mTabPageIndicator = (TabPageIndicator) findViewById(R.id.tab_page_indicator);
		mTabPageIndicator.setOnTabMenuListener(this);

	}

	private void loadData() {
		// A load shows the loading view again if there are no papers yet.
		findViewById(R.id.loading).setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
		PJ_HttpUtil.HttpGet(PJ_StaticConfig.YOUME_URL_PSY_TESTING, mApplication.loginBackBean,
				new HttpCallback() {
					@Override
					public void success(int statue, Object response) {
						mContent = GsonUtil.objFromJson(response.toString(),
								PLSurveyContent.class);
						mHandler.sendEmptyMessage(SUCCESS);
					}

					@Override
					public void finish(int statue, Object response) {
					}

					@Override
					public void error(int statue, String err) {
						mHandler.sendEmptyMessage(ERROR);
					}
				});
	}

	@Override
	public void onChecked(int checkedIndex) {
		// The tab index maps straight into mData because initMenu built the tabs from it in order;
		// this needs a finished load, since mData is null before the first success.
		currentIndex = checkedIndex;
		mAdapter.bindData(mData.get(checkedIndex).getPaperlist());
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.mApplication = null;
	}

	private static class QuizAdapter extends BaseAdapter {
		private class ViewHolder {
			private TextView subject;
			private TextView testPassCount;

		}

		/**
		 * Starts empty, so the list shows its empty view until the first bind.
		 */
		private ArrayList<PLSurveyPaper> data = new ArrayList<PLSurveyPaper>();
		private LayoutInflater inflater = null;
		private Context context;
		private String formatString;

		public QuizAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			formatString = context.getString(R.string.test_pass_count);
		}

		/**
		 * Swaps in the caller's list itself; a null list is ignored and the previous papers stay
		 * shown.
		 */
		public void bindData(ArrayList<PLSurveyPaper> d) {
			if (d != null) {
				data = d;
			}
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public PLSurveyPaper getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids; rows have no stable id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and their TextViews cached in a ViewHolder tag, so recycled
			// rows skip the lookups.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_psy_test_list_item, parent, false);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.subject = (TextView) convertView
						.findViewById(R.id.subject);
				viewHolder.testPassCount = (TextView) convertView
						.findViewById(R.id.test_pass_count);
				convertView.setTag(viewHolder);
			}
			PLSurveyPaper model = data.get(position);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.subject.setText(model.getName());
			PLSurveyPaper pp = getItem(position);
			// A paper with a saved record is drawn gray as already taken and any other paper
			// black; the color is set both ways because recycled rows keep their last color.
			PLSurveyRecord record = getPLSurveyRecord(pp.getId());
			if (record != null) {
				holder.subject.setTextColor(context.getResources().getColor(R.color.pj_gray_text_c));
			}else{
				holder.subject.setTextColor(context.getResources().getColor(R.color.black));
			}
			holder.testPassCount.setText(String.format(formatString,
					model.getTestedNum()));
			return convertView;
		}
	}

	/**
	 * 获取对应问卷的PLSurveyRecord
	 * 
	 * @param id
	 *            参数是PLSurveyPaper的ID
	 */
	public static PLSurveyRecord getPLSurveyRecord(String id) {
		// A linear scan that returns the first record whose paper id equals the given id. Null
		// entries are skipped, and null is returned before the first load or when nothing matches.
		// The id must be non-null because equals is called on it.
		if (mPList != null) {
			for (PLSurveyRecord record : mPList) {
				if(record != null)
					if (id.equals(record.getPaper_id()))
						return record;
			}
		}
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> apdaterView, View view,
			int position, long id) {
		PLSurveyPaper paper = mAdapter.getItem(position);
		Intent intent = new Intent();
		intent.putExtra(PLS, paper);
		// A saved record opens the result screen in NETWORK_SOURCE mode, which fetches the score
		// bands; without a record the paper goes to PsyTestDetail to be taken.
		PLSurveyRecord result = getPLSurveyRecord(paper.getId());
		if (result != null) {
			intent.setClass(this, PsyTestResult.class);
			intent.putExtra(PsyTestResult.RESULT_SOURCE, PsyTestResult.NETWORK_SOURCE);
			intent.putExtra(TEST_RECORD, result);
			startActivity(intent);
		} else {
			intent.setClass(this, PsyTestDetail.class);
			startActivity(intent);
		}

	}
}
