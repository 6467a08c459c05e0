package com.mx.jsobject;

import android.os.Build;
import android.webkit.WebView;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.readmode.JsObjReadDetect;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's JavaScript: the objects that pages reach by name (added to every web view of the
 * tabs) and the scripts run in pages by name: "readdetect" finds an article (the element holding
 * the most paragraph text, 500 characters or more) and its next-page link and hands them to the
 * readdetect object; "nightmode" darkens the page and "daytimemode" takes that back.
 */
public final class JsInterface {

	private static final String NIGHT_STYLE = "html,body,body *{background-color:#1e1e1e !important;"
			+ "color:#a0a0a0 !important;border-color:#404040 !important}"
			+ "a,a *{color:#6f8fb0 !important}img{opacity:0.7}";

	private static JsInterface instance;

	private final Map<String, Object> jsObjects = new HashMap<String, Object>();
	private final Map<String, String> jsCodes = new HashMap<String, String>();

	private JsInterface() {
		jsObjects.put("readdetect", new JsObjReadDetect());
		jsCodes.put("readdetect", "(function(){if(!window.readdetect)return;"
				+ "var ps=document.getElementsByTagName('p'),boxes=[],sizes=[],best=-1;"
				+ "for(var i=0;i<ps.length;i++){var b=ps[i].parentNode,k=boxes.indexOf(b);"
				+ "if(k<0){k=boxes.length;boxes.push(b);sizes.push(0);}"
				+ "sizes[k]+=ps[i].textContent.length;if(best<0||sizes[k]>sizes[best])best=k;}"
				+ "if(best<0||sizes[best]<500)return;"
				+ "var next='',as=document.getElementsByTagName('a');"
				+ "for(var j=0;j<as.length;j++){var t=as[j].textContent.replace(/\\s/g,'');"
				+ "if(/^(\\u4e0b\\u4e00\\u9875|\\u4e0b\\u4e00\\u7ae0|next|nextpage|\\u00bb|\\u203a|>)$/i.test(t)"
				+ "){next=as[j].href;break;}}"
				+ "window.readdetect.onDetected(boxes[best].innerHTML,next);})();");
		jsCodes.put("nightmode", "(function(){if(document.getElementById('mx_night'))return;"
				+ "var s=document.createElement('style');s.id='mx_night';s.textContent='" + NIGHT_STYLE + "';"
				+ "(document.head||document.documentElement).appendChild(s);})();");
		jsCodes.put("daytimemode", "(function(){var s=document.getElementById('mx_night');"
				+ "if(s)s.parentNode.removeChild(s);})();");
	}

	public static synchronized JsInterface getInstance() {
		if (instance == null) {
			instance = new JsInterface();
		}
		return instance;
	}

	public Object getJsObject(String name) {
		return jsObjects.get(name);
	}

	/** Lets the pages of the web view reach the JS objects by their names. */
	public void addJsObjects(WebView webView) {
		for (Map.Entry<String, Object> e : jsObjects.entrySet()) {
			webView.addJavascriptInterface(e.getValue(), e.getKey());
		}
	}

	/** Runs the named script in the web view's page. */
	public void runJsCodeWithName(WebView webView, String name) {
		String code = jsCodes.get(name);
		if (webView == null || code == null) {
			return;
		}
		if (AppEnvironment.sdkInt >= Build.VERSION_CODES.KITKAT) {
			webView.evaluateJavascript(code, null);
		} else {
			webView.loadUrl("javascript:" + code);
		}
	}
}
