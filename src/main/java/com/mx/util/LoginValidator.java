package com.mx.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/** Start-up timing, the guide tips' slot numbers and the device's own address. */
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
