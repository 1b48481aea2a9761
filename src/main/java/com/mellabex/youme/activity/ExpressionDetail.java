/*
 * Detail page for one expression pack: it shows the banner, name, description and a grid of
 * preview images from the ExpressionData passed by ExpressionActivity, plus a progress view that
 * starts the pack download through the bound DownloadService. When the service connects, the pack
 * is either shown as saved or, if the list page reported its download as started, the download is
 * started again with this page as observer. Progress arrives through update and mHandler. finish
 * returns RESULT_CODE with the position once a download was started here, so the list page can
 * mirror it.
 */
package com.mellabex.youme.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mellabex.youme.R;
import com.mellabex.youme.beans.Expression;
import com.mellabex.youme.beans.ExpressionAuthor;
import com.mellabex.youme.beans.ExpressionData;
import com.mellabex.youme.config.PJ_StaticConfig;
import com.mellabex.youme.config.PJ_StaticMethod;
import com.mellabex.youme.network.http.DownloaderObserver;
import com.mellabex.youme.service.DownloadService;
import com.mellabex.youme.utils.ExpressionPreferencesUtils;
import com.mellabex.youme.widget.DownloadProgressView;

import java.util.ArrayList;

/**
 * 包描述：com.mellabex.youme.activity
 * 类描述：表情详情页
 */
public class ExpressionDetail extends BaseActivity implements DownloaderObserver, View.OnClickListener {

    private static final int DOWNLOADFILE = 1;
    private ExpressionAuthor mAuthor;
    private TextView mTitleTv;
    private TextView mDescTv;
    private ImageView mBannerImg;
    private DownloadProgressView mProgressView;
    private GridView mExpressionGV;
    private ExpressionData mData;
    private ExpressionAdapter mAdapter;
    private DownloadService mDownloadService;
    private ExpressionPreferencesUtils mPreferencesUtils;
    /**
     * From the DOWNLOAD extra: whether the list page had started this pack's download.
     */
    private boolean isDownload = false;
    private boolean isBinder = false;
    private DisplayImageOptions mOptions;
    /**
     * Set when a download is started from this page or resumed on connect; finish uses it to
     * decide whether to return the position.
     */
    private boolean clickDown = false;
    /**
     * The pack's index in the list page's data; stays -1 when the extra is missing.
     */
    private int position = -1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case DOWNLOADFILE:
                    // arg1 is ignored because this page follows only its own pack.
                    mProgressView.setProgress(msg.arg2);
                    if(msg.arg2 == 100){
                        mProgressView.setEnabled(false);
                        mProgressView.setProgress(100);
                        mProgressView.stopAnimation();
                    }
                    break;
            }
        }
    };

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDownloadService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service != null) {
                DownloadService.LocalServiceBinder binder = (DownloadService.LocalServiceBinder) service;
                mDownloadService = binder.getDownloadService();
                isBinder = true;

                //在获取到mDownloadService后才能来判断改表情是否已经下载的逻辑
                if(mPreferencesUtils.isSave(PJ_StaticConfig.getBDNetUrl() + mAuthor.getZipUri())){
                    mProgressView.setEnabled(false);
                    mProgressView.setProgress(100);
                    mProgressView.stopAnimation();
                }else{
                    // Resumes only when the list page recorded the download and the index is
                    // valid; this page becomes the observer, so progress comes here while it is
                    // open.
                    if(isDownload && position >= 0){
                        clickDown = true;
                        mProgressView.startAnimation();
                        mDownloadService.down(ExpressionDetail.this, PJ_StaticConfig.getBDNetUrl() + mAuthor.getZipUri(),position);
                    }
                }

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expression_detail);
        mPreferencesUtils = new ExpressionPreferencesUtils(this);


        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(null)
                .showImageForEmptyUri(null)
                .showImageOnFail(null)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        initView();
        initData();

        Intent intentNew = new Intent(this, DownloadService.class);
        // Bound after initData so the pack data is already set when the connection callback runs.
        bindService(intentNew, mServiceConnection, BIND_AUTO_CREATE);
    }

    private void initView(){
        mBannerImg = (ImageView) findViewById(R.id.img);
        mTitleTv = (TextView) findViewById(R.id.title);
        mDescTv = (TextView) findViewById(R.id.desc);
        mProgressView = (DownloadProgressView) findViewById(R.id.download_progress);
        mExpressionGV = (GridView) findViewById(R.id.expression_grid_view);
        mAdapter = new ExpressionAdapter(this);
        mExpressionGV.setAdapter(mAdapter);

        //获取屏幕信息
        Display display = PJ_StaticMethod.getDisplay(this);
        int width = display.getWidth();
        // Same banner ratio as the list header: 1080 px wide gives 1080 * 0.353125 = 381.375,
        // truncated to 381 px.
        int height = (int) (width * 0.353125f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        mBannerImg.setLayoutParams(lp);

        mProgressView.setOnClickListener(this);

    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The pack arrives serialized under the EXPRESSION extra.
            mData = (ExpressionData) intent.getSerializableExtra(ExpressionActivity.EXPRESSION);
            isDownload = intent.getBooleanExtra(ExpressionActivity.DOWNLOAD, false);
            position = intent.getIntExtra(ExpressionActivity.POSITION,-1);
            if(mData != null){
                mAuthor = mData.getAuthor();
                if(mAuthor != null){
                    //使用ImageLoader加载图片
                    ImageLoader.getInstance().displayImage(PJ_StaticConfig.getBDNetUrl() + mAuthor.getBanner(), mBannerImg,
                            mOptions);
                    //赋数据
                    mTitleTv.setText(mAuthor.getName());
                    mDescTv.setText(mAuthor.getDsc());
                }
                // The grid shows the pack's preview images.
                mAdapter.bindData(mData.getImageslist());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds whether or not the connection has arrived, so a pending binding is released too.
        unbindService(mServiceConnection);
    }

    @Override
    public void finish() {
        // Overriding finish covers every way of closing the page. Without a started download no
        // result is set here, so onActivityResult in the list page skips its download handling.
        if (position >= 0 && clickDown) {
            Intent intent = new Intent(this, ExpressionActivity.class);
            intent.putExtra(ExpressionActivity.POSITION,position);
            setResult(ExpressionActivity.RESULT_CODE, intent);
        }

        super.finish();
    }

    @Override
    public void update(int tag, int progress) {
        Message msg = mHandler.obtainMessage();
        msg.what = DOWNLOADFILE;
        msg.arg1 = tag;
        msg.arg2 = progress;
        msg.sendToTarget();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.download_progress:
                // clickDown is set even when the service has not connected yet, so finish still
                // reports the position.
                clickDown = true;
                if(mDownloadService != null){
                    mProgressView.startAnimation();
                    mDownloadService.down(this,PJ_StaticConfig.getBDNetUrl() + mAuthor.getZipUri(),position);
                }

                break;
        }
    }

    private class ExpressionAdapter extends BaseAdapter{

        private LayoutInflater inflater;
        private ArrayList<Expression> expressions = new ArrayList<>();

        public ExpressionAdapter(Context context){
            inflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        }

        public void bindData(ArrayList<Expression> expressions){
            if(expressions != null){
                this.expressions = expressions;
            }
        }

        @Override
        public int getCount() {
            return expressions.size();
        }

        @Override
        public Object getItem(int position) {
            return expressions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = inflater.inflate(R.layout.expression_detail_grid_item,parent,false);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.img = (ImageView) convertView.findViewById(R.id.img);

                convertView.setTag(viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            // Each cell loads the base URL plus that expression's preview image URL.
            ImageLoader.getInstance().displayImage(PJ_StaticConfig.getBDNetUrl() + expressions.get(position).getPreImageUrl(),
                    viewHolder.img,mOptions);
            return convertView;
        }


        private class ViewHolder{
            ImageView img;
        }
    }
}
