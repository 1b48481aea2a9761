/*
 * Sends GET, POST and DELETE requests to URLs built by PJ_StaticConfig, each static method
 * starting its own thread with a new DefaultHttpClient. Every request carries the headers key and
 * aid, taken from the LoginBackBean. On status 200 the UTF-8 body is either parsed by GsonUtil
 * into a ResultObj whose data goes to HttpCallback.success, or, for the two praise calls, passed
 * raw. Any exception leads to error(1, null), and any other status produces no callback at all.
 * Callbacks run on the worker thread.
 */
package com.mellabex.youme.network.http;

import android.content.Context;

import com.mellabex.utils.GsonUtil;
import com.mellabex.utils.ResultObj;
import com.mellabex.youme.beans.LoginBackBean;
import com.mellabex.youme.config.PJ_StaticConfig;
import com.mellabex.youme.handler.HttpCallback;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PJ_ShareHttp {
	/**
	 * Lazily created by getInstsance; the static request methods never use it.
	 */
	static PJ_ShareHttp pj_ShareHttp;
  Context context;
  static CookieStore cookie;
	public PJ_ShareHttp(Context context) {
		super();
		this.context = context;
	}
	/**
	 * Returns the one cached instance; the Context given on the first call is kept and later
	 * arguments are ignored.
	 */
	public static PJ_ShareHttp getInstsance(Context context){
		
		if(pj_ShareHttp==null){
			pj_ShareHttp=new PJ_ShareHttp(context);
		}
		return pj_ShareHttp;
		
	}
	/**
	 * 获取Shar列表
	 * **/
	public static <T> void getShareHttpGet(final LoginBackBean loginBackBean,
			final HttpCallback callback, final Class<T> t,Context context){
		
		// A plain Thread per call rather than HttpUtil's pool, so concurrent calls here are not
		// capped at five.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					DefaultHttpClient httpCient = new DefaultHttpClient();
					// The uid serves both to build the URL and as the aid header.
					HttpGet httpGet = new HttpGet(PJ_StaticConfig.YOUME_URL_SHARE(loginBackBean.getUid()));
					httpGet.addHeader("key", loginBackBean.getKey());
					httpGet.addHeader("aid", loginBackBean.getUid());
					HttpResponse response = httpCient.execute(httpGet);
					int code=response.getStatusLine().getStatusCode();
					if(code==200){
						String result=EntityUtils.toString(response.getEntity(),"UTF-8");
						// t is the target type for parsing. An exception from parsing, or one
						// thrown by callback.success itself, lands in the catch below, so error(1,
						// null) can follow a success call.
						ResultObj vObj=GsonUtil.getResultFromHttp(result, t);
						callback.success(200, vObj.getData());
					} 
				} catch (Exception e) {
					e.printStackTrace();
					// Every failure reports the same code 1 and a null message, whatever the
					// exception was.
					callback.error(1, null);
				}
				
			}
		}).start();
	}
	
	
	
	/**
	 * 获取说说列表之 多参数
	 * */
	public static <T> void getMoreShareHttpGet(final LoginBackBean loginBackBean,
			final HttpCallback callback, final Class<T> t,final Map<String , String> params){
		// Same path as getShareHttpGet, except that the URL gains a query string built from
		// params.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
				DefaultHttpClient httpCient = new DefaultHttpClient();
				String url = PJ_StaticConfig.YOUME_URL_SHARE(loginBackBean.getUid());
				// Builds url?k1=v1&k2=v2&. Keys are appended as given, and entries follow the
				// map's own iteration order.
				StringBuilder sb = new StringBuilder();
				sb.append(url);
				sb.append("?");
				for(Map.Entry<String,String> entry: params.entrySet()){
					sb.append(entry.getKey());
					sb.append("=");
					// Values are URL-encoded as UTF-8, so a space becomes +. A null value makes
					// encode throw, which ends in error(1, null).
					sb.append(URLEncoder.encode(entry.getValue(), "utf-8"));
					sb.append("&");
				}
				// Drops the last character. With params {page=2} the URL ends ?page=2& and becomes
				// ?page=2. With an empty map it removes the ? itself, leaving the bare URL.
				sb.deleteCharAt(sb.length() - 1);
				HttpGet httpGet = new HttpGet(sb.toString());
				httpGet.addHeader("key", loginBackBean.getKey());
				httpGet.addHeader("aid", loginBackBean.getUid());
				HttpResponse response = httpCient.execute(httpGet);
				if(response.getStatusLine().getStatusCode()==200){
					String result=EntityUtils.toString(response.getEntity(),"UTF-8");
					ResultObj vObj=GsonUtil.getResultFromHttp(result, t);
					callback.success(200, vObj.getData());
				}	
				} catch (Exception e) {
					e.printStackTrace();
					callback.error(1, null);
				}
			}
		}).start();
		
	}	
	
	/**
	 * 取消点赞
	 * */
	public static <T> void setShareHttpDeletePriase(final LoginBackBean loginBackBean,
			final HttpCallback callback, Context context,final String id){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					DefaultHttpClient httpCient = new DefaultHttpClient();
					// id picks the URL. success gets the raw body String here, with no GsonUtil
					// parsing.
					HttpDelete httpDelete = new HttpDelete(PJ_StaticConfig.YOUME_URL_SHARE_PRIASE(id));
					httpDelete.addHeader("key", loginBackBean.getKey());
					httpDelete.addHeader("aid", loginBackBean.getUid());
					HttpResponse response = httpCient.execute(httpDelete);
					int code=response.getStatusLine().getStatusCode();
					if(code==200){
						String result=EntityUtils.toString(response.getEntity(),"UTF-8");
						callback.success(200, result);
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.error(1, null);
				}
			}
		}).start();
	}
	
	/**
	 * 点赞
	 * */
	public static <T> void setShareHttpPostPriase(final LoginBackBean loginBackBean,
			final HttpCallback callback, Context context,final String id){

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					DefaultHttpClient httpCient = new DefaultHttpClient();
					// Same URL as in setShareHttpDeletePriase; only the HTTP method differs, and
					// no request body is sent.
					HttpPost httpPost = new HttpPost(PJ_StaticConfig.YOUME_URL_SHARE_PRIASE(id));
					httpPost.addHeader("key", loginBackBean.getKey());
					httpPost.addHeader("aid", loginBackBean.getUid());
					HttpResponse response = httpCient.execute(httpPost);
					int code=response.getStatusLine().getStatusCode();
					if(code==200){
						String result=EntityUtils.toString(response.getEntity(),"UTF-8");
						callback.success(200, result);
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.error(1, null);
				}
				
			}
		}).start();
	}
	
	
	
	/**
	 * 获取评论列表
	 * **/
	public static <T> void getShareHttpCommentGet(final LoginBackBean loginBackBean,
			final HttpCallback callback, final Class<T> t,Context context,final String id){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					DefaultHttpClient httpCient = new DefaultHttpClient();
					// The URL is built from id rather than from the uid, unlike getShareHttpGet.
					HttpGet httpGet = new HttpGet(PJ_StaticConfig.YOUME_URL_SHARE_COMMENT(id));
					httpGet.addHeader("key", loginBackBean.getKey());
					httpGet.addHeader("aid", loginBackBean.getUid());
					HttpResponse response = httpCient.execute(httpGet);
					int code=response.getStatusLine().getStatusCode();
					if(code==200){
						String result=EntityUtils.toString(response.getEntity(),"UTF-8");
						ResultObj vObj=GsonUtil.getResultFromHttp(result, t);
						callback.success(200, vObj.getData());
					} 
				} catch (Exception e) {
					e.printStackTrace();
					callback.error(1, null);
				}
				
			}
		}).start();
		
		
	}
	
	
	/**
	 * 发表评论
	 * **/
	public static <T> void setShareHttpPostSendComments(final LoginBackBean loginBackBean,
			final HttpCallback callback,final Class<T> t,Context context,final String id,final String content){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					DefaultHttpClient httpCient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(PJ_StaticConfig.YOUME_URL_SHARE_SENDCOMMENT(id));
					httpPost.addHeader("key", loginBackBean.getKey());
					httpPost.addHeader("aid", loginBackBean.getUid());
					// Form fields: criticsId is the uid, snsId repeats the id already in the URL,
					// and content is the caller's text. All three are sent as a UTF-8 URL-encoded
					// form body.
					List<NameValuePair> parse = new ArrayList<NameValuePair>();
					parse.add(new BasicNameValuePair("criticsId",loginBackBean.getUid()));
					parse.add(new BasicNameValuePair("snsId",id));
					parse.add(new BasicNameValuePair("content",content));
					httpPost.setEntity(new UrlEncodedFormEntity(parse,"UTF-8"));
					HttpResponse response = httpCient.execute(httpPost);
					int code=response.getStatusLine().getStatusCode();
					if(code==200){
						String result=EntityUtils.toString(response.getEntity(),"UTF-8");
						ResultObj vObj=GsonUtil.getResultFromHttp(result, t);
						callback.success(200, vObj.getData());
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.error(1, null);
				}
			}
		}).start();
		
	}	
	
	
	/**
	 * 自动加入圈 && 所有圈
	 * **/
	public static <T> void getShareGroupsHttpGet(final LoginBackBean loginBackBean,
			final HttpCallback callback, final Class<T> t,Context context){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					DefaultHttpClient httpCient = new DefaultHttpClient();
					// URL built from the uid as in getShareHttpGet; only the endpoint differs.
					HttpGet httpGet = new HttpGet(PJ_StaticConfig.YOUME_URL_SHARE_GROUPS(loginBackBean.getUid()));
					httpGet.addHeader("key", loginBackBean.getKey());
					httpGet.addHeader("aid", loginBackBean.getUid());
					HttpResponse response = httpCient.execute(httpGet);
					int code=response.getStatusLine().getStatusCode();
					if(code==200){
						String result=EntityUtils.toString(response.getEntity(),"UTF-8");
						
						ResultObj vObj=GsonUtil.getResultFromHttp(result, t);
						callback.success(200, vObj.getData());
					} 
				} catch (Exception e) {
					e.printStackTrace();
					callback.error(1, null);
				}
				
			}
		}).start();
	}
	
	/**
	 * 发布分享
	 * **/
	public static <T> void setShareHttpPost(final LoginBackBean loginBackBean,
			final HttpCallback callback, final Class<T> t, Context context,final List<NameValuePair> parse){
		new Thread(new Runnable() {
			
			
			@Override
			public void run() {
				
				try {
					DefaultHttpClient httpCient = new DefaultHttpClient();
					// A fixed URL with no id: everything the server receives comes from the
					// caller-built parse list, sent as a UTF-8 form body.
					HttpPost httpPost = new HttpPost(PJ_StaticConfig.YOUME_URL_SHARE_ENTRY);
					httpPost.addHeader("key", loginBackBean.getKey());
					httpPost.addHeader("aid", loginBackBean.getUid());
					httpPost.setEntity(new UrlEncodedFormEntity(parse,"UTF-8"));
					HttpResponse response = httpCient.execute(httpPost);
					int code=response.getStatusLine().getStatusCode();
					if(code==200){
						String result=EntityUtils.toString(response.getEntity(),"UTF-8");
						ResultObj vObj=GsonUtil.getResultFromHttp(result, t);
						callback.success(200, vObj.getData());
					} 
				} catch (Exception e) {
					e.printStackTrace();
					callback.error(1, null);
				}
				
			}
		}).start();
	}
	
	
	
	
	
}
