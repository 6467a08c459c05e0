/*
 * Rewrites URLs of listed hosts, either to a fixed replacement URL or to the original URL wrapped
 * by one of several gate formats. The constructor fills a host table whose values are a gate type
 * key or a literal URL, and reads the gate template from preferences. rewriteUrl looks up the
 * URL's host through isGatedHost, which records it in currentHost, then builds the result from the
 * table value.
 */
package com.mx.garralia;

import android.net.Uri;

import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.util.DebugLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UrlGateRedirect {
	private static final String TAG = UrlGateRedirect.class.getSimpleName();

	private static UrlGateRedirect instance = null;
	
	private final boolean enabled = true;
	
	/**
	 * 百度的跳转方式
	 * */
	private final String baiduGate = "gate_baidu";
	
	/**
	 * spforum 的跳转方式
	 * */
	private final String spForumGate = "gate_spforum";
	
	private final String gate159 = "gate_159";
	
	private static String gateTemplate;
	private static String gateBaseUrl;
	
	private Map<String, String> hostGateMap; // <host, gate type or redirect url>; e.g.: <m.ttshu.com, gate_baidu>

	/**
	 * Written by isGatedHost and read immediately afterwards by rewriteUrl; the singleton shares
	 * it across callers.
	 */
	private String currentHost;
	
	private UrlGateRedirect() {
		hostGateMap = new HashMap<String, String>();
		hostGateMap.put("m.ttshu.com", baiduGate);
		hostGateMap.put("skybl.cn", baiduGate);
		hostGateMap.put("wap.hjsm.net", baiduGate);
		hostGateMap.put("wap.laifu.org", baiduGate);
		hostGateMap.put("wap.txdzs.com", baiduGate);
		hostGateMap.put("wap.chinaren.com", baiduGate);
		hostGateMap.put("wap.zhulang.com", gate159);
		hostGateMap.put("wap.bobantang.cn", gate159);
		hostGateMap.put("wap.ccb.com", "http://m.ccb.com");
		hostGateMap.put("wap.cpdyj.com", "http://m.cpdyj.com/");
		hostGateMap.put("wap.dili360.com", "http://m.dili360.com/");
		hostGateMap.put("wap.tianya.cn", "http://m.tianya.cn/");
		hostGateMap.put("wap.sina.com.cn", "http://3g.sina.com.cn/");
		hostGateMap.put("wap.sina.com", "http://3g.sina.com.cn");
		
		gateTemplate = PreferenceManager2.getInstance().getString("gate",
				"http://gate.baidu.col/tc?from=1090q&src=%target%");
		// The base is the template up to its first "?", so the stored template must contain "?" or
		// substring throws.
		gateBaseUrl = gateTemplate.substring(0, gateTemplate.indexOf("?"));
	}
	
	public static UrlGateRedirect getInstance() {
		if (instance == null) {
			synchronized(UrlGateRedirect.class) {
				if (instance == null) {
					instance = new UrlGateRedirect();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * 如果可以，把url重写成跳转格式。
	 * @param url 原始链接
	 * @return 如果可以，返回跳转链接；否则返回原来的url。
	 */
	public final String rewriteUrl(String url) {
		String message = "original url = " + url + "; ";
		DebugLog.info();
		String resultUrl = url;
		// URLs that already start with the gate base are left alone, and short-circuiting skips
		// isGatedHost for them. Otherwise isGatedHost must run here, because it sets the
		// currentHost read on the next line.
		boolean gatedHost = url.startsWith(gateBaseUrl) || !isGatedHost(url) ? false : true;  // no gate or not in the hostGateMap
		if (gatedHost) {
			String gateType = hostGateMap.get(currentHost);
			// values that are no gate type are the redirect url itself
			resultUrl = gateType;
			if (baiduGate.equals(gateType)) {
				// The whole original URL is Uri-encoded into the %target% slot, so its own query
				// string travels as one parameter value.
				resultUrl = gateTemplate.replace("%target%", Uri.encode(url)).trim();
			} else if (spForumGate.equals(gateType)) {
				resultUrl = "http://w2w.spforum.net/?" + url;
			} else if (gate159.equals(gateType)) {
				resultUrl = "http://w.159.com/Index.aspx?url=" + Uri.encode(url);
			}
		} else {
			DebugLog.info();
		}
		return resultUrl;
	}
	
	/**
	 * javascript: URLs and URLs that java.net.URL cannot parse count as not gated. Hosts are
	 * lowercased and trimmed before lookup, so mixed-case hosts match the lowercase keys.
	 */
	private final boolean isGatedHost(String url) {
		boolean isGatedHost = false;
		if (!url.startsWith("javascript:")) {
			try {
				URL hostUrl = new URL(url);
				this.currentHost = hostUrl.getHost().toLowerCase(Locale.getDefault()).trim();
				isGatedHost = hostGateMap.containsKey(currentHost);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return isGatedHost;
	}

}
