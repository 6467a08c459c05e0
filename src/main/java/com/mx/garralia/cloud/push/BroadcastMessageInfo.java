/*
 * Holds one pushed broadcast and the client's reply to it. The JSON constructor reads the id from
 * the outer data object, and reads type, content and delay from a nested JSON string stored under
 * "message". toJson builds the MsgNotify reply, which echoes the id together with dealFlag and
 * dealDesc.
 */
package com.mx.garralia.cloud.push;

import com.mx.util.DebugLog;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public final class BroadcastMessageInfo {
	public BroadcastMessageInfo() {
	}

	@SneakyThrows
	public BroadcastMessageInfo(JSONObject data) {
		msgId = data.optString("msg_id");
		// "message" holds a JSON string, not an object. getString throws when the key is missing,
		// and SneakyThrows rethrows that JSONException unchecked, so the caller must catch a
		// general Exception.
		JSONObject msgJson = new JSONObject(data.getString("message"));
		msgType = msgJson.optString("mt");
		msgContent = msgJson.optString("ct");
		// A missing "md" key gives 0, which replaces the field default of 10. A delay of 0 makes
		// the broadcast run without a random wait.
		delay = msgJson.optInt("md", 0);
	}
	/**
	 * 消息ID
	 */
	public String msgId = "";

	/**
	 * 推送类型标识，如果是rsspromotion则表示RSS订阅推送，adpromotion则表示广告推广消息
	 */
	public String msgType = "";

	/**
	 * 消息内容描述
	 */
	public String msgContent = "";

	/**
	 * 消息随机执行的延迟时间<second>
	 */
	public int delay = 10;

	/**
	 * 客户端处理标记; 0：未处理；1：已处理
	 */
	public int dealFlag = 0;

	/**
	 * 客户端处理后的描述
	 */
	public String dealDesc = "";

	/**
	 * 消息对象创建时的系统时间
	 */
	public long timestamp = System.currentTimeMillis();

	/**
	 * 生成回复服务器的MsgNotify协议文本
	 *
	 * @return JSON字符串，出错时为空字符串
	 */
	public String toJson() {
		String json = "";
		try {
			JSONObject msg = new JSONObject();
			msg.put("protocol", "MsgNotify");
			JSONObject dataJson = new JSONObject();
			dataJson.put("sprotocol", "BroadcastMessage");
			dataJson.put("smsg_id", msgId);
			dataJson.put("dealFlag", dealFlag);
			dataJson.put("dealDesc", dealDesc);
			msg.put("data", dataJson);
			json = msg.toString();
		} catch (JSONException e) {
			DebugLog.e();
		}
		return json;
	}

	@Override
	public String toString() {
		return "BroadcastMessageInfo [msgId=" + msgId + ", msgType=" + msgType
				+ ", msgContent=" + msgContent + ", delay=" + delay
				+ ", dealFlag=" + dealFlag + ", dealDesc=" + dealDesc + "]";
	}
}
