package com.mx.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/** Start-up timing, the guide tips' slot numbers, the device's own address and the sign-in form check. */
public final class LoginValidator {
	private static long spanStart;
	/** How long the last begin()..end() span took, in milliseconds. */
	public static long lastSpan;

	public static void begin() {
		spanStart = System.currentTimeMillis();
	}

	public static void end() {
		lastSpan = System.currentTimeMillis() - spanStart;
	}

	/**
	 * Checks an account and password before they are sent to log in or register: 11 when the account
	 * is empty, 12 when the password is empty, 14 when both are given.
	 */
	public static int validate(String account, String password) {
		if (account == null || account.trim().length() == 0)
			return 11;
		if (password == null || password.length() == 0)
			return 12;
		return 14;
	}

	/** The slot of a tip: the position of its lowest bit once the two flag bits on top are taken off. */
	public static int getTipIndex(int tipBitflag) {
		return Integer.numberOfTrailingZeros(tipBitflag & 0x3fffffff);
	}

	/** The first IPv4 address of this device that is not the loopback, or null. */
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (SocketException | RuntimeException e) {
			DebugLog.e();
		}
		return null;
	}
}
