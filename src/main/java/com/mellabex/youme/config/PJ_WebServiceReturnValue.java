/*
 * Lists the int result codes the web service returns, each with a short meaning. They are plain
 * ints, the same type as the int result fields in beans such as ExpressionContent and
 * PLSurveyDetailRoot. PJ_StaticConfig.REQUEST_RESULT_SUCCESS holds success in String form instead.
 */
package com.mellabex.youme.config;

/**
 * The codes are not in numeric order, and several are written in hex. 51 sits among the 10x codes,
 * and 0x68 to 0x6b are 104 to 107. 0xbf and 0xc0 are 191 and 192, and 0x105 to 0x10b are 261 to
 * 267, with 0x109 listed after 0x10a. No two names share a value, so a switch over these constants
 * has no duplicate case labels.
 */
public class PJ_WebServiceReturnValue {

    /** 0-正常 **/
    public static final int WS_RESULT_SUCCESS = 0;
    /** 参数异常 **/
    public static final int WS_RESULT_PARAMETER_MISMATCH = 1;
    /** 未经授权 **/
    public static final int WS_RESULT_NO_AUTHORIZATION = 2;
    /** 网络请求超时 **/
    public static final int WS_RESULT_TIME_OUT = 3;
    /** 上传失败 **/
    public static final int WS_RESULT_UPLOAD_FAIL = 4;
    /** Token不匹配 **/
    public static final int WS_RESULT_ACCESS_TOKEN_MISMATCH = 5;
    /** Token失效 **/
    public static final int WS_RESULT_INVALID_ACCESS_TOKEN = 6;
    /** 重复提交 **/
    public static final int WS_RESULT_DUPLICATE_SUBMIT = 9;
    /** 账号为空 **/
    public static final int WS_RESULT_NULL_ACCOUNT_PWD = 10;
    /** sql异常 **/
    public static final int WS_RESULT_SQL_EXCEPTION = 98;
    /** 系统异常 **/
    public static final int WS_RESULT_RUNTIME_EXCEPTION = 99;
    /** 账号未被注册 **/
    public static final int WS_RESULT_NO_ACCOUNT = 101;
    /** 密码错误 **/
    public static final int WS_RESULT_INVALID_PASSWORD = 102;
    /** 该账号不能登陆此平台 **/
    public static final int WS_RESULT_LOGIN_DENY = 103;
    /** 手机号码不是一个合格的手机号码 **/
    public static final int WS_RESULT_NOT_AMOBILE_NO = 51;
    /** 获取验证码失败 **/
    public static final int WS_RESULT_GET_VERIFY_CODE_ = 0x68;
    /** 发送错误的验证码 **/
    public static final int WS_RESULT_WRONG_VERIFY_CODE = 0x69;
    /** 未注册的手机号 **/
    public static final int WS_RESULT_PHONE_NOT_REGISTERED = 0x6a;
    /** 已注册的手机号 **/
    public static final int WS_RESULT_PHONE_REGISTERED = 0x6b;
    /** 环信注册失败 **/
    public static final int WS_RESULT_EASEMOB_REGISTER_FAIL = 0xbf;
    /** 环信修改密码失败 **/
    public static final int WS_RESULT_EASEMOB_UPDATE_FAIL = 0xc0;
    /** 重复邀请 **/
    public static final int WS_RESULT_DUPLICATE_INVITE = 0x105;
    /** 不能邀请 **/
    public static final int WS_RESULT_CANT_INVITE = 0x106;
    /** 不能邀请自己 **/
    public static final int WS_RESULT_CANT_INVITE_SELF = 0x107;
    /** 重复分组好友 **/
    public static final int WS_RESULT_DUPLICATE_FRIENDS = 0x10a;
    /** 该组中重复分组好友 **/
    public static final int WS_RESULT_DUPLICATE_FRIENDS_INGROUP = 0x109;
    // 已经点过赞了
    public static final int WS_RESULT_DUPLICATE_SNS_PRIASE = 0x108;
    // 支付失败
    public static final int WS_RESULT_PAY_FAIL = 0x10b;
}
