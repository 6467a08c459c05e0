package com.mx.garralia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;

import com.mx.garralia.utils.BitmapUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Facts about the installed app that load() reads once at start-up, and the app's link to WeChat
 * for sharing pictures. Not cloud.DeviceInfo, the cloud device entry.
 */
public final class DeviceInfo {

	/** The app's id at WeChat. */
	private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

	private static boolean debug;
	private static IWXAPI wechat;

	public static void load(Context context) {
		debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/** Whether the app is built debuggable, as read by load(). */
	public static boolean isDebug() {
		return debug;
	}

	/** Connects to WeChat and registers the app with it. */
	public static synchronized void initWeChat(Context context) {
		if (wechat == null) {
			wechat = WXAPIFactory.createWXAPI(context.getApplicationContext(), WECHAT_APP_ID, false);
		}
		wechat.registerApp(WECHAT_APP_ID);
	}

	/**
	 * Sends the picture file, with a small copy as its thumbnail, to a WeChat chat (after
	 * initWeChat). False when WeChat is not installed or did not take it.
	 */
	public static synchronized boolean shareImageToWeChat(String path) {
		if (wechat == null || !wechat.isWXAppInstalled()) {
			return false;
		}
		WXImageObject image = new WXImageObject();
		image.setImagePath(path);
		WXMediaMessage message = new WXMediaMessage(image);
		Bitmap thumb = BitmapUtils.decodeScaled(path, 120, 120);
		if (thumb != null) {
			message.setThumbImage(thumb);
		}
		return send("image", message);
	}

	/** Sends a page's address, under its title, to a WeChat chat (after initWeChat); false as shareImageToWeChat. */
	public static synchronized boolean sharePageToWeChat(String url, String title) {
		if (wechat == null || !wechat.isWXAppInstalled()) {
			return false;
		}
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = url;
		WXMediaMessage message = new WXMediaMessage(page);
		message.title = title;
		return send("webpage", message);
	}

	private static boolean send(String kind, WXMediaMessage message) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = kind + System.currentTimeMillis();
		req.message = message;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		return wechat.sendReq(req);
	}
}
