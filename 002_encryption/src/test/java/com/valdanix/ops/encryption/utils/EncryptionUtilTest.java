/*
 * Pins EncryptionUtil.encryption to fixed hex digests. It checks which parameters go into the
 * signed text, how v_crypto and v_enc_type change the algorithm and the set of keys, and which
 * inputs make it return null.
 */
package com.valdanix.ops.encryption.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.common.collect.ImmutableMap;

import org.junit.Test;

/** Expected signs are md5sum / sha1sum of the signed text, worked out apart from the code. */
public class EncryptionUtilTest {

	@Test
	public void signsNonceAndTimestampOnlyWithMd5ByDefault() {
		// md5 of "n0v_timestamp1700000000000"
		assertEquals("92C8C4276E0E0A280CA441F182A6F9E3", EncryptionUtil.encryption(
				ImmutableMap.of("v_nonce", "n0", "v_timestamp", "1700000000000", "queueName", "orders", "v_sign", "X")));
	}

	/**
	 * v_crypto "sha" switches the digest to SHA-1. v_enc_type ALL widens the text: the nonce's
	 * value leads, then the other keys with their values in alphabetical order.
	 */
	@Test
	public void cryptoAndTypeRules() {
		// sha1 of "n0v_timestamp1700000000000"
		assertEquals("25FCF2AF03E85A4A0E0769CBE4CD5AE213F8CF57", EncryptionUtil.encryption(
				ImmutableMap.of("v_nonce", "n0", "v_timestamp", "1700000000000", "v_crypto", "sha")));
		// md5 of "n0queueNameordersv_enc_typeALLv_timestamp1700000000000": every parameter but v_sign
		assertEquals("25FCE31006ADD78DF6C92F46509C4772", EncryptionUtil.encryption(
				ImmutableMap.of("v_nonce", "n0", "v_timestamp", "1700000000000", "queueName", "orders", "v_enc_type", "ALL", "v_sign", "X")));
	}

	@Test
	public void noSignWithoutNonceOrTimestampOrWithUnknownCrypto() {
		// A missing v_nonce or v_timestamp, or an unrecognised v_crypto, yields null instead of a
		// sign.
		assertNull(EncryptionUtil.encryption(ImmutableMap.of("v_timestamp", "1700000000000")));
		assertNull(EncryptionUtil.encryption(ImmutableMap.of("v_nonce", "n0", "queueName", "orders")));
		assertNull(EncryptionUtil.encryption(ImmutableMap.of("v_nonce", "n0", "v_timestamp", "1700000000000", "v_crypto", "RSA")));
	}
}
