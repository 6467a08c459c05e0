package com.mx.util;

/** A reflective call or field access that failed; the cause is the reflection error. */
public class ReflectException extends Exception {

	public ReflectException(Throwable cause) {
		super(cause);
	}
}
