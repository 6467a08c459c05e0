package com.mx.garralia.multiplesdk;

import com.mx.garralia.net.NetworkUtils;
import com.mx.garralia.util.DeviceInfo;
import com.mx.garralia.utils.DataUrlUtils;

import java.io.File;

/** Fetches the pressed image (a web address or a data: address) into the cache picture and shares it to WeChat. */
final class ImageShareCallback implements Runnable {

	final MxWebClientView webClientView;
	final String address;

	ImageShareCallback(MxWebClientView webClientView, String address) {
		this.webClientView = webClientView;
		this.address = address;
	}

	@Override
	public void run() {
		File file = new File(MxWebClientView.WEBVIEW_CACHE_PIC);
		file.getParentFile().mkdirs();
		// an earlier picture at the path is not shared in place of this one
		file.delete();
		if (address.startsWith("data:")) {
			DataUrlUtils.saveToFile(address, file.getPath());
		} else {
			NetworkUtils.downloadToFile(address, file.getPath(), null);
		}
		if (file.exists()) {
			DeviceInfo.initWeChat(webClientView.getContext());
			DeviceInfo.shareImageToWeChat(file.getPath());
		}
	}
}
