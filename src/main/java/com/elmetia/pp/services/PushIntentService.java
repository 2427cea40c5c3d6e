/*
 * Handles push SDK callbacks. It saves the client id and acknowledges each transmitted message
 * with a feedback call before reading its payload. Payloads starting with "{" become broadcasts.
 * Set-tag and feedback command results are turned into log lines. The notification, online-state
 * and pid callbacks only log.
 */
package com.elmetia.pp.services;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elmetia.pp.prefs.PrefsProvider;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;

import lib.log.util.LogUtils;

/**
 * Receives callbacks from the push SDK. It keeps the client id and forwards each JSON payload
 * ({"action", "url", "msg", "type"}) to the open pages as a normal_action broadcast.
 */
public class PushIntentService extends GTIntentService {

	/**
	 * Static, so it is shared across service instances and counts from zero again only when the
	 * process restarts.
	 */
	private static int receivedCount = 0;

	@Override
	public void onReceiveServicePid(Context context, int pid) {
		LogUtils.info("PushIntentService", "onReceiveServicePid -> " + pid);
	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		LogUtils.debug("PushIntentService", "onReceiveClientId -> " + "clientid = "	+ clientid);
		// Overwrites any previously stored id under "ClientID".
		PrefsProvider.getInstance().putString("ClientID", clientid);
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		String appid = msg.getAppid();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		byte[] payload = msg.getPayload();
		String pkg = msg.getPkgName();
		String cid = msg.getClientId();

		// Feedback is sent for every message, even one with a null payload, using action id 90001;
		// the result is only logged.
		boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
		LogUtils.info("PushIntentService", "call sendFeedbackMessage = "
				+ (result ? "success" : "failed"));

		LogUtils.info("PushIntentService", "onReceiveMessageData -> appid = " + appid + "\ntaskid = " + taskid
				+ "\nmessageid = " + messageid + "\npkg = " + pkg + "\ncid = " + cid);

		if (payload == null) {
			LogUtils.debug("PushIntentService", "receiver payload = null");
		} else {
			// Decoded with the platform default charset.
			String data = new String(payload);

			LogUtils.info("PushIntentService", "receiver payload = " + data);
			// The fixed test payload gets a "-N" suffix from the counter. It does not start with
			// "{", so it is only logged and never broadcast.
			if(data.equals("收到一条透传测试消息")){
				data += "-" + receivedCount;
				receivedCount++;
			}
			if (data.startsWith("{")) {
				// getIntValue gives 0 when "action" is absent, and getString gives null for a
				// missing "url", "msg" or "type". Receivers therefore see action 0 or null extras.
				JSONObject json = JSON.parseObject(data);
				Intent intent = new Intent("normal_action");
				intent.setPackage(context.getPackageName());
				intent.putExtra("extra_action", json.getIntValue("action"));
				intent.putExtra("ext_normal1", json.getString("url"));
				intent.putExtra("ext_normal2", json.getString("msg"));
				intent.putExtra("ext_normal3", json.getString("type"));
				context.sendBroadcast(intent);
			}
		}
		LogUtils
				.info("PushIntentService",
						"----------------------------------------------------------------------------------------------");
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		LogUtils.info("PushIntentService", "onReceiveOnlineState -> "
				+ (online ? "online" : "offline"));
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		LogUtils.info("PushIntentService", "onReceiveCommandResult -> " + cmdMessage);

		// 10009 is cast to a set-tag result and 10006 to a feedback result. Other actions are only
		// logged by the line above.
		int action = cmdMessage.getAction();

		if (action == 10009) {
			logSetTagResult((SetTagCmdMessage) cmdMessage);
		}
		else if (action == 10006) {
			logFeedbackResult((FeedbackCmdMessage) cmdMessage);
		}

	}

	/**
	 * Maps the numeric code string to a message. Any code not listed keeps the default text, which
	 * matches the text for 20005.
	 */
	private void logSetTagResult(SetTagCmdMessage stcMsg) {
		String sn = stcMsg.getSn();
		String code = stcMsg.getCode();
		String text = "设置标签失败, 未知异常";
		
		switch (Integer.valueOf(code)) {
		case 0:
			text = "设置标签成功";
			break;

		case 20001:
			text = "设置标签失败, tag数量过大, 最大不能超过" + 200 + "个";
			break;

		case 20002:
			text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
			break;

		case 20003:
			text = "设置标签失败, 标签重复";
			break;

		case 20004:
			text = "设置标签失败, 服务未初始化成功";
			break;

		case 20005:
			text = "设置标签失败, 未知异常";
			break;

		case 20006:
			text = "设置标签失败, tag 为空";
			break;

		case 20008:
			text = "还未登陆成功";
			break;

		case 20009:
			text = "该应用已经在黑名单中,请联系售后支持!";
			break;

		case 20010:
			text = "已存 tag 超过限制";
			break;

		default:
			break;
		}

		LogUtils.info("PushIntentService", "settag result sn = " + sn + ", code = "
				+ code + ", text = " + text);

	}
	
	/**
	 * Only logs the fields; nothing is stored or broadcast.
	 */
	private void logFeedbackResult(FeedbackCmdMessage feedbackCmdMessage) {

		String appid = feedbackCmdMessage.getAppid();
		String taskid = feedbackCmdMessage.getTaskId();
		String actionid = feedbackCmdMessage.getActionId();
		String result = feedbackCmdMessage.getResult();
		long timestamp = feedbackCmdMessage.getTimeStamp();
		String cid = feedbackCmdMessage.getClientId();
		
		LogUtils
				.info("PushIntentService", "onReceiveCommandResult -> " + "appid = "
						+ appid + "\ntaskid = " + taskid + "\nactionid = "
						+ actionid + "\nresult = " + result + "\ncid = " + cid
						+ "\ntimestamp = " + timestamp);

	}

	/**
	 * Arrival of a notification is only logged, with no broadcast to the app.
	 */
	@Override
	public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
		String appid = msg.getAppid();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		String pkg = msg.getPkgName();
		String cid = msg.getClientId();
		
		LogUtils
				.info("PushIntentService", "onNotificationMessageArrived -> "
						+ "appid = " + appid + "\ntaskid = " + taskid
						+ "\nmessageid = " + messageid + "\npkg = " + pkg
						+ "\ncid = " + cid + "\ntitle = "
						+ msg.getTitle() + "\ncontent = "
						+ msg.getContent()
						);

	}

	/**
	 * A click is only logged; no page is opened and no broadcast is sent.
	 */
	@Override
	public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
		String appid = msg.getAppid();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		String pkg = msg.getPkgName();
		String cid = msg.getClientId();
		
		LogUtils
				.info("PushIntentService", "onNotificationMessageClicked -> "
						+ "appid = " + appid + "\ntaskid = " + taskid
						+ "\nmessageid = " + messageid + "\npkg = " + pkg
						+ "\ncid = " + cid + "\ntitle = "
						+ msg.getTitle() + "\ncontent = "
						+ msg.getContent()
						);

	}

}
