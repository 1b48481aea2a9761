/*
 * Shows a contact's profile inside MainActivity; the cast in onCreateView requires that host, and
 * the host supplies the user through getObject(). Once the host activity is created,
 * onActivityCreated finds the views and refresh() fills them. onHiddenChanged calls refresh()
 * again each time the fragment is shown, so one instance can show different users. setButtonChat
 * lets the host retitle the screen, relabel the chat button, swap the listeners of the button and
 * the back row, and hide the tag row. Chat and tag clicks start ChatActivity and ButtomTagActivity
 * through the host's startActivityForResult, and back asks the host's current fragment to switch
 * its display to 0.
 */
package com.mellabex.youme.activity;

import com.mellabex.youme.config.PJ_StaticConfig;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellabex.youme.PJ_Application;
import com.mellabex.youme.R;
import com.mellabex.youme.beans.User;
import com.mellabex.youme.config.PJ_StaticMethod;
import com.mellabex.youme.fragments.ContactsFragment;
import com.mellabex.youme.fragments.GroupBaseFragment;
import com.mellabex.youme.utils.AsyncAvatarLoader;
import com.mellabex.youme.utils.IHttpImageCallBack;

import java.io.InputStream;

/**
 * 详情界面展示
 */
public class UserDetailFragment extends Fragment implements View.OnClickListener {
    private User user;
    private InputMethodManager inputMethodManager;
    private TextView mnickName_tv;// 昵称
    private TextView mSignature_tv;// 个人签名
    private TextView marea_tv;// 地区
    private TextView muserNickName_tv;
    private TextView mID_tv;// id
    private TextView name;
    private ImageView userHeader_im;
    private TextView mbakc_tv;
    private Button mbutton_chat;
    private LinearLayout mback;
    private RelativeLayout mcontainer_alertTag;
    /**
     * Host activity, set in onCreateView; getObject(), getCurrentFragment() and
     * startActivityForResult are all reached through it.
     */
    MainActivity mActivity;
    private Context context;
    /**
     * Read only when initDateToView runs, so a change made through setButtonChat shows at the next
     * refresh.
     */
    private boolean hideFunction = false;// 是否隐藏功能按钮 默认false

    private ContactsFragment contactFragment = new ContactsFragment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedState) {
        // The cast throws ClassCastException when the host is not MainActivity.
        mActivity = (MainActivity) getActivity();
        return inflater.inflate(R.layout.fragment_user_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 判断是否是登出等
        // 在冲突的情况下
        if (savedInstanceState != null
                && savedInstanceState.getBoolean("isConflict", false)) {
            return;
        } else {
            // 获取系统的输入事件管理
            inputMethodManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // initView must come first because refresh may call initDateToView, which writes to
            // those views.
            initView();
            refresh();
        }
    }

    /**
     * 设置View
     */
    private void initDateToView() {
        mnickName_tv.setText(user.getUsername());
        mSignature_tv.setText(user.getRemark());
        marea_tv.setText(user.getArea());
        muserNickName_tv.setText(user.getUsername());
        mID_tv.setText("ID: " + user.getId());
        name.setText(user.getUsername());
        new AsyncAvatarLoader(mActivity).loadImage(userHeader_im,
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

        // Needs a login bean on the application object. While the logged-in uid is null,
        // visibility is left unchanged. With hideFunction set, only the tag row is hidden. On
        // one's own profile, both chat and tag are hidden. For any other user, both are shown.
        if (PJ_Application.getInstance().getLoginBackBean().getUid() != null) {
            if (hideFunction) {
                mcontainer_alertTag.setVisibility(View.INVISIBLE);
            } else if ((user.getUid() != null && user.getUid()
                    .equals(PJ_Application.getInstance().getLoginBackBean()
                            .getUid())) || hideFunction) {
                mbutton_chat.setVisibility(View.INVISIBLE);
                mcontainer_alertTag.setVisibility(View.INVISIBLE);
            } else {
                mcontainer_alertTag.setVisibility(View.VISIBLE);
                mbutton_chat.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void onViewStateRestored(Bundle savedInst) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each time the fragment becomes visible again, refresh re-reads the host's getObject().
        super.onHiddenChanged(hidden);
        // 设置View
        if (!hidden)
            refresh();
    }

    private void refresh() {
        // A null getObject() keeps the previously shown user; with no user at all, nothing is
        // filled.
        if (mActivity.getObject() != null) {
            user = (User) mActivity.getObject();
        }
        if (user != null) {
            initDateToView();
        }
    }

    /**
     * 找到组件 进行View操作
     */
    private void initView() {
        mnickName_tv = (TextView) getView().findViewById(R.id.nickName_tv);
        mSignature_tv = (TextView) getView().findViewById(R.id.Signature_tv);
        marea_tv = (TextView) getView().findViewById(R.id.area_tv);
        muserNickName_tv = (TextView) getView().findViewById(
                R.id.userNickName_tv);
        mID_tv = (TextView) getView().findViewById(R.id.ID_tv);
        name = (TextView) getView().findViewById(R.id.name);
        userHeader_im = (ImageView) getView().findViewById(R.id.userHeader_im);
        mbakc_tv = (TextView) getView().findViewById(R.id.bakc_tv);
        mbutton_chat = (Button) getView().findViewById(R.id.button_chat);
        mback = (LinearLayout) getView().findViewById(R.id.back);
        mcontainer_alertTag = (RelativeLayout) getView().findViewById(
                R.id.container_alertTag);
        mbutton_chat.setOnClickListener(this);
        mcontainer_alertTag.setOnClickListener(this);
        mback.setOnClickListener(this);

    }

    /**
     * Needs initView to have run, because it writes to the views directly. Null arguments restore
     * the defaults: title 好友, button text 发送消息, and this fragment as listener for both controls.
     * hideFunction only takes effect at the next initDateToView.
     */
    public void setButtonChat(String top, String buttonText,
                              View.OnClickListener listener, View.OnClickListener mBackClick,
                              boolean hideFunction) {
        this.hideFunction = hideFunction;
        if (top == null) {
            mbakc_tv.setText("好友");
        } else {
            mbakc_tv.setText(top);
        }
        if (buttonText == null) {
            mbutton_chat.setText("发送消息");
        } else {
            mbutton_chat.setText(buttonText);
        }
        if (listener == null) {

            mbutton_chat.setOnClickListener(this);
        } else {

            mbutton_chat.setOnClickListener(listener);
        }
        if (mBackClick == null) {

            mback.setOnClickListener(this);
        } else {
            mback.setOnClickListener(mBackClick);
        }
    }

    /**
     * 进行点击事件的监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:// 退出
                // Back only acts when the host's current fragment is a ContactsFragment or a
                // GroupBaseFragment, asking it to switch to display 0 with no argument; otherwise
                // the click does nothing.
                if (mActivity.getCurrentFragment() instanceof ContactsFragment) {
                    ContactsFragment fragment = (ContactsFragment) mActivity
                            .getCurrentFragment();
                    if (fragment != null) {
                        fragment.changeDisplay(0, null);
                    }
                } else if (mActivity.getCurrentFragment() instanceof GroupBaseFragment) {
                    GroupBaseFragment fragment = (GroupBaseFragment) mActivity
                            .getCurrentFragment();
                    if (fragment != null) {
                        fragment.displayFragment(0, null);
                    }
                }

                break;
            case R.id.button_chat:
                // 如果聊天对象不为空
                if (user != null) {
                    // Same extras as the activity version: single-chat type, peer uid, nickname
                    // and stored photo path.
                    Bundle bundle = new Bundle();
                    // 普通好友聊天
                    bundle.putInt("chatType", PJ_StaticConfig.CHATTYPE_SINGLE);
                    // 对方Id给到
                    bundle.putString("userId", user.getUid());
                    bundle.putString("nick", user.getUsername());
                    bundle.putString("url", user.getPhotoUri());
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ChatActivity.class);
                    intent.putExtras(bundle);
                    // Started through the host, so the host's onActivityResult receives request
                    // code 21.
                    mActivity.startActivityForResult(intent, 21);
                }
                break;
            case R.id.container_alertTag:
                if (user != null) {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, ButtomTagActivity.class);
                    Bundle bundle = new Bundle();
                    // The user travels as a Serializable under "user", and the result returns to
                    // the host with request code 18.
                    bundle.putSerializable("user", user);
                    intent.putExtras(bundle);
                    mActivity
                            .startActivityForResult(intent, 18);
                    // dialog_enter animates the new screen in, with no exit animation for the
                    // current one.
                    getActivity().overridePendingTransition(R.anim.dialog_enter, 0);
                }
                break;
            default:
                break;
        }
    }

}
