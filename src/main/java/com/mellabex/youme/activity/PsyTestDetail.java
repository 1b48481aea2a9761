/*
 * Runs one psychological test paper: it loads the questions, records the user's chosen option for
 * each one, scores the answers and uploads the matching result before opening the result screen.
 * onCreate reads the paper from the "pls" extra, initView builds the list with its header and
 * footer, and loadData fetches the questions. The parsed questions reach the adapter through the
 * SUCCESS handler message. Each radio click stores row position to button id in sparseIntArray,
 * which computeScore later reads, and shows the submit bar once every question is answered.
 * Submitting picks a score band from mRlist and posts it; a zero result code sends UPLOAD, which
 * starts PsyTestResult and finishes this screen.
 */
package com.mellabex.youme.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.mellabex.utils.GsonUtil;
import com.mellabex.youme.PJ_Application;
import com.mellabex.youme.R;
import com.mellabex.youme.beans.PLSurveyDetailPlist;
import com.mellabex.youme.beans.PLSurveyDetailRoot;
import com.mellabex.youme.beans.PLSurveyOption;
import com.mellabex.youme.beans.PLSurveyPaper;
import com.mellabex.youme.beans.PLSurveyResult;
import com.mellabex.youme.config.PJ_StaticConfig;
import com.mellabex.youme.handler.HttpCallback;
import com.mellabex.youme.network.http.PJ_HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h2>心理测评页面</h2>
 * 
 */
public class PsyTestDetail extends BaseActivity implements OnClickListener {
	/**
	 * key intent参数key
	 */
	public static final String TEST_RESULT = "test_result";
	/**
	 * ListView列表
	 */
	private ListView mTestListView;

	/**
	 * Shows one row per question; its radio clicks record answers in sparseIntArray.
	 */
	private TestDetailAdapter mAdapter;

	private PJ_Application mApplication;

	private PLSurveyPaper mPaper;

	private PLSurveyResult mResult;

	/**
	 * Parsed from the detail response. Its plist and rlist are copied into mPlists and mRlist only
	 * when the SUCCESS message is handled.
	 */
	private PLSurveyDetailRoot mDetailRoot;

	private ArrayList<PLSurveyDetailPlist> mPlists;

	/**
	 * Score bands, each mapping a range of total scores to one result.
	 */
	private ArrayList<PLSurveyResult> mRlist;

	/**
	 * 提交按钮
	 */
	private Button mSubmitButton;

	private View mSubmitLayout;

	/**
	 * 成功处理
	 */
	private static final int SUCCESS = 1;
	/**
	 * 失败处理
	 */
	private static final int ERROR = 2;

	/**
	 * 上传结果返回
	 */
	private static final int UPLOAD = 3;
    
	/**
	 * 题目位置 -> 选中的按钮id
	 */
	private SparseIntArray sparseIntArray;
	
	/**
	 * Created with no looper argument while the activity is constructed, so messages are handled
	 * on the main thread. The network callbacks post SUCCESS or UPLOAD here instead of touching
	 * views themselves.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// If mDetailRoot is null the adapter stays empty, so the loading view remains
				// visible.
				if(mDetailRoot!=null){
					mPlists = mDetailRoot.getData().getPlist();
					mRlist = mDetailRoot.getData().getRlist();
					mAdapter.bindData(mPlists);
					mAdapter.notifyDataSetChanged();
				}
				break;
			case UPLOAD:
				if(mResult!=null){
					// The result screen receives the chosen band, the paper and the source flag.
					// This activity then finishes, so going back does not return to the answered
					// test.
					Intent intent = new Intent(PsyTestDetail.this,PsyTestResult.class);
					intent.putExtra(TEST_RESULT, mResult);
					intent.putExtra("pls", mPaper);
					intent.putExtra(PsyTestResult.RESULT_SOURCE, PsyTestResult.DETAIL_PAPER);
					startActivity(intent);
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psy_test_detail);
		mApplication = (PJ_Application) getApplication();
		Intent intent = getIntent();
		sparseIntArray = new SparseIntArray();
		// Without the extra, mPaper stays null: loadData sends nothing and the header texts are
		// left unset.
		if (intent != null) {
			mPaper = (PLSurveyPaper) intent.getSerializableExtra("pls");
		}
		initView();
		loadData();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		mSubmitLayout = findViewById(R.id.sublayout);
	    mSubmitButton = (Button) mSubmitLayout.findViewById(R.id.submit_button);
	    mSubmitButton.setOnClickListener(this);
		mAdapter = new TestDetailAdapter(this);
		mTestListView = (ListView) findViewById(R.id.answer_list_view);
		// Until the adapter has rows, the loading view is shown in place of the list.
		mTestListView.setEmptyView(findViewById(R.id.loading));
		View header = getLayoutInflater().inflate(
				R.layout.psy_test_detail_list_header, mTestListView, false);
		TextView subjectTv = (TextView) header.findViewById(R.id.test_subject);
		TextView passCountTv = (TextView) header
				.findViewById(R.id.test_pass_count);

	    View footer = getLayoutInflater().inflate(R.layout.psy_test_detail_list_footer, mTestListView, false);
		if (mPaper != null) {
			subjectTv.setText(mPaper.getName());
			passCountTv.setText(String.format(getString(R.string.test_pass_count), mPaper.getTestedNum()));
		}
        
		mTestListView.addHeaderView(header);
		mTestListView.addFooterView(footer);
		mTestListView.setAdapter(mAdapter);
	}

	private void loadData() {
		if (mPaper != null) {
			// GET on the detail URL with the paper id appended, authenticated with the
			// application's login bean.
			PJ_HttpUtil.HttpGet(
					PJ_StaticConfig.YOUME_URL_PSY_TESTING_DETAIL
							+ mPaper.getId(), mApplication.loginBackBean,
					new HttpCallback() {

						@Override
						public void success(int statue, Object response) {
							if (response != null) {
								// Parsing happens in the callback; the handler message then
								// applies the result on the main thread.
								mDetailRoot = GsonUtil.objFromJson(
										response.toString(),
										PLSurveyDetailRoot.class);
								mHandler.sendEmptyMessage(SUCCESS);
							}
						}

						@Override
						public void finish(int statue, Object response) {

						}

						@Override
						public void error(int statue, String errorResponse) {

						}

					});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApplication = null;
	}

	/**
	 * brief 计算得分
	 * 
	 * @return double
	 */
	private double computeScore() {
		double totalScore = 0;
		int len = mPlists.size();
		// Walks every question and adds the score of the option whose letter matches the stored
		// button id. Example: choosing the second option stores 98, which casts to 'b' and matches
		// an option numbered "B" or "b". For an unanswered question, get returns 0, which matches
		// no option.
		for(int i = 0; i < len; i++){
			PLSurveyDetailPlist pls = mPlists.get(i);
			ArrayList<PLSurveyOption> optionList = pls.getOptionList();
			for (PLSurveyOption option : optionList) {
				// 按钮id为 97 + 下标，即选项字母 'a'、'b'...
				char key = (char) sparseIntArray.get(i);
				if(key == Character.toLowerCase(option.getNo().charAt(0))){
					totalScore += option.getScore();
				}
			}
		}
		
		return totalScore;
	}

	/**
	 * brief 检查是否完成测试
	 * 
	 * @return boolean
	 */
	private boolean isCompleteAnswer(){
		// Keys are question positions, so the size counts distinct answered questions. Picking
		// another option overwrites that question's entry instead of adding a new one.
		return sparseIntArray.size() == mPlists.size();
	}

	/**
	 * brief 根据总分选择结果
	 * 
	 * @return PLSurveyResult
	 */
	private PLSurveyResult getTestResult() {
		double totalScore = computeScore();
		if (mRlist != null) {
			// Both bounds are inclusive, and the order of mRlist decides overlaps: with bands 0–10
			// and 10–20, a total of 10 returns the first band. A total outside every band, or a
			// null mRlist, gives null.
			for (PLSurveyResult result : mRlist) {
				double upScore = result.getScore_upper();
				double downScore = result.getScore_lower();
				if(totalScore <= upScore && totalScore >=downScore){
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * brief 上传测试结果
	 * void
	 */
	private void uploadResult(String paperId,String resultId,double totalScore){
		List<NameValuePair> results = new ArrayList<NameValuePair>();
		results.add(new BasicNameValuePair("paper_id",paperId));
		results.add(new BasicNameValuePair("total_score",String.valueOf(totalScore)));
		results.add(new BasicNameValuePair("result_id",resultId));
	    // POST to the upload URL with the paper id appended. Only a JSON reply whose result field
	    // is 0 leads to the result screen; any other value, or a JSON parse failure, leaves the
	    // user on this page.
	    PJ_HttpUtil.HttpPostPre(PJ_StaticConfig.YOUME_URL_PSY_UPLOAD_RESULT+paperId, mApplication.loginBackBean, results, new HttpCallback(){

			@Override
			public void success(int statue, Object response) {
				try {
					JSONObject jsonObj = new JSONObject(response.toString());
					int result = jsonObj.getInt("result");
				    if(result == 0){
				    	mHandler.sendEmptyMessage(UPLOAD);
				    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void finish(int statue, Object response) {
				
			}

			@Override
			public void error(int statue, String errorResponse) {
				
			}});
	}

	@Override
	public void onClick(View v) {
	   switch (v.getId()) {
		case R.id.submit_button:
			// The score is computed here to pick the band and again for the upload; both calls
			// read the same answers.
			mResult = getTestResult();
			if (mResult == null) {
				// A score in none of the paper's bands has no result to upload or show.
				Toast.makeText(this, R.string.pj_response_errer_t, Toast.LENGTH_SHORT).show();
				break;
			}
			uploadResult(mPaper.getId(), mResult.getId(), computeScore());
			break;

		default:
			break;
		}
	}

	private class TestDetailAdapter extends BaseAdapter implements	OnClickListener {

		private ArrayList<PLSurveyDetailPlist> data = new ArrayList<PLSurveyDetailPlist>();

		private Context context;
		
		private LayoutInflater inflater;

		public TestDetailAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
			this.context = context;
		}

		/**
		 * A null list is ignored, so getCount never works on null.
		 */
		public void bindData(ArrayList<PLSurveyDetailPlist> data) {
			if (data != null) {
				this.data = data;
			}
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
           PLSurveyDetailPlist plist = data.get(position);
           ArrayList<PLSurveyOption> optionList = plist.getOptionList();
           int len = optionList.size();
           // Buttons are created only when a row is inflated. A recycled row with as many buttons
           // as options keeps them, and only their tags and texts are refreshed.
           if (convertView == null || ((ViewHolder) convertView.getTag()).optionRG.getChildCount() != len) {
			convertView = inflater.inflate(R.layout.psy_test_detail_list_item,
					parent, false);
			ViewHolder holder = new ViewHolder();
			holder.subjectTv = (TextView) convertView.findViewById(R.id.title);
			holder.optionRG = (RadioGroup) convertView
					.findViewById(R.id.option_layout);
			holder.subjectTv.setText(plist.getQuestion().getQuestion());
			// 循环添加radio
			for (int i = 0; i < len; i++) {
				PLSurveyOption option = optionList.get(i);
				RadioButton rb = new RadioButton(context);
				LayoutParams params = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				rb.setLayoutParams(params);
				rb.setButtonDrawable(R.drawable.radiobutton_style);
				// 设置按钮和内容之间的间距
				rb.setPadding(20, 20, 0, 20);
				rb.setText(option.getContent().trim());
				rb.setTextSize(14);
				// Ids start at 97 so that computeScore can cast them to option letters. The same
				// ids repeat in every row, but each RadioGroup checks by id only among its own
				// buttons.
				rb.setId(97 + i);
				rb.setTextColor(getResources().getColor(
						R.color.pj_gray_text_c));
				rb.setOnClickListener(this);
				// The tag holds the row position, which the adapter's onClick uses as the answer
				// key. Recycled rows rewrite it.
				rb.setTag(position);
				holder.optionRG.addView(rb);
			}
			// Restores a saved answer. Unanswered rows pass -1, which leaves the group with no
			// selection.
			holder.optionRG.check(sparseIntArray.get(position, -1));
			convertView.setTag(holder);
		} else {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			//清除多余数据的干扰
			holder.optionRG.clearCheck();
			int checkID = sparseIntArray.get(position, -1);
			if(checkID != -1){
				holder.optionRG.check(checkID);
			}
			holder.subjectTv.setText(plist.getQuestion().getQuestion().trim());
			// Only tags and texts change here, because the button count already equals len.
			for (int i = 0; i < len; i++) {
				PLSurveyOption option = optionList.get(i);
				RadioButton rb = (RadioButton) holder.optionRG.getChildAt(i);
				if (rb != null) {
					rb.setTag(position);
					rb.setText(option.getContent().trim());
				}
			}
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		RadioButton rb = (RadioButton) v;
		// The row position set by getView.
		Integer key = (Integer)v.getTag();
		if(rb.isChecked()){
			sparseIntArray.put(key, v.getId());
		}
		// The submit bar appears once every question has an answer; nothing in this screen hides
		// it again.
		if(isCompleteAnswer()){
			mSubmitLayout.setVisibility(View.VISIBLE);
		}
	}

	private class ViewHolder {
		private TextView subjectTv;
		private RadioGroup optionRG;
	}
}

}
