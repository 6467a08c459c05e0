/*
 * Background fetch of one recommend page, which is also kept in a local cache file. It fills the
 * URL template for the page index and fetches the response. It writes the response to the file
 * only when the fragment parses it successfully and either no cached copy exists or the content
 * differs from it.
 */
package com.mx.garralia.navigation;

import android.text.TextUtils;

import java.io.File;

import com.mx.garralia.net.NetworkUtils;
import com.mx.util.DebugLog;
import com.mx.util.FileUtils;
import com.mx.util.Md5Utils;

final class RemoteFetchTask implements Runnable {

	final QuickDialRecommendFragment fragment;
	final int index;
	final File file;

	RemoteFetchTask(QuickDialRecommendFragment fragment, int index, File file) {
		this.fragment = fragment;
		this.index = index;
		this.file = file;
	}

	@Override
	public final void run() {
	    	String requestUrl = QuickDialRecommendFragment.fillUrlParams("http://apps.example/webapp/getapp.php?os=Android&dev=%dev%&apl=%apl%&country=%country%&lang=%lan%&nav=1&page=%page%", index);
			// An empty response is handled in two ways: with a cached file it is silently ignored,
			// and without one the handler receives MSG_ERROR.
			String response = NetworkUtils.fetchString(requestUrl);
			String debugInfo = (new StringBuilder("sendReloadMessage load from web requestUrl=")).append(requestUrl).append(";defaultFile=").append(file).toString();
			DebugLog.trace();
			
	    	// if exist return
	    	if(file.exists()) {
	    		// return
	    		if(TextUtils.isEmpty(response))
	    			return;
	    		String content = FileUtils.readString(file);
	    		
				String remoteMd5 = Md5Utils.md5(response.getBytes());
	    		String localMd5 = Md5Utils.md5(content.getBytes());
				debugInfo = (new StringBuilder("fetchRemoteData destFile exists localmd5 =")).append(remoteMd5).append(";remoteMd5=").append(localMd5).toString();
				DebugLog.trace();
	    		// MD5 digests of the response and the cached text are compared, so identical
	    		// content is neither parsed again nor rewritten.
	    		if(!remoteMd5.equals(localMd5)) {
	    			DebugLog.trace();
					if(fragment.parseResponse(response))
						FileUtils.writeString(response, file);
	    		}
	    	} else {
	    		// error empty
	    		if(TextUtils.isEmpty(response)) 
					fragment.handler.sendEmptyMessage(QuickDialRecommendFragment.MSG_ERROR);
	    		else {
	    			DebugLog.trace();
	    			// The cache file is written only after a successful parse, so a response the
	    			// fragment rejects is never stored.
	    			if(fragment.parseResponse(response))
						FileUtils.writeString(response, file);
	    		}
	    	}
	    }
	}
