/*
 * Signs a parameter string by appending a random six-hex-digit nonce to the MD5 hex digest of the
 * parameters, a salt and that nonce. check splits a signature back into digest and nonce and
 * recomputes it. check always uses the same salt as the one-argument generate.
 */
package com.qualavan.ccpal.helpers;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class RandomSignature {
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Returns the 32-character lowercase hex form of the digest of the text's default-charset
	 * bytes.
	 */
	private static String md5sum(String text) {
		MessageDigest md = null;

		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		}
		byte[] consumable = text.getBytes();
		md.update(consumable, 0, consumable.length);
		byte[] sig = md.digest();
		String hexDigits = "0123456789abcdef";

		StringBuffer strbuf = new StringBuffer();
		for (int i = 0; i < sig.length; i++) {
			// Writes the high nibble, then the low nibble, of each byte, so byte 0xA7 gives "a7".
			strbuf.append(hexDigits.charAt((sig[i] & 240) >> 4)).append(hexDigits.charAt(sig[i] & 15));
		}
		return strbuf.toString();
	}
		
	public static String generate(String parms) {
		return generate(parms, "<SIGNATURE_SALT>");
	}
	
	public static String generate(String parms, String salt) {
		// The value is in [0, 0xFFFFFF). For example, 0xABC gives "abc", which the loop below pads
		// to "000abc", so every signature is 38 characters.
		String randsigstr = Integer.toHexString(RANDOM.nextInt(0xFFFFFF));

		StringBuffer randsigbuf = new StringBuffer(randsigstr);

		int count = 6;
		for (int i = randsigbuf.length(); i < count; i++) {
			randsigbuf.insert(0, "0");
		}

		return md5sum(parms + salt + randsigbuf.toString()) + randsigbuf.toString();
	}
	
	public static Boolean check(String parms, String sig){
		if (TextUtils.isEmpty(sig)) return false;

		if (sig.length() < 6) {
			return false;
		}

		// The last six characters are the nonce that generate appended.
		String rand = sig.substring(sig.length() - 6);

		String curSig = md5sum(parms + "<SIGNATURE_SALT>" + rand) + rand;
		MyLog.d("ccpal", "sig is " + sig);
		MyLog.d("ccpal", "mysig is " + curSig);

		// Compares the full byte contents; a signature of a different length never matches.
		return MessageDigest.isEqual(curSig.getBytes(), sig.getBytes());
	}
}
