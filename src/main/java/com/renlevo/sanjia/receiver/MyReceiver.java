/*
 * Receives JPush broadcasts and branches on the intent action. Registration, unregistration,
 * notification-received and rich-push callbacks are only logged. A custom message starts
 * CustomPushService with the message text, plus linkUrl and imgUrl when the JSON extras contain
 * them. An opened notification starts CustomScaleAnimation, passing linkUrl as jpush_url when the
 * extras contain it.
 */
package com.renlevo.sanjia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;

import tv.raldalia.m.CustomScaleAnimation;
import tv.raldalia.m.service.CustomPushService;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "StrWeb";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.i(TAG, "接收Registration Id : " + regId);
			System.out.println("regID:" + regId);
			
		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.i(TAG, "接收UnRegistration Id : " + regId);
			System.out.println("接收UnRegistration Id :" + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.i(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			System.out.println("接收到推送下来的自定义消息:"+bundle.getString(JPushInterface.EXTRA_MESSAGE));
			String pushText = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			// 启动自定义服务来显示内容
			Intent serviceIntent = new Intent(context, CustomPushService.class);
			serviceIntent.putExtra("jpush_pushText", pushText);
			serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// If the extras JSON cannot be parsed, the JSONException is printed and the service
			// still starts with only the text; for example {"linkUrl":"u"} adds jpush_linkUrl "u"
			// and no image.
			try {
				JSONObject object = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
				if (object.has("linkUrl")) {
					String linkUrl = object.getString("linkUrl");
					serviceIntent.putExtra("jpush_linkUrl", linkUrl);
				}
				if (object.has("imgUrl")) {
					String imgUrl = object.getString("imgUrl");
					serviceIntent.putExtra("jpush_imgUrl", imgUrl);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			context.startService(serviceIntent);
		}  else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.i(TAG, "接收到推送下来的通知");
			
			// Bundle.getInt returns 0 when the ID extra is absent.
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.i(TAG, "接收到推送下来的通知的ID: " + notifactionId);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.i(TAG, "用户点击打开了通知");
			// 根据推送下来的URL，打开自定义的跳转界面
			Intent activityIntent = new Intent(context, CustomScaleAnimation.class);
			// A parse failure leaves jpush_url unset, but the activity still opens.
			try {
				JSONObject object = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
				if (object.has("linkUrl")) {
					String url = object.getString("linkUrl");
					activityIntent.putExtra("jpush_url", url);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// NEW_TASK is required to start an activity from a receiver's non-Activity context,
			// and CLEAR_TOP closes any activities above an existing CustomScaleAnimation in that
			// task.
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(activityIntent);
			
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.i(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			
		} else {
			// Any other action, including ones this receiver is not registered for, is only
			// logged.
			Log.i(TAG, "Unhandled intent - " + intent.getAction());
		}
	}
}
