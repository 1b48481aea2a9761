/*
 * Turns server JSON replies into beans and status values, and shows a toast for login result
 * codes. The two static methods only read the "result" field; the instance methods build
 * FriendBean or ToAddContactBean objects from a "json" or "data" field. Every parser catches
 * JSONException, prints the stack trace and returns false or null instead of throwing. The
 * instance methods store what they build in fields, so each call replaces what the previous call
 * left there.
 */
package com.mellabex.youme.parsejson;

import android.content.Context;

import com.mellabex.youme.R;
import com.mellabex.youme.beans.FriendBean;
import com.mellabex.youme.beans.LoginBackBean;
import com.mellabex.youme.beans.ToAddContactBean;
import com.mellabex.youme.utils.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJsonUtil {

	/**
	 * Returns true only when "result" is the string "0". Unparseable input or a missing "result"
	 * key gives false.
	 */
	public static boolean ParseFriendStatue(String jsonstr) {
		boolean temp = false;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonstr);
			String result = jsonObject.getString("result");
			if (result != null && "0".equals(result))
				temp = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return temp;
	}
	
	private LoginBackBean loginBackBean;
	
	/**
	 * Returns the raw "result" value, or null when the text is not valid JSON or has no "result"
	 * key.
	 */
	public static String ParseStatueCode(String jsonstr){
		String result  = null;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonstr);
			result = jsonObject.getString("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Holds the list from the latest ParseFriend call; each call creates a new list and returns
	 * this same object.
	 */
	private ArrayList<FriendBean> listFriend;

	/**
	 * Shared by ParseFriend and ParseSearchFriend and reassigned for every bean they build.
	 */
	private FriendBean friendbean;

	/**
	 * Builds one FriendBean per element of the "json" array, in array order. Two objects in that
	 * array give a list of two beans; an empty array gives an empty list. Missing keys become
	 * empty strings through optString. Any JSONException at the top level makes the method return
	 * null.
	 */
	public ArrayList<FriendBean> ParseFriend(String jsonstr) {
		try {
			JSONObject jsonAll = new JSONObject(jsonstr);
			// 缺少 "inviting" 时按解析失败处理
			jsonAll.getJSONArray("inviting");
			JSONArray jsonFriendArray = jsonAll.getJSONArray("json");
			listFriend = new ArrayList<FriendBean>();
			for (int i = 0; i < jsonFriendArray.length(); i++) {
				friendbean = new FriendBean();
				JSONObject jsonFriend = jsonFriendArray.optJSONObject(i);
				friendbean.setUid(jsonFriend.optString("uid"));
				friendbean.setAccount(jsonFriend.optString("account"));
				friendbean.setType(jsonFriend.optString("type"));
				friendbean.setTypeName(jsonFriend.optString("typeName"));
				friendbean.setId(jsonFriend.optString("id"));
				friendbean.setNickName(jsonFriend.optString("nickName"));
				friendbean.setSex(jsonFriend.optString("sex"));
				friendbean.setArea(jsonFriend.optString("area"));
				friendbean.setRemark(jsonFriend.optString("remark"));
				friendbean.setPhotoUri(jsonFriend.optString("photoUri"));
				friendbean.setFeel(jsonFriend.optString("feel"));
				friendbean.setRemarkName(jsonFriend.optString("remarkName"));
				listFriend.add(friendbean);
			}
			return listFriend;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reads the single "data" object into a FriendBean. The sex code is replaced by display text
	 * from string resources, so context must not be null. Unlike ParseFriend, this method never
	 * sets remarkName.
	 */
	public FriendBean ParseSearchFriend(String jsonstr,Context context){
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonstr);
			JSONObject jsonFriend = jsonObject.getJSONObject("data");
			friendbean = new FriendBean();
			friendbean.setUid(jsonFriend.optString("uid"));
			friendbean.setAccount(jsonFriend.optString("account"));
			friendbean.setType(jsonFriend.optString("type"));
			friendbean.setTypeName(jsonFriend.optString("typeName"));
			friendbean.setId(jsonFriend.optString("id"));
			friendbean.setNickName(jsonFriend.optString("nickName"));
			String sexTemp = jsonFriend.optString("sex");
			String sexMan = context.getResources().getString(R.string.pj_sex_man_t);
			String sexWoman =  context.getResources().getString(R.string.pj_sex_woman_t);
			String sexDefault = context.getResources().getString(R.string.pj_sex_default_t);
			
			// Code "1" maps to the male label and "2" to the female label. Any other value maps to
			// the default label, and so does a missing key, because optString then gives "".
			if(sexTemp.equals("1")){
				friendbean.setSex(sexMan);
			}else if(sexTemp.equals("2")){
				friendbean.setSex(sexWoman);
			}else{
				friendbean.setSex(sexDefault);
			}
			friendbean.setArea(jsonFriend.optString("area"));
			friendbean.setRemark(jsonFriend.optString("remark"));
			friendbean.setPhotoUri(jsonFriend.optString("photoUri"));
			friendbean.setFeel(jsonFriend.optString("feel"));
			return friendbean;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Holds the list from the latest ParseToAddContact call. If parsing fails partway, it keeps
	 * the beans added so far, even though the method returns null.
	 */
	private List<ToAddContactBean> toAddContactBeans;
	
	/**
	 * Builds one ToAddContactBean per element of the "data" array. Every field is read with
	 * getString, so one missing key in any element aborts the whole parse and returns null, rather
	 * than leaving that field empty.
	 */
	public List<ToAddContactBean> ParseToAddContact(String jsonstr,Context context){
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			JSONArray jsonToAddContacts = jsonObject.getJSONArray("data");
			toAddContactBeans = new ArrayList<ToAddContactBean>();
			for (int i = 0; i < jsonToAddContacts.length(); i++) {
				JSONObject jsonToAddContact = jsonToAddContacts.getJSONObject(i);
				ToAddContactBean toAddContactBean = new ToAddContactBean();
				toAddContactBean.setUid(jsonToAddContact.getString("uid"));
				toAddContactBean.setAccount(jsonToAddContact.getString("account"));
				toAddContactBean.setType(jsonToAddContact.getString("type"));
				toAddContactBean.setTypeName(jsonToAddContact.getString("typeName"));
				toAddContactBean.setId(jsonToAddContact.getString("id"));
				toAddContactBean.setNickName(jsonToAddContact.getString("nickName"));
				toAddContactBean.setSex(jsonToAddContact.getString("sex"));
				toAddContactBean.setArea(jsonToAddContact.getString("area"));
				toAddContactBean.setRemark(jsonToAddContact.getString("remark"));
				toAddContactBean.setInviteId(jsonToAddContact.getString("inviteId"));
				toAddContactBean.setFromAccountId(jsonToAddContact.getString("fromAccountId"));
				toAddContactBean.setToAccountId(jsonToAddContact.getString("toAccountId"));
				toAddContactBean.setInviteStatus(jsonToAddContact.getString("inviteStatus"));
				toAddContactBean.setPhotoUri(jsonToAddContact.getString("photoUri"));
				toAddContactBeans.add(toAddContactBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return toAddContactBeans;
	}
	
	
	/**
	 * Shows one toast chosen by comparing result against fixed codes in order. Any code not
	 * listed, including null, falls through to the generic wrong-credentials message.
	 */
	public static void BackResponse(Context context, String result){
	    if ("3".equals(result)) {
		MyToast.ShowToast(context, "请求超时");
	    } else if ("99".equals(result)) {
		MyToast.ShowToast(context, "服务器异常");
	    } else if ("101".equals(result)) {
		MyToast.ShowToast(context, "用户名不存在");
	    } else if ("102".equals(result)) {
		MyToast.ShowToast(context, "用户名或密码输入错误");
	    } else if ("99".equals(result)) {
		MyToast.ShowToast(context, "服务器异常");
	    } else {
		MyToast.ShowToast(context, "用户名或者密码错误，请重新输入");
	    }
	} 
}
