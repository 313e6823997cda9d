/*
 * Checks that EncryptionUtil's default MD5 sign covers only the nonce and timestamp, ignoring
 * queueName and any v_sign already present.
 */
package com.valdanix.ops.encryption.utils;

import static org.junit.Assert.assertEquals;

import com.google.common.collect.ImmutableMap;

import org.junit.Test;

public class EncryptionUtilTest {

	@Test
	public void signsNonceAndTimestampOnlyWithMd5ByDefault() {
		// md5sum of "n0v_timestamp1700000000000", worked out apart from the code
		assertEquals("92C8C4276E0E0A280CA441F182A6F9E3", EncryptionUtil.encryption(
				ImmutableMap.of("v_nonce", "n0", "v_timestamp", "1700000000000", "queueName", "orders", "v_sign", "X")));
	}
}
