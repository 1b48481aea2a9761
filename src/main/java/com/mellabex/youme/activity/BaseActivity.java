/*
 * Base class for the app's screens. It tells the Easemob chat manager when a screen resumes and
 * reports resume and pause to Umeng analytics. notifyNewMessage builds a notification ticker from
 * a message digest and the sender's display name, looked up first in the application's
 * friend-history list and then in its friend list. Tapping the notification opens MainActivity.
 * back(View) lets a layout's onClick close the screen.
 */
package com.mellabex.youme.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;
import com.mellabex.youme.PJ_Application;
import com.mellabex.youme.beans.FriendHistoryBean;
import com.mellabex.youme.beans.User;
import com.mellabex.youme.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BaseActivity extends FragmentActivity{

	protected NotificationManager notificationManager;
	/**
	 * Serves as both the notification id and the PendingIntent request code, so each new
	 * notification takes the place of the previous one.
	 */
	private static final int notifiId = 11;

	protected void onCreate(Bundle arg0) {
		
		super.onCreate(arg0);
		// Ready before a subclass's own onCreate code runs, provided the subclass calls super
		// first.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	
	}
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().activityResumed();
		//友盟统计
		MobclickAgent.onResume(this); 
	
	}
   protected void onPause() {
	      super.onPause();
        //友盟统计
	    MobclickAgent.onPause(this);
		}
	protected void notifyNewMessage(EMMessage message) {
		//程序在前台运行时，进入通知栏
		if (EasyUtils.isAppRunningForeground(this)) {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this).setSmallIcon(getApplicationInfo().icon)
					.setWhen(System.currentTimeMillis()).setAutoCancel(true);
			String ticker = CommonUtils.getMessageDigest(message, this);
			if(message.getType() == EMMessage.Type.TXT){
				// In text messages, any two or three characters in square brackets are replaced
				// with the emoji placeholder, so "hi[ab]" becomes "hi[表情]".
				ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
			}
			if (message.getType() == EMMessage.Type.IMAGE ) {
				ticker = "[图片]";
			}
			if (message.getType() == EMMessage.Type.LOCATION) {
				ticker = "[位置]";
			}
			String  nicknas="";

			   // First looks in the friend-history list. The loop does not break, so if several
			   // entries match, the last one sets the name.
			   List<FriendHistoryBean> listUserTemp= PJ_Application.getInstance().getObmember();
			 if(listUserTemp != null){
			for (FriendHistoryBean  user : listUserTemp) {
				  
				if(user.getUid().equals(message.getFrom())){
					nicknas = user.getName();
				}
			}
			}
			// Falls back to the friend list only when the history list gave no name. Here the
			// first match ends the search.
			if(nicknas.equals("")){
				   List<User> listUser = PJ_Application.getInstance().getFriend(); 
					nicknas ="";
					if (listUser != null) {
					for (User user1 : listUser) { 
						if(user1.getUid().equals(message.getFrom())){
							nicknas=user1.getUsername();
							break;
						}
					}
					}
				
			}
			
			// If neither list matches, the name is empty and an image ticker reads ": [图片]".
			mBuilder.setTicker(nicknas + ": " + ticker);
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_ONE_SHOT lets this pending intent be used only once.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, notifiId,
					intent, PendingIntent.FLAG_ONE_SHOT);
			mBuilder.setContentIntent(pendingIntent);
			Notification notification = mBuilder.getNotification();
			notificationManager.notify(notifiId, notification);
			notificationManager.cancel(notifiId);
		}
	}

	public void back(View v){
		finish();
	}

	}
