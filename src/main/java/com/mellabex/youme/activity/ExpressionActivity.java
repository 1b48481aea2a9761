/*
 * Shows the expression store: a list of expression packs fetched over HTTP, with a banner
 * ViewPager added as the list's header, and starts pack downloads through a bound DownloadService.
 * The loadData callback parses the response into mContent and posts SUCCESS to mHandler, which
 * hands the same list to both adapters. Downloads start either from a row's progress view or after
 * the detail page returns RESULT_CODE. The service reports back through update, which posts
 * DOWNLOADFILE messages that move the progress view stored in mBars for that data index.
 * mDownloads remembers indices whose download was started here, so the detail page can be told
 * through the DOWNLOAD extra.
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mellabex.utils.GsonUtil;
import com.mellabex.youme.PJ_Application;
import com.mellabex.youme.R;
import com.mellabex.youme.beans.ExpressionAuthor;
import com.mellabex.youme.beans.ExpressionContent;
import com.mellabex.youme.beans.ExpressionData;
import com.mellabex.youme.config.PJ_StaticConfig;
import com.mellabex.youme.config.PJ_StaticMethod;
import com.mellabex.youme.handler.HttpCallback;
import com.mellabex.youme.network.http.DownloaderObserver;
import com.mellabex.youme.network.http.PJ_HttpUtil;
import com.mellabex.youme.service.DownloadService;
import com.mellabex.youme.utils.ExpressionPreferencesUtils;
import com.mellabex.youme.widget.DownloadProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Stack;

/**
 * 包描述：com.mellabex.youme.activity
 * 类描述：表情商店
 */
@SuppressLint("UseSparseArrays")
public class ExpressionActivity extends BaseActivity implements AdapterView.OnItemClickListener, DownloaderObserver {
    /**
     * REQUEST_CODE pairs the startActivityForResult call in onItemClick with the check in
     * onActivityResult; RESULT_CODE is what ExpressionDetail sets when a download was started on
     * that page.
     */
    public static final int REQUEST_CODE = 0X0065;
    public static final int RESULT_CODE = 0X0066;
    /**
     * Extra keys shared with ExpressionDetail, which reads them through these same constants.
     */
    public static final String EXPRESSION = "expression";
    public static final String DOWNLOAD = "download";
    public static final String POSITION = "position";
    /**
     * Message codes for mHandler: SUCCESS refreshes both adapters and DOWNLOADFILE carries
     * download progress.
     */
    private static final int SUCCESS = 1;
    private static final int ERROR = 2;
    private static final int DOWNLOADFILE = 3;
    private PJ_Application mApplication;
    private ExpressionContent mContent;
    private ArrayList<ExpressionData> mData;
    private ExpressionAdapter mAdapter;
    private ExpressionPagerAdapter mPagerAdapter;
    private ListView mExpressionLv;
    /**
     * Pool of banner ImageViews: destroyItem pushes removed pages here and instantiateItem pops
     * one before creating a new view.
     */
    private Stack<ImageView> mStack;
    /**
     * Keyed by data index with the header excluded, not by ListView position; filled on row click
     * and on progress-view click.
     */
    private HashMap<Integer,DownloadProgressView> mBars;
    /**
     * Indices whose download was requested in this activity; kept only in memory, while finished
     * packs are recognised through mPreferencesUtils.
     */
    private HashSet<Integer> mDownloads;
    private DownloadService mDownloadService;
    private ServiceConnection mServiceConnection;
    private ExpressionPreferencesUtils mPreferencesUtils;
    /**
     * Becomes true only once the binder arrives; download starts are skipped while it is false.
     */
    private boolean isBinded = false;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    if (mContent != null) {
                        mData = mContent.getData();
                        //刷新listView
                        mAdapter.bindData(mData);
                        mAdapter.notifyDataSetChanged();
                        //刷新ViewPager
                        mPagerAdapter.bindData(mData);
                        mPagerAdapter.notifyDataSetChanged();
                    }
                    break;
                case DOWNLOADFILE:
                    // arg1 is a data index, so the header count is added to compare it with
                    // ListView positions. With one header and arg1 = 2, the list position is 3,
                    // and the bar is updated only while 3 lies between the first and last visible
                    // positions.
                    if ((msg.arg1 + mExpressionLv.getHeaderViewsCount() >= mExpressionLv.getFirstVisiblePosition())
                            && (msg.arg1 + mExpressionLv.getHeaderViewsCount() <= mExpressionLv.getLastVisiblePosition())) {
                        mBars.get(msg.arg1).setProgress(msg.arg2);
                        // At 100 the view is disabled and its animation stopped, which matches how
                        // getView draws a pack that is already saved.
                        if(msg.arg2 == 100){
                            mBars.get(msg.arg1).setEnabled(false);
                            mBars.get(msg.arg1).stopAnimation();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private DisplayImageOptions mOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expression);

        mBars = new HashMap<>();
        mDownloads = new HashSet<>();
        //记录表情是否已下载
        mPreferencesUtils = new ExpressionPreferencesUtils(this);

        // The service instance is taken from the local binder; until onServiceConnected runs,
        // mDownloadService stays null and isBinded stays false.
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mDownloadService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    DownloadService.LocalServiceBinder binder = (DownloadService.LocalServiceBinder) service;
                    mDownloadService = binder.getDownloadService();
                    isBinded = true;
                }
            }
        };

        //启动下载服务
        Intent intent = new Intent(this, DownloadService.class);
        // Binding completes asynchronously, so clicks made before the connection arrives start no
        // download.
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);

        mApplication = (PJ_Application) getApplication();

        // No placeholder images for loading, empty URI or failure; images are cached in memory and
        // on disk and decoded as RGB_565.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(null)
                .showImageForEmptyUri(null)
                .showImageOnFail(null)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        //初始化堆栈
        mStack = new Stack<>();
        // initView must run before loadData, because the SUCCESS handler uses both adapters.
        initView();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onCreate.
        unbindService(mServiceConnection);
    }

    /**
     * 初始化空间
     */
    @SuppressWarnings("deprecation")
	private void initView() {
        ViewPager pager = new ViewPager(this);
        //获取屏幕信息
        Display display = PJ_StaticMethod.getDisplay(this);
        int width = display.getWidth();
        // Banner height is 0.353125 of the screen width; a 720 px wide screen gives 720 * 0.353125
        // = 254.25, truncated to 254 px.
        int height = (int) (width * 0.353125f);

        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, height);
        pager.setLayoutParams(lp);

        mAdapter = new ExpressionAdapter(this);
        mPagerAdapter = new ExpressionPagerAdapter();

        pager.setAdapter(mPagerAdapter);

        mExpressionLv = (ListView) findViewById(R.id.expression_list);
        // The header is added before setAdapter, as older ListView versions require. It shifts
        // every row's list position by one, which onItemClick subtracts and the DOWNLOADFILE case
        // adds back.
        mExpressionLv.addHeaderView(pager);
        mExpressionLv.setAdapter(mAdapter);
        mExpressionLv.setOnItemClickListener(this);
    }

    /**
     * 加载表情数据
     */
    private void loadData() {
        // The request carries the login bean. Only a successful, non-null response changes
        // anything; finish and error are empty, so a failed request leaves the list empty.
        PJ_HttpUtil.HttpGet(PJ_StaticConfig.YOUME_URL_EXPRESSION_STORE, mApplication.loginBackBean, new HttpCallback() {
            @Override
            public void success(int statue, Object response) {
                if (response != null) {
                    // The parsed content is only stored here; the adapters are updated later
                    // through mHandler.
                    mContent = GsonUtil.objFromJson(response.toString(), ExpressionContent.class);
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


    /**
     * DP转PX
     */
    private int dpToPx(int dp) {
        // Converts using the display density, e.g. 10 dp at density 2.0 gives 20 px; the float
        // result is truncated by the cast.
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                        getResources().getDisplayMetrics());
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //由于存在ListView的Header，所以在点击时位置向上移一个

        int pos = position - mExpressionLv.getHeaderViewsCount();

        // Each click on a row records its progress view (row views are reused), so the result
        // from the detail page and later progress messages for this index can reach it.
        mBars.put(pos, (DownloadProgressView) view.findViewById(R.id.download_progress));

        // Opens the detail page with the pack, whether its download was already started here, and
        // its data index, which comes back in the result.
        Intent intent = new Intent(this, ExpressionDetail.class);
        intent.putExtra(EXPRESSION, mData.get(pos));
        intent.putExtra(DOWNLOAD,isDownload(pos));
        intent.putExtra(POSITION, pos);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Scans mDownloads linearly, unboxing each Integer to compare with the index; returns false
     * when nothing has been started.
     */
    private boolean isDownload(int position) {
        for(Integer integer : mDownloads){
            if(integer == position){
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //当Detail页面返回返回按键后，判断是否点击了下载
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_CODE) {
                // The -1 default marks a missing index, which the next check rejects.
                int position = data.getIntExtra(POSITION, -1);
                if(data != null && position >= 0 && mData != null){
                    ExpressionAuthor author = mData.get(position).getAuthor();
                    if(author != null){
                        // The saved check is keyed by the full URL (base URL plus zip URI), the
                        // same key getView and ExpressionDetail use.
                        if(mPreferencesUtils.isSave(PJ_StaticConfig.getBDNetUrl() + author.getZipUri())){
                            //当已经下载时
                            mBars.get(position).setEnabled(false);
                            mBars.get(position).setProgress(100);
                            mBars.get(position).stopAnimation();
                        }else{
                            //当点击了下载时，需要动态的去改变progressBar和增加下载记录
                            mDownloads.add(position);
                            String zipUri = author.getZipUri();
                            if(isBinded){
                                mBars.get(position).startAnimation();
                                // Passing this activity as observer makes the service's progress
                                // arrive through update, tagged with the data index.
                                mDownloadService.down(this, PJ_StaticConfig.getBDNetUrl() + zipUri,position);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * 返回
     */
    @Override
    public void back(View view){
        // Returns RESULT_OK to the caller; onBackPressed does the same.
        setResult(RESULT_OK);
        finish();
    }


    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void update(int tag, int progress) {
        // Uses a pooled Message with arg1 as the data index and arg2 as the percentage;
        // sendToTarget posts it to mHandler, so progress views are changed only on the main
        // thread.
        Message msg = mHandler.obtainMessage();
        msg.what = DOWNLOADFILE;
        msg.arg1 = tag;
        msg.arg2 = progress;
        msg.sendToTarget();
    }


    /**
     * Row adapter for the pack list; the positions it receives are data indices, because ListView
     * leaves out header views when it calls getView.
     */
    public class ExpressionAdapter extends BaseAdapter implements View.OnClickListener {

        private LayoutInflater inflater;
        private ArrayList<ExpressionData> data;

        public ExpressionAdapter(Context context) {
            data = new ArrayList<>();
            inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * A null list is ignored and the previous one kept; the list is stored by reference, so it
         * is the same object as mData.
         */
        public void bindData(ArrayList<ExpressionData> data) {
            if (null != data) {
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
            // A holder is built only for a freshly inflated row; recycled rows reuse the holder
            // from their tag, and the click listener is set once per inflated row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.expression_item, parent, false);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.aniTv = (TextView) convertView.findViewById(R.id.ani);
                viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
                viewHolder.priceTv = (TextView) convertView.findViewById(R.id.price);
                viewHolder.titleTv = (TextView) convertView.findViewById(R.id.title);
                viewHolder.progressView = (DownloadProgressView) convertView.findViewById(R.id.download_progress);
                viewHolder.progressView.setOnClickListener(this);
                viewHolder.progressView.setClickable(true);


                convertView.setTag(viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();

            ExpressionAuthor author = data.get(position).getAuthor();
            viewHolder.titleTv.setText(author.getName());
            ImageLoader.getInstance().displayImage(PJ_StaticConfig.getBDNetUrl() + author.getPhotoUri(),
                    viewHolder.img, mOptions);
            // Any price below 0.000001 counts as free, avoiding an exact float comparison with
            // zero; 0.0 shows the free text and 6.0 shows "¥6.0".
            if(author.getPrice() < 0.000001f){
                viewHolder.priceTv.setText(getResources().getString(R.string.pj_free_t));
            }else{
                viewHolder.priceTv.setText("¥" + author.getPrice());
            }

            if(author.getIsAnimated().equals("0")){
                viewHolder.aniTv.setVisibility(View.VISIBLE);
                viewHolder.aniTv.setText(getResources().getString(R.string.pj_animation_t));
            }else{
                viewHolder.aniTv.setVisibility(View.GONE);
            }

            // The tag holds the current data index so onClick knows which pack was tapped; it is
            // rewritten on every bind because row views are recycled.
            viewHolder.progressView.setTag(position);
            // The state is reset on every bind because a recycled view may still show another
            // row's progress: saved packs show 100 and are disabled, all others are enabled at 0.
            if(mPreferencesUtils.isSave(PJ_StaticConfig.getBDNetUrl() + author.getZipUri())){
                viewHolder.progressView.setProgress(100);
                viewHolder.progressView.setEnabled(false);
            }else{
                viewHolder.progressView.setEnabled(true);
                viewHolder.progressView.setProgress(0);
            }

            return convertView;
        }


        private class ViewHolder{
            TextView titleTv;
            ImageView img;
            TextView priceTv;
            TextView aniTv;
            DownloadProgressView progressView;
        }

        @Override
        public void onClick(View v) {
            // The index stored as the tag in getView.
            int position = (Integer) v.getTag();

            // Looks the pack up in mData, the same list bound to this adapter after SUCCESS.
            String zipUri = mData.get(position).getAuthor().getZipUri();
            switch (v.getId()){
                case R.id.download_progress:
                    // While unbound, the click does nothing.
                    if (isBinded){
                        mDownloadService.down(ExpressionActivity.this, PJ_StaticConfig.getBDNetUrl() +
                                zipUri, position);
                        // mBars now points at the clicked view, so progress messages for this
                        // index reach it.
                        mBars.put(position,(DownloadProgressView) v);
                        if(!mDownloads.contains(position)){
                            mDownloads.add(position);
                        }
                        ((DownloadProgressView)v).startAnimation();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Banner pager with one page per pack, showing that pack's banner image.
     */
    private class ExpressionPagerAdapter extends PagerAdapter {

        private ArrayList<ExpressionData> data;

        public ExpressionPagerAdapter() {
            data = new ArrayList<>();
        }

        public void bindData(ArrayList<ExpressionData> data) {
            if (data != null) {
                this.data = data;
            }
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page key returned by instantiateItem is the ImageView itself.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null) {
                container.removeView((View) object);
                // The removed view is pushed onto mStack for reuse by instantiateItem.
                mStack.push((ImageView) object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView;
            // A new ImageView is built only when the pool is empty, filling the page with
            // centre-crop scaling; a popped view keeps the parameters it was given when it was
            // created.
            if (mStack.isEmpty()) {
                imageView = new ImageView(ExpressionActivity.this);
                ViewPager.LayoutParams params = new ViewPager.LayoutParams();
                params.width = ViewPager.LayoutParams.MATCH_PARENT;
                params.height = ViewPager.LayoutParams.MATCH_PARENT;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(params);
            } else {
                imageView = mStack.pop();
            }

            //使用ImageLoader加载图片
            ImageLoader.getInstance().displayImage(PJ_StaticConfig.getBDNetUrl() + data.get(position).getAuthor().getBanner(),
                    imageView, mOptions);
            container.addView(imageView);
            return imageView;
        }

    }

}
