/*
 * Group-creation screen that shows the creat_group layout, queries all friends through UserDao in
 * getDate, and binds the friend list view and the selected-friends text in initView.
 */
package com.mellabex.youme.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.mellabex.youme.R;
import com.mellabex.youme.db.UserDao;

//新增群弹出框
public class CreatGroupActivity extends BaseActivity {
	private ListView mallFriend_lv;
	private TextView mcheckFriend;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creat_group);
		context=this;
		// getDate relies on the context assigned just above, which is why it runs after that line
		// and before initView.
		getDate();
		initView();
		
	}

	private void getDate() {
		UserDao userDao = new UserDao(context);
		userDao.selectAllFriend(); 
		
	}
	private void initView() {	
		mallFriend_lv= (ListView) findViewById(R.id.allFriend_lv);
		mcheckFriend=(TextView) findViewById(R.id.checkFriend);
		
	}

}
