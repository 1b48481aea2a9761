/*
 * Shows the launch screen and decides where the app goes next. onCreate first sends a user whose
 * "welcome" preference is false to WelcomeActivity, then fades in the layout and shows the app
 * version. onStart starts a worker thread. If the chat SDK reports a login, the thread loads local
 * groups and conversations, holds the screen for at least sleepTime, and posts the saved zone,
 * user name and password with version and device details through PJ_HttpUtil.HttpClientPost.
 * Otherwise it waits sleepTime and opens MemberActivity. The HTTP outcome reaches mhandler as a
 * message code, which either continues to the chat-service login or falls back to MemberActivity.
 */
package com.mellabex.youme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellabex.applib.utils.IHttpCallback;
import com.mellabex.youme.PJ_Application;
import com.mellabex.youme.PJ_HXSDKHelper;
import com.mellabex.youme.R;
import com.mellabex.youme.beans.LoginBackBean;
import com.mellabex.youme.beans.LoginUserInfoBean;
import com.mellabex.youme.config.PJ_StaticMethod;
import com.mellabex.youme.config.UtilSharedPreference;
import com.mellabex.youme.network.http.PJ_HttpUtil;
import com.mellabex.youme.utils.MyToast;

import java.util.Map;

/**
 * 入口Activiyt
 * 首先判断是否是第一次进入等操作
 * 判断 环信是否登录过直到登录成功后执行业务操作
 */
public class SplashActivity extends BaseActivity {
    /**
     * Minimum time in milliseconds the splash stays up before the worker thread moves on; both
     * branches of onStart measure against it.
     */
    private static final int sleepTime = 2000;
    /**
     * Filled by the HTTP callback from the reply's data object and then read by mhandler, so it
     * must be assigned before the success message is sent.
     */
    private LoginBackBean loginBackBean;// 登录信息
    private Gson gson;
    private LinearLayout rootLayout;
    private TextView versionText;

    @Override
    protected void onCreate(Bundle arg0) {
        setContentView(R.layout.activity_splash);
        super.onCreate(arg0);
        // Runs before the views are set up. If it calls finish(), Android destroys the activity
        // right after onCreate returns without calling onStart, so the login thread is never
        // started.
        welcome();
        rootLayout = (LinearLayout) findViewById(R.id.splash_root);
        versionText = (TextView) findViewById(R.id.tv_version);
        versionText.setText(PJ_Application.getInstance().getVersion());
        // Fades the whole layout from 30% to full opacity over 1.5 s, which ends inside the 2 s
        // minimum splash time.
        AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(1500);
        rootLayout.startAnimation(animation);
    }

    private boolean welcome = true;

    /**
     * When the boolean preference "welcome" reads false, the user is sent to WelcomeActivity and
     * this activity is closed.
     */
    private void welcome() {
        if (!UtilSharedPreference.getBooleanValue(SplashActivity.this,
                "welcome")) {
            Intent intent = new Intent();
            intent.setClass(this, WelcomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Kept as fields because the worker thread reads them from preferences and mhandler later
     * passes the same pair to the chat-service login on the main thread.
     */
    private String userName;
    private String passWord;

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the activity becomes visible, so each run builds a new Gson and
        // starts a new worker thread.
        gson = new Gson();
        // Blocking work (SDK loads, sleeps, the HTTP call) stays off the main thread; the results
        // come back through mhandler.
        new Thread(new Runnable() {
            public void run() {
                if (PJ_HXSDKHelper.getInstance().isLogined()) {
                    long start = System.currentTimeMillis();
                    // 免登陆情况 加载所有本地群和会话
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                    // Only the remainder of sleepTime is slept. Loading for 500 ms sleeps 1500 ms,
                    // and loading for 2500 ms skips the sleep, so the wait before the request is
                    // the larger of sleepTime and the load time.
                    long costTime = System.currentTimeMillis() - start;
                    // 等待sleeptime时长
                    if (sleepTime - costTime > 0) {
                        try {
                            Thread.sleep(sleepTime - costTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    String zone = UtilSharedPreference.getStringValue(
                            SplashActivity.this, "zone");
                    userName = UtilSharedPreference.getStringValue(
                            SplashActivity.this, "userName");
                    passWord = UtilSharedPreference.getStringValue(
                            SplashActivity.this, "passWord");
                    // Device details travel with the request under the keys iPhoneType, imei and
                    // operate.
                    Map<String, String> map = PJ_StaticMethod
                            .getMobileInformation(SplashActivity.this);
                    PJ_HttpUtil.HttpClientPost(userName, passWord, zone,
                            PJ_Application.getInstance().getVersion(),
                            map.get("iPhoneType"), map.get("imei"),
                            map.get("operate"), new IHttpCallback() {
                                private LoginUserInfoBean loginUserInfoBean;

                                @Override
                                public void httpCallback(int statue,
                                                         String response) {
                                    // A non-200 status, a null body or a reply with no data object
                                    // (such as a rejected password) posts HTTPFAILD.
                                    if (statue == 200) {
                                        if (response != null) {
                                            try {
                                                loginUserInfoBean = gson
                                                        .fromJson(
                                                                response,
                                                                new TypeToken<LoginUserInfoBean>() {
                                                                }.getType());
                                                // setKey copies the reply's top-level key into the
                                                // data bean before the bean is stored on the
                                                // application object, so the stored bean carries the
                                                // key with it.
                                                loginBackBean = loginUserInfoBean
                                                        .getData();
                                                if (loginBackBean != null) {
                                                    loginBackBean
                                                            .setKey(loginUserInfoBean
                                                                    .getKey());
                                                    PJ_Application
                                                            .getInstance()
                                                            .setLoginBackBean(
                                                                    loginBackBean);
                                                    // Sent only after loginBackBean is assigned and
                                                    // stored, so the handler's success case sees the new
                                                    // value.
                                                    Message message = new Message();
                                                    message.what = HTTPREQUESTSUCCESS;
                                                    mhandler.sendMessage(message);
                                                } else {
                                                    mhandler.sendEmptyMessage(HTTPFAILD);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // Any exception while parsing or reading the reply
                                                // ends in the same HTTPFAILD path as a bad status.
                                                Message message = new Message();
                                                message.what = HTTPFAILD;
                                                mhandler.sendMessage(message);
                                            }
                                        } else {
                                            mhandler.sendEmptyMessage(HTTPFAILD);
                                        }
                                    } else {
                                        // 网络请求失败 登录失败
                                        Message message = new Message();
                                        message.what = HTTPFAILD;
                                        mhandler.sendMessage(message);
                                    }
                                }
                            });
                } else {
                    // Not logged in to the chat SDK: hold the full sleepTime and go straight to
                    // MemberActivity; an interrupt only cuts the wait short.
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                    }
                    Intent intent = new Intent();
                    intent.setClass(SplashActivity.this, MemberActivity.class);
                    startActivity(intent);
                    finish();
                    // The close animation is used both for the incoming screen and for this one
                    // leaving.
                    overridePendingTransition(R.anim.activity_close,
                            R.anim.activity_close);
                }
            }
        }).start();
        // Runs on the main thread right after the worker is started, giving the activity_close
        // enter animation and no exit animation.
        overridePendingTransition(R.anim.activity_close, 0);
    }

    /**
     * Message codes for mhandler. HTTPREQUESTSUCCESS shares the number 200 with the HTTP status
     * that leads to it, but here it is only a message code.
     */
    private static final int HTTPREQUESTSUCCESS = 200;// 请求成功
    private static final int HTTPFAILD = 1;// 请求失败
    private static final int REQUESTTIMEFAILD = 3;// 请求超时

    // 任务控制
    private Handler mhandler = new Handler() {
        // The handler is created while the activity is constructed, so it is bound to the main
        // thread's looper. These cases therefore run on the main thread even though the messages
        // are sent from the HTTP callback.
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HTTPREQUESTSUCCESS: // 200
                    // Success continues to the chat-service login with the same credentials and
                    // the fresh login bean; the final false is passed straight through to
                    // LoginHXServiser.
                    new PJ_HttpUtil().LoginHXServiser(SplashActivity.this,
                            userName, passWord, loginBackBean, false);
                    break;
                // A failed auto-login shows a toast, then falls back to MemberActivity and closes
                // the splash.
                case HTTPFAILD:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyToast.ShowToast(SplashActivity.this, "网络连接错误,请重试");
                        }
                    });
                    startActivity(new Intent(SplashActivity.this,
                            MemberActivity.class));
                    finish();
                    break;
                // A timeout code only shows a toast; the splash stays open.
                case REQUESTTIMEFAILD:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyToast.ShowToast(SplashActivity.this, "请求超时，请重新登陆");
                        }
                    });
                    break;
                // Message code 260 shows the pj_login_faildip_t string as a short toast and leaves
                // the screen as it is.
                case 260:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    SplashActivity.this,
                                    SplashActivity.this
                                            .getString(R.string.pj_login_faildip_t),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        ;
    };

}
