/*
 * Lets the user pick friends for a tab from all friends stored locally, then returns the picks to
 * the caller. The caller's current picks arrive as the "selected" extra. onCreate matches them to
 * stored friends by uid and marks those friends as both selected and pre-selected. Tapping a row
 * toggles only friends that were not pre-selected, so existing picks can't be unticked here. The
 * OK button rebuilds "selected" from the flags and returns it with RESULT_OK, while the back area
 * closes without setting a result.
 */
package com.mellabex.youme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mellabex.youme.adapter.NewAndUpdateTabFriendAdapter;
import com.mellabex.youme.beans.User;
import com.mellabex.youme.db.UserDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewAndUpdateTabFriend extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView lv_new_update_friends;
	private NewAndUpdateTabFriendAdapter adapter;
	/**
	 * Loaded from UserDao in onCreate. The selection flags on these User objects are the state
	 * shared by the adapter, onItemClick and saveOk.
	 */
	List<User> allFreinds;
    private LinearLayout bakcLin;
	private Button bt_ok_select_contact;
	/**
	 * Holds the caller's picks from the intent and may be null. saveOk reuses this same list for
	 * its reply.
	 */
	List<User> selected;
	private UserDao userDao;
	private TextView bakc_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_and_update_tab_friend);
		userDao = new UserDao(this);
		allFreinds = userDao.selectAllFriend();
		bakc_tv = (TextView) findViewById(R.id.bakc_tv);
		bakc_tv.setText(R.string.pj_friends_tab_t);
		bakcLin = (LinearLayout) findViewById(R.id.back);
		bakcLin.setOnClickListener(this);
		bt_ok_select_contact = (Button) findViewById(R.id.bt_ok_select_contact);
		lv_new_update_friends = (ListView) findViewById(R.id.lv_new_update_friends);
		// The cast assumes the caller sent an ArrayList of User. A missing extra leaves selected
		// null.
		selected = (ArrayList<User>) this.getIntent().getSerializableExtra(
				"selected");
		// Runs before the adapter is built, so the flags are already set on the list the adapter
		// receives.
		biaojifriends();
		bt_ok_select_contact.setOnClickListener(this);
		adapter = new NewAndUpdateTabFriendAdapter(this, allFreinds, selected);
		lv_new_update_friends.setAdapter(adapter);
		lv_new_update_friends.setOnItemClickListener(this);

	}

	/**
	 * Sets both flags on each friend whose uid equals the uid of any selected user. It compares
	 * every friend with every pick, so 50 friends and 3 picks make 150 comparisons. It returns at
	 * once if either list is null.
	 */
	public void biaojifriends() {
		if (allFreinds == null || selected == null) {
			return;
		}
		for (int i = 0; i < allFreinds.size(); i++) {
			for (int j = 0; j < selected.size(); j++) {
				if (allFreinds.get(i).getUid()
						.equals(selected.get(j).getUid())) {
					allFreinds.get(i).setSelected(true);
					allFreinds.get(i).setOldIsSelected(true);
				}
			}

		}
	} 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ok_select_contact:
			saveOk();
			break;
		case R.id.back:
			finish();
			overridePendingTransition(0, R.anim.dialog_exit);
			break;
		default:
			break;
		}

	}

	/**
	 * Clears or creates selected, then adds every friend whose isSelected flag is set, in stored
	 * order, including pre-selected ones. If allFreinds is null, selected is sent back exactly as
	 * it arrived, possibly null.
	 */
	public void saveOk() {
		if (allFreinds != null) {
			if (selected != null) {
				selected.clear();
			} else {
				selected = new ArrayList<User>();
			}
			for (int i = 0; i < allFreinds.size(); i++) {
				if (allFreinds.get(i).isSelected()) {
					selected.add(allFreinds.get(i));
				}
			}
		}
		Intent intent = new Intent();
		intent.putExtra("selected", (Serializable) selected);
		setResult(RESULT_OK, intent);
		this.finish();
		overridePendingTransition(0, R.anim.dialog_exit);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Takes the User from the adapter, which holds the same objects as allFreinds, so the flag
		// change is seen later by saveOk.
		User item = ((NewAndUpdateTabFriendAdapter) parent.getAdapter())
				.getItem(position);
		if (!item.isOldIsSelected()) {
			// Shows or hides this row's check icon directly, without asking the adapter to redraw.
			ImageView checked_iv = (ImageView) view
					.findViewById(R.id.checked_iv);
			if (item.isSelected()) {
				item.setSelected(false);
				checked_iv.setVisibility(View.GONE);
			} else {
				item.setSelected(true);
				checked_iv.setVisibility(View.VISIBLE);
			}
		}

	}

}
