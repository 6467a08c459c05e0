package com.example.safecheck;

/** The safe-URL checker of a test add-on package (com.example.safecheck): hosts ending in .bad are unsafe. */
public class MainEx {

	public boolean checkSafeUrl(String url) {
		return !url.matches("https?://[^/]*\\.bad(/.*)?");
	}

	public String getCheckSafeFailUrl() {
		return "http://safecheck.example/blocked";
	}
}
