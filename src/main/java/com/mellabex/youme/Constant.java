/*
 * Holds app-wide string keys: identifiers for special contact-list rows, a message attribute name,
 * an account-removed flag, the expression folder names and the WeChat app id that PJ_Application
 * registers at startup.
 */
package com.mellabex.youme;

public class Constant {
     
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";  //邀请好友列表
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String ACCOUNT_REMOVED = "account_removed";  
    public static final String GROUP_USERNAME = "item_groups";
    public static final String TOADD_FRIENDS_USERNAME = "item_toadd_friends";
    public static final String FRIENDS_TAB_USERNAME = "item_friends_tab";
    public static final String ADD_FRIEND_USERNAME="item_add_friend"; //添加好友
    public static final String EXPRESSION_ZIP_DIR = "zip";  
    public static final String EXPRESSION_UNZIP_DIP = "unzip"; 
	/**
	 * PJ_Application's getFinalBitmap uses this as the folder under the SD card path for its disk
	 * cache.
	 */
	public static final String EXPRESSION_ROOT_DIR = "pjkj";
	
	
	/**
	 *微信id
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    
    
}
