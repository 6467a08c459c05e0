package com.mx.garralia.cloud.resend.model;

/** A text, link, image or file sent to one of the user's devices, and how far its sending got. */
public class ResendItem extends ResendTask {
	/** The target device is online: upload, then tell it over the push connection; else leave it on the cloud disk. */
	public boolean online;
	/** text, link, image or file */
	public String type;
	/** The text, the link, or the image's address (data:, file:// or http). */
	public String content;
	public String fileName;
	public String filePath;
	/** The key the upload is stored under (CloudItemKey). */
	public String cloudKey;
	/** The sending user. */
	public String userId;
	/** The target device. */
	public String deviceId;
	/** A file's row in the download list. */
	public String uriString;
	/** downloading, downloaded, uploaded or send_msg (only the message is left to send). */
	public String status;
	/** The image is the picture the page's image menu saved to the cache. */
	public boolean useCachePic;
	/** The page the image came from, sent as Referer when it is downloaded. */
	public String referer;

	@Override
	public String getDescription() {
		return type + " to " + deviceId + ": " + (filePath != null ? filePath : content) + " [" + status + "]";
	}

	@Override
	public String toString() {
		return getDescription();
	}
}
