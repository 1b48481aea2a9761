/*
 * Shows one contact's profile, taken from the "user" extra of the starting intent. Unless the
 * saved state flags "isConflict", onCreate reads the user, finds the views and then fills them, in
 * that order because filling needs both. The avatar is fetched asynchronously from the base
 * network URL plus the user's photo path and shown as a rounded bitmap. The chat button opens
 * ChatActivity for one-to-one chat, and the tag row opens ButtomTagActivity.
 */
package com.mellabex.youme.activity;

import com.mellabex.youme.config.PJ_StaticConfig;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellabex.youme.R;
import com.mellabex.youme.beans.User;
import com.mellabex.youme.config.PJ_StaticMethod;
import com.mellabex.youme.utils.AsyncAvatarLoader;
import com.mellabex.youme.utils.IHttpImageCallBack;

import java.io.InputStream;

/**
 * 用户详情界面
 */
public class UserDetailActivity extends BaseActivity implements View.OnClickListener {
    private User user;
    private InputMethodManager inputMethodManager;
    private TextView mnickName_tv;// 姓名
    private TextView mSignature_tv;// 个人签名
    private TextView marea_tv;// 地区
    private TextView muserNickName_tv;
    private TextView mID_tv;// id
    private TextView name;
    private ImageView userHeader_im;
    private TextView mbakc_tv;
    private Button mbutton_chat;
    private RelativeLayout mcontainer_alertTag;
    private MainActivity mactivity;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_user_detail);
        // 判断是否是登录冲突等
        // 在冲突的情况下
        if (savedInstanceState != null
                && savedInstanceState.getBoolean("isConflict", false)) {
            // In the conflict case only the layout is shown; no fields are set and the views keep
            // their layout defaults.
            return;
        } else {
            // 获取系统的输入事件管理
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            context = UserDetailActivity.this;
            initDate();
            initView();
            initDateToView();
        }
    }

    /**
     * 设置View
     */
    private void initDateToView() {
        // Expects user to be set. The user name fills three views, and the ID line shows getId()
        // while the chat extras use getUid().
        mnickName_tv.setText(user.getUsername());
        mSignature_tv.setText(user.getRemark());
        marea_tv.setText(user.getArea());
        muserNickName_tv.setText(user.getUsername());
        mID_tv.setText("ID: " + user.getId());
        name.setText(user.getUsername());
        mbakc_tv.setText("好友");
        // The loader calls back with the image view and the bitmap. Only imageCallback is used,
        // and a null bitmap leaves the view unchanged.
        new AsyncAvatarLoader(context).loadImage(userHeader_im,
                PJ_StaticConfig.getBDNetUrl() + user.getPhotoUri(),
                new IHttpImageCallBack() {
                    @Override
                    public void imageCallbackWebview(LinearLayout iv,
                                                     InputStream bitmap) {
                    }

                    @Override
                    public void imageCallback(ImageView iv, Bitmap bitmap) {
                        if (bitmap != null) {
                            iv.setImageBitmap(PJ_StaticMethod
                                    .toRoundBitmap(bitmap));
                        }
                    }
                });
    }

    /**
     * 初始化 数据
     */
    private void initDate() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves user null; both click cases check for that before acting.
            user = (User) intent.getSerializableExtra("user");
        }
    }

    /**
     * 找到组件 进行View操作
     */
    private void initView() {
        mnickName_tv = (TextView) findViewById(R.id.nickName_tv);
        mSignature_tv = (TextView) findViewById(R.id.Signature_tv);
        marea_tv = (TextView) findViewById(R.id.area_tv);
        muserNickName_tv = (TextView) findViewById(R.id.userNickName_tv);
        mID_tv = (TextView) findViewById(R.id.ID_tv);
        name = (TextView) findViewById(R.id.name);
        userHeader_im = (ImageView) findViewById(R.id.userHeader_im);
        mbakc_tv = (TextView) findViewById(R.id.bakc_tv);
        mbutton_chat = (Button) findViewById(R.id.button_chat);
        mcontainer_alertTag = (RelativeLayout) findViewById(R.id.container_alertTag);
        // Only the chat button and the tag row get listeners here.
        mbutton_chat.setOnClickListener(this);
        mcontainer_alertTag.setOnClickListener(this);
    }

    /**
     * 进行点击事件的监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_chat:
                // 如果聊天对象不为空
                if (user != null) {
                    // Extras for ChatActivity: the single-chat type, the peer's uid, the nickname
                    // and the photo path as stored, without the base URL.
                    Bundle bundle = new Bundle();
                    // 普通好友聊天
                    bundle.putInt("chatType", PJ_StaticConfig.CHATTYPE_SINGLE);
                    // 对方Id给到
                    bundle.putString("userId", user.getUid());
                    bundle.putString("nick", user.getUsername());
                    bundle.putString("url", user.getPhotoUri());
                    startActivity(new Intent(UserDetailActivity.this,
                            ChatActivity.class).putExtras(bundle));
                }
                break;
            case R.id.container_alertTag:
                if (user != null) {
                    // Unlike the fragment's tag click, this intent carries no user.
                    Intent intent = new Intent();
                    intent.setClass(context, ButtomTagActivity.class);
                    startActivity(intent);
                    // dialog_enter animates the new screen in, with no exit animation for this
                    // one.
                    overridePendingTransition(R.anim.dialog_enter, 0);
                }

                break;

            default:
                break;
        }
    }

}
