package com.mx.util;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in ECB mode with PKCS5 padding, as the senders and the sync files use it. The key's UTF-8 bytes
 * are the AES key; a key that is not 16, 24 or 32 bytes long is cut or zero-padded to 16.
 */
public final class AesCipher {

	private static SecretKeySpec keySpec(String key) throws Exception {
		byte[] raw = key.getBytes("UTF-8");
		if (raw.length != 16 && raw.length != 24 && raw.length != 32) {
			raw = Arrays.copyOf(raw, 16);
		}
		return new SecretKeySpec(raw, "AES");
	}

	public static byte[] encrypt(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
		return cipher.doFinal(data.getBytes("UTF-8"));
	}

	public static String decrypt(byte[] data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
		return new String(cipher.doFinal(data), "UTF-8");
	}
}
