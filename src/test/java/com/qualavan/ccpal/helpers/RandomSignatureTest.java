/*
 * Recomputes a signature from RandomSignature.generate by hand. The signature is an MD5 over the
 * parameters, the salt and a random six-character tail, written as 32 lowercase hex digits
 * followed by that tail. The non-ASCII "ü" makes the digest cover non-ASCII text, and check() must
 * accept the result.
 */
package com.qualavan.ccpal.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RandomSignatureTest {

	@Test
	public void signatureCoversEveryByteOfNonAsciiText() throws Exception {
		String parms = "name=Zürich";
		String sig = RandomSignature.generate(parms);
		String rand = sig.substring(sig.length() - 6);
		byte[] md5 = MessageDigest.getInstance("MD5").digest((parms + "<SIGNATURE_SALT>" + rand).getBytes());
		// Signum 1 reads the digest as a positive number, and %032x keeps leading zeros, so the
		// hex part is always 32 digits long.
		assertEquals(String.format("%032x", new BigInteger(1, md5)) + rand, sig);
		assertTrue(RandomSignature.check(parms, sig));
	}
}
