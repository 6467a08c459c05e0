package com.mx.garralia.cloud.resend.model;

/** Something a DataSender sends and can send again when the first try fails. */
public abstract class ResendTask {
	/** One line for the log: what is being sent. */
	public abstract String getDescription();
}
