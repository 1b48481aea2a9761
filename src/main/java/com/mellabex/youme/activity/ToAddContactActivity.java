/*
 * Lists pending contact invitations for the logged-in user and tracks a badge count that is handed
 * back to the caller. onCreate reads the login bean and starting badge from the intent, gives the
 * adapter this activity's handler, and fetches the list. HttpGetInvite parses a successful reply,
 * recounts the entries whose invite status is "1" into count, and posts REFRESHLIST so the adapter
 * is updated through the handler. clear() asks the server to clear the list; when the reply code
 * is accepted, it zeroes count and fetches again. Leaving by the back row or the back key returns
 * count to the caller as the "badge" extra with RESULT_OK.
 */
package com.mellabex.youme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mellabex.youme.R;
import com.mellabex.youme.adapter.ToAddContactAdapter;
import com.mellabex.youme.beans.LoginBackBean;
import com.mellabex.youme.beans.ToAddContactBean;
import com.mellabex.youme.config.PJ_StaticConfig;
import com.mellabex.youme.handler.HttpCallback;
import com.mellabex.youme.network.http.PJ_HttpUtil;
import com.mellabex.youme.parsejson.ParseJsonUtil;
import com.mellabex.youme.utils.MyToast;

import java.util.List;

/**
 * 待添加联系人界面
 */
public class ToAddContactActivity extends BaseActivity implements View.OnClickListener {

    private TextView bakcTV;
    private LinearLayout bakcLin;
    private Button clearfriendsBtn;
    private ListView newFriendslist;
    private ToAddContactAdapter adapter;
    private LoginBackBean loginBackBean;
    /**
     * Replaced by each successful fetch; the handler's REFRESHLIST case hands this list to the
     * adapter.
     */
    private List<ToAddContactBean> toAddContactBeans;

    /**
     * Handler message codes. The adapter receives the handler, so it can post these codes as well.
     */
    public static final int REFRESHLIST = 1;
    public static final int TOADDCOUNT = 2;

    /**
     * Badge value returned to the caller. It starts from the "badge" extra, drops by one for each
     * TOADDCOUNT, and is overwritten by each fetch and by a successful clear.
     */
    public int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toadd_contact);
        // The badge is only read when a login bean is present. Without one, loginBackBean stays
        // null, count stays 0 and no request is made.
        if (getIntent().getSerializableExtra("loginBackBean") != null) {
            loginBackBean = (LoginBackBean) getIntent()
                    .getSerializableExtra("loginBackBean");
            count = getIntent().getIntExtra("badge", 0);
        }
        bakcTV = (TextView) findViewById(R.id.bakc_tv);
        bakcLin = (LinearLayout) findViewById(R.id.back);
        newFriendslist = (ListView) findViewById(R.id.newFriendslistView);
        clearfriendsBtn = (Button) findViewById(R.id.clearfriendsB);
        bakcTV.setText(R.string.pj_main_down_friend_t);
        clearfriendsBtn.setOnClickListener(this);
        bakcLin.setOnClickListener(this);
        adapter = new ToAddContactAdapter(
                ToAddContactActivity.this, loginBackBean, handle);
        newFriendslist.setAdapter(adapter);
        // The list stays empty until the fetch's callback posts REFRESHLIST.
        getInviteList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.clearfriendsB:
                clear();
                break;
            case R.id.back:// back
                // Both this back row and the hardware back key return the current count under
                // "badge" with RESULT_OK before finishing.
                Intent intent = new Intent();
                intent.putExtra("badge", count);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for the back key, so the event is consumed once the result is set; every
        // other key gets the default handling.
        boolean back = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent();
                intent.putExtra("badge", count);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                back = super.onKeyDown(keyCode, event);
        }
        return back;
    }

    /**
     * REFRESHLIST updates the adapter here rather than inside the HTTP callback. TOADDCOUNT lowers
     * count by one with no floor, so a count of 2 followed by three TOADDCOUNT messages gives -1.
     */
    Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESHLIST:
                    adapter.setAdapterList(toAddContactBeans);
                    break;
                case TOADDCOUNT:
                    count--;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 清除待添加联系人
     */
    public void clear() {
        // Without a login there is nothing to clear, as getInviteList fetches nothing.
        if (loginBackBean == null) {
            return;
        }
        // The clear URL is built from the user's uid. Only status 200 with a non-null body whose
        // code ParseFriendStatue accepts resets count and refetches.
        PJ_HttpUtil.HttpDeletePre(PJ_StaticConfig.YOUME_URL_TOADD_CLEAR(loginBackBean.getUid()),
                loginBackBean, new HttpCallback() {
            @Override
            public void success(int statue, Object response) {
                if (200 == statue) {
                    if (response != null) {
                        String result = response.toString();
                        boolean codeSuccess = ParseJsonUtil
                                .ParseFriendStatue(result);
                        if (codeSuccess) {
                            count = 0;
                            // Refetching rebuilds the list from the server, and that fetch sets
                            // count again from the reply.
                            getInviteList();
                        }
                    }
                }
            }

            @Override
            public void finish(int statue, Object response) {
                // Whenever the helper calls finish, this shows a request-error toast, independent
                // of how the success callback went.
                MyToast.ShowToast(ToAddContactActivity.this, "请求错误");
            }

            @Override
            public void error(int statue, String errorResponse) {
            }
        });
    }

    /**
     * Guards HttpGetInvite, which reads the uid from the bean.
     */
    private void getInviteList() {
        if (loginBackBean != null) {
            HttpGetInvite(loginBackBean);
        }
    }

    /**
     * Requests YOUME_URL_TOADD_FRIEND + uid + "/list"; for uid 42 the address ends in "42/list".
     */
    public void HttpGetInvite(LoginBackBean loginBackBean) {
        // 请求
        PJ_HttpUtil
                .HttpGet(
                        PJ_StaticConfig.YOUME_URL_TOADD_FRIEND
                                + loginBackBean.getUid() + "/list",
                        loginBackBean, new HttpCallback() {
                            @Override
                            public void success(int statue, Object response) {
                                if (200 == statue) {
                                    if (response != null) {
                                        String result = response.toString();
                                        boolean codeSuccess = ParseJsonUtil
                                                .ParseFriendStatue(result);
                                        if (codeSuccess) {
                                            toAddContactBeans = new ParseJsonUtil()
                                                    .ParseToAddContact(
                                                            result,
                                                            ToAddContactActivity.this);
                                            // This local count shadows the field. It counts the
                                            // entries whose inviteStatus is "1" and then writes
                                            // the total back, so statuses "1", "2", "1" give 2 and
                                            // an empty list gives 0.
                                            int count = 0;
                                            for (int i = 0; i < toAddContactBeans
                                                    .size(); i++) {
                                                if ("1".equals(toAddContactBeans
                                                        .get(i)
                                                        .getInviteStatus()))
                                                    count++;
                                            }
                                            ToAddContactActivity.this.count = count;
                                            // The list field is assigned before this message is
                                            // sent, so the handler sees the fresh list.
                                            handle.sendEmptyMessage(REFRESHLIST);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void finish(int statue, Object response) {
                                // Shown whenever the helper calls finish, alongside any success
                                // handling.
                                MyToast.ShowToast(ToAddContactActivity.this, "用户列表获取错误");
                            }

                            @Override
                            public void error(int statue, String errorResponse) {
                            }
                        });
    }

}
