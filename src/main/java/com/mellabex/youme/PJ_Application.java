/*
 * Starts the Baidu map, WeChat and Easemob chat SDKs and Universal Image Loader when the process
 * starts, and keeps session data for the whole app. Screens reach it through getInstance() to
 * store or read the login result, friends, contact names, conversations and friend history. The
 * login name, password and contact map are passed through to the static PJ_HXSDKHelper.
 * getFinalBitmap builds one shared FinalBitmap image loader the first time it is called and reuses
 * it after that.
 */
package com.mellabex.youme;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMCallBack;
import com.easemob.chat.EMConversation;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.mellabex.youme.beans.FriendHistoryBean;
import com.mellabex.youme.beans.LoginBackBean;
import com.mellabex.youme.beans.User;
import com.mellabex.youme.config.PJ_StaticMethod;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class PJ_Application extends FrontiaApplication {
	/**
	 * Assigned in onCreate and static, so code that has no Context can still reach the
	 * application.
	 */
	public static Context applicationContext;  
	private static PJ_Application instance;
	
    public final String PREF_USERNAME = "username";//用户名
	public static String currentUserNick = "";//用户昵称
	/**
	 * Created when the class loads, before onCreate calls onInit on it.
	 */
	public static PJ_HXSDKHelper hxSDKHelper = new PJ_HXSDKHelper();
	/**
	 * Null until a login result is stored through setLoginBackBean or this public field.
	 */
	public LoginBackBean loginBackBean = null;

	private List<User> userList;//所有朋友
	private List<EMConversation> listEMConversation;//消息昵称
	private List<User> userContant;//all通讯录昵称
	private IWXAPI api;
	private User user;
	List<FriendHistoryBean> obmember;
	
	 FinalBitmap finalBitmap;
     static File cacheDir;
     /**
      * The first call builds the loader and later calls reuse it. Its disk cache sits under the SD
      * path plus Constant.EXPRESSION_ROOT_DIR and is capped at 512*1024*1024 = 536,870,912 bytes.
      * It loads with five threads and shows the launcher icon while an image loads and when
      * loading fails.
      */
     public FinalBitmap getFinalBitmap() {
     	if (finalBitmap == null) {
				finalBitmap = FinalBitmap.create(getInstance());
				finalBitmap.configLoadingImage(R.drawable.ic_launcher);  
				finalBitmap.configLoadfailImage(R.drawable.ic_launcher);
				finalBitmap.configBitmapLoadThreadSize(5);   
				finalBitmap.configDiskCachePath(PJ_StaticMethod.getSDPath()+"/"+Constant.EXPRESSION_ROOT_DIR+"/");  
				finalBitmap.configMemoryCachePercent(0.5f);
				finalBitmap.configDiskCacheSize(512*1024*1024);
			}
    	return finalBitmap;
    	} 
	
	/**
	 * 向微信注册
	 */
	private void regToWx(){
		// The third argument of createWXAPI asks the WeChat SDK to check the app signature.
		// registerApp then registers the same Constant.APP_ID.
		api=WXAPIFactory.createWXAPI(this, Constant.APP_ID,true);
		api.registerApp(Constant.APP_ID);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The Baidu map SDK has to be initialised before any map view is created, so this comes
		// first.
		SDKInitializer.initialize(this); //初始化百度地图
		regToWx();// 向微信注册应用
		int pid = android.os.Process.myPid();
		// applicationContext and instance are set here because hxSDKHelper.onInit below receives
		// applicationContext and would otherwise get null.
		applicationContext = this;  
		instance = this;
		
		hxSDKHelper.onInit(applicationContext);//hxSDKHelper  easemob
		cacheDir=StorageUtils.getOwnCacheDirectory(getApplicationContext(),"imageloader/Cache");//得到缓存图片sd卡路径
        initImageLoader(getApplicationContext());  
	}

	/**
	 * Returns the object stored by onCreate. The null branch runs only if this is called before
	 * onCreate has run.
	 */
	public static PJ_Application getInstance() {
		if (instance == null)
			instance = new PJ_Application();
		return instance;
	}
	
	public List<EMConversation> getListEMConversation() {
		return listEMConversation;
	}

	public void setListEMConversation(
			List<EMConversation> listEMConversation) {
		this.listEMConversation = listEMConversation;
	}
	
	/**
	 * The contact map is kept in hxSDKHelper, so both getting and setting go through it.
	 */
	public Map<String, User> getContactList() {
		return hxSDKHelper.getContactList();
	}

	public void setContactList(Map<String, User> contactList) {
		hxSDKHelper.setContactList(contactList);
	}
	
	public void setFriend(List<User> userList) {
		this.userList = userList;
	}

	public List<User> getFriend() {
		return userList;
	}
	
	public List<User> getUserContant() {
		return userContant;
	}

	public void setUserContant(List<User> userContant) {
		this.userContant = userContant;
	}
	
	public LoginBackBean getLoginBackBean(){
		return loginBackBean;
	}
	
	public void setLoginBackBean(LoginBackBean loginBackBean){
		this.loginBackBean = loginBackBean;
	}
	
	public User getUser_2() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
	
	/**
	 * The login name and password are likewise read and written through hxSDKHelper, not fields of
	 * this class.
	 */
	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);;
	}
	
	public List<FriendHistoryBean> getObmember() {
		return obmember;
	}

	public void setObmember(List<FriendHistoryBean> obmember) {
		this.obmember = obmember;
	}

	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	public void logout(final EMCallBack emCallBack) {
		hxSDKHelper.logout(emCallBack);
	}
	
	/**
	 * Walks the running processes and returns the name of the first one whose pid matches, or null
	 * if none matches.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
			try {
				if (info.pid == pID) {
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}
	
	/**
	 * Sets up the global ImageLoader singleton with these choices: threads two below normal
	 * priority, one cached size per image in memory, MD5-named disk files, and the most recently
	 * requested images loaded first (LIFO). init must run before ImageLoader is used.
	 */
	public static void initImageLoader(Context context) {  
	    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)  
        .threadPriority(Thread.NORM_PRIORITY - 2)  
        .denyCacheImageMultipleSizesInMemory()  
        .discCacheFileNameGenerator(new Md5FileNameGenerator())  
        .tasksProcessingOrder(QueueProcessingType.LIFO)  
        .writeDebugLogs() // Remove for release app  
        .build();  
	    ImageLoader.getInstance().init(config);  
	}

	//获取app版本号
	public String getVersion() {
		// Reads versionName from the package manager. If the package can't be found, it returns a
		// fixed Chinese error text instead of null.
		String versionName=null;
		PackageManager pm = getPackageManager();
		PackageInfo packinfo;
		try {
			packinfo = pm.getPackageInfo(getPackageName(), 0);
			versionName = packinfo.versionName;	
	    } catch (PackageManager.NameNotFoundException e) {
	    	versionName ="版本号错误";	
			e.printStackTrace();
		}
		return versionName;
	}
}
