/*
 * Collects the app's server URLs, message codes and view position numbers in one place. Every URL
 * starts with getBDNetUrl(), which returns the youme.server system property or the built-in
 * default base when the property is unset. Fixed URLs are static final fields computed once when
 * the class is initialized. The methods build per-user or per-item URLs at each call, so a
 * property change after class load reaches only the URLs the methods build.
 */
package com.mellabex.youme.config;

public class PJ_StaticConfig {

    /**
     * This default is a compile-time constant, so it is ready before the static initializers below
     * call getBDNetUrl(), and no URL is built on a null base.
     */
    public static final String YOUME_TESTOFFCIAL_TUGGLE = "https://203.0.113.10/youme";

    /**
     * Holds the same base as the default above, but getBDNetUrl() never reads this field.
     */
    public static final String YOUME_TESTOFFCIAL_TUGGLE_TEST = "https://203.0.113.10/youme";

    /**
     * Success is the String "0" here, while PJ_WebServiceReturnValue uses the int 0, so this one
     * matches String result fields such as FriendListBean.result.
     */
    public static final String REQUEST_RESULT_SUCCESS = "0";
    public static final String SHARE_LIST = "share_list";
    /**
     * 0x103 and 0x104 are 259 and 260, which keeps them apart from the small codes further down.
     */
    public static final int GET_REGISTER_LOGIN_SUCCESS = 0x103;
    public static final int GET_REGISTER_LOGIN_FAIL = 0x104;
    /**
     * Each URL field is the base plus a path, for example the default base followed by
     * /api/account/register.
     */
    public static final String YOUME_REGISTER_URL = getBDNetUrl() + "/api/account/register";

    // 获取手机验证码
    public static final String YOUME_URL_REGISTER_GETNUMBER = getBDNetUrl() + "/api/verify/send/";
    // 忘记密码
    public static final String YOUME_URL_FORGET_PASSWORD = getBDNetUrl() + "/api/account/";
    // 填写手机验证码
    public static final String YOUME_URL_REGISTER_VERIFYNUMBER = getBDNetUrl() + "/api/verify/valid";
    // 登陆
    public static final String YOUME_URL_LOGIN = getBDNetUrl() + "/api/account/login";
    /**
     * Several fields share one string: YOUME_URL_GET_FRIENDS equals YOUME_URL_SEARCH_FRIEND, and
     * the three invite URLs are identical. These constants alone therefore do not tell those
     * requests apart.
     */
    public static final String YOUME_URL_LOGIN_TWO = getBDNetUrl() + "/api/account/login2";
    // 获取好友列表
    public static final String YOUME_URL_GET_FRIENDS = getBDNetUrl() + "/api/friends/";
    // 获取用户协议
    public static final String YOUME_URL_USER_AGREEMENT = getBDNetUrl() + "/user_agreement.html";
    // 搜索好友
    public static final String YOUME_URL_SEARCH_FRIEND = getBDNetUrl() + "/api/friends/";
    // 添加好友
    public static final String YOUME_URL_ADD_FRIEND = getBDNetUrl() + "/api/friends/invite/";
    // 获得好友列表
    public static final String YOUME_URL_TOADD_FRIEND = getBDNetUrl() + "/api/friends/invite/";
    // 好友通过（拒绝）申请
    public static final String YOUME_URL_AGREED_TOADD = getBDNetUrl() + "/api/friends/invite/";

    // 获取心理测试列表
    public static final String YOUME_URL_PSY_TESTING = getBDNetUrl() + "/api/survey/paper/list/";
    // 获取单个问卷详情
    public static final String YOUME_URL_PSY_TESTING_DETAIL = getBDNetUrl() + "/api/survey/paper/init/";
    // 上传心理测试结果
    public static final String YOUME_URL_PSY_UPLOAD_RESULT = getBDNetUrl() + "/api/survey/paper/";
    // 获取问卷的历史记录结果
    public static final String YOUME_URL_PSY_OBTAIN_RESULT = getBDNetUrl() + "/api/survey/paper/result/";
    // 上传心情
    public static final String YOUME_URL_UPDATE_FEEL = getBDNetUrl() + "/api/account/updatefeel";
    // 获取问卷结果HTML(传入结果id即可)
    public static final String YOUME_URL_PAPER_HTML_RESULT = getBDNetUrl() + "/api/survey/paper/resultHtml/";
    // 获取动态表情
    public static final String YOUME_URL_EXPRESSION_STORE = getBDNetUrl() + "/api/emoji/animated/list";
    // 分享发布
    public static final String YOUME_URL_SHARE_ENTRY = getBDNetUrl() + "/api/sns/publish";
    // 修改用户资料
    public static final String YOUME_URL_MODIFIED_DATA = getBDNetUrl() + "/api/account/";

    /**
     * 联系人tab  
     */
    // 清空增加请求
    public static final String YOUME_URL_TOADD_CLEAR(String uid)
    {
        // For uid "42" this returns the base followed by /api/friends/invite/42/clear. The uid is
        // concatenated as it is, so a null uid becomes the text null.
        return getBDNetUrl() + "/api/friends/invite/"+uid+"/clear";
    }
    // 获取自己的 分享列表
    public static final String YOUME_URL_SHARE(String uid)
    {
        return getBDNetUrl() + "/api/sns/"+uid+"/list";
    }
    
    //get点赞列表
    public static final String YOUME_URL_SHARE_PRIASE(String snsid)
    {
        return getBDNetUrl() + "/api/sns/"+snsid+"/priase";
    }
    // 获取发表评论 评论列表
    public static final String YOUME_URL_SHARE_COMMENT(String snsid) {
        return getBDNetUrl() + "/api/sns/" + snsid + "/comment/list";
    }
    
    /**
     * Builds the same URL as YOUME_URL_CONTACTS_TAB for the same uid.
     */
    public static final String YOUME_URL_SHARE_GROUPS(String uid) {
        return getBDNetUrl() + "/api/friends/" + uid + "/groups";
    }
    // 发表评论
    public static final String YOUME_URL_SHARE_SENDCOMMENT(String commentModelid) {
        return getBDNetUrl() + "/api/sns/" + commentModelid + "/comment";
    }
    // 修改登录密码
    public static final String YOUME_URL_ACCOUNT_SETTINGS(String uid) {
        return getBDNetUrl() + "/api/account/" + uid
                + "/changePassword";
    }
    // 删除好友
    public static final String YOUME_URL_DELETE_FRIENDS(String uid,
            String frienduid) {
        // The uid comes first, then the friend: uid "7" with frienduid "9" gives the base followed
        // by /api/friends/7/9.
        return getBDNetUrl() + "/api/friends/" + uid + "/"
                + frienduid;
    }
    // 联系人左上角tab
    public static final String YOUME_URL_CONTACTS_TAB(String uid) {
        return getBDNetUrl() + "/api/friends/" + uid + "/groups";
    }
    // 联系人左上角tab 删除
    public static final String YOUME_URL_CONTACTS_TAB_DELETE(String groupId,
            String uid) {
        // The argument order is group then uid, the reverse of the user-first path in
        // YOUME_URL_DELETE_FRIENDS.
        return getBDNetUrl() + "/api/friends/group/" + groupId + "/"
                + uid;
    }
    // 联系人左上角 更新
    public static final String YOUME_URL_CONTACTS_TAB_UPDATE(String groupId)
            {
        return getBDNetUrl() + "/api/friends/group/" + groupId + "/update";
    }
    
    //添加分组成员人数
    public static final String YOUME_URL_CONTACTS_TAB_ADDFRIENDS(String groupId)
    {
        return getBDNetUrl() + "/api/friends/group/" + groupId + "/addFriendsToGroup";
    }
    // 联系人左上角 删除   
    public static final String YOUME_URL_TAB_DELETE(String groupId)
            {
        // Returns the bare group path. While the base is unchanged since class load, this equals
        // YOUME_URL_CONTACTS_TAB_NEW followed by / and the groupId.
        return getBDNetUrl() + "/api/friends/group/" + groupId ;
    }
    
    // 获取分组成员的集合 
    public static final String YOUME_URL_CONTACTS_TAB_GROUPMEMBERS()
            {
        // Takes no argument, so every group gets the same list URL.
        return getBDNetUrl() + "/api/friends/list" ;
    }
    // 联系人左上角tab 新建
    // 联系人左上角tab 编辑
    public static final String YOUME_URL_CONTACTS_TAB_NEW = getBDNetUrl()
            + "/api/friends/group";

    public static String getBDNetUrl() {
        // Reads the property at each call. Set youme.server before this class is first used if the
        // field URLs should pick it up.
        return System.getProperty("youme.server", YOUME_TESTOFFCIAL_TUGGLE);
    }

    public static final int HTTP_STATUS_OK = 200;
    // 判断Fragment顺序表示字段
    public static int CURRENT_POTION0 = 0;
    /**
     * These position fields are not final, so any code can reassign them and every reader of the
     * class sees the change.
     */
    public static int CURRENT_POTION1 = 1;
    public static int CURRENT_POTION2 = 2;
    public static int CURRENT_POTION3 = 3;
    public static int CURRENT_POTION_ADDCONTACTS = 4;
    public static int CURRENT_POTION_TOADDCONTACTS = 5;
    /**
     * REQUEST_BACK, HTTP_INIT_ERROR, CHEECK_ITEM and CHATTYPE_SINGLE all equal 1, so each value
     * only has meaning within its own group of codes.
     */
    public static final int REQUEST_BACK = 1;
    // 初始化异常
    public static final int HTTP_INIT_ERROR = 1;
    // 请求异常
    public static final int HTTP_REQUEST_ERROR = 2;
    // 解析异常
    public static final int HTTP_PARSERESPONCE_ERROR = 3;
    public static final int CHEECK_ITEM = 1;
    // 普通聊天
    public static final int CHATTYPE_SINGLE = 1;
    // 群聊
    public static final int CHATTYPE_GROUP = 2;
}
