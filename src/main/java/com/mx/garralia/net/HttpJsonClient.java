package com.mx.garralia.net;

import java.io.IOException;

import org.apache.http.Consts;
import org.apache.http.entity.StringEntity;

/**
 * Posts a text body (JSON or a form) and returns the reply as text, or null when the status is not
 * 200. Built on HttpClient, with the same retry rule.
 */
public class HttpJsonClient {

	private String contentType;

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String post(String url, String body) throws IOException {
		return post(url, body, 0);
	}

	public String post(String url, String body, int retries) throws IOException {
		HttpClient client = new HttpClient();
		client.setContentType(contentType);
		return HttpClient.readText(client.post(url, new StringEntity(body, Consts.UTF_8), retries));
	}
}
