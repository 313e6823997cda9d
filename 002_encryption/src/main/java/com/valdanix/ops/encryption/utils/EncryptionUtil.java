/*
 * Computes an uppercase hexadecimal signature for a parameter map. encryption chooses a
 * field-selection mode and a digest algorithm, filters the map with getEncryptionMapValue,
 * requires every KEY_SPECIAL key through checkMapValue, and builds a sorted key/value string with
 * getFormatStr. It then prefixes the nonce and hashes the result with codeStr. Empty input,
 * missing required keys, an unknown mode or algorithm, and digest errors all come back as null.
 * The static ObjectMapper and hexDigits table are shared by all calls.
 */
package com.valdanix.ops.encryption.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.valdanix.ops.encryption.enums.EncryptionMethodEnums;
import com.valdanix.ops.encryption.enums.EncryptionTypeEnums;
import com.valdanix.ops.encryption.support.EncryptionConstants;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptionUtil{
	
	private static Logger logger=LoggerFactory.getLogger(EncryptionUtil.class);
	
	private static ObjectMapper mapper=new ObjectMapper();
	
	/**
	 * The casts to String throw ClassCastException if either option key holds a non-String value.
	 * A blank mode falls back to PART and a blank algorithm to MD5.
	 */
	public static String encryption(Map<String,?> parameters) {
		if(MapUtils.isEmpty(parameters)) {
			return null;
		}
		String encType=null;
		String crypto=null;
		if(parameters.containsKey(EncryptionConstants.KEY_ENCTYPE)) {
			encType=(String)parameters.get(EncryptionConstants.KEY_ENCTYPE);
		}
		if(parameters.containsKey(EncryptionConstants.KEY_CRYPTO)) {
			crypto=(String)parameters.get(EncryptionConstants.KEY_CRYPTO);
		}
		if(StringUtils.isBlank(encType)) {
			encType=EncryptionTypeEnums.PART.getKey();
		}
		if(StringUtils.isBlank(crypto)) {
			crypto=EncryptionMethodEnums.MD5.getKey();
		}
		Map<String, Object> param = getEncryptionMapValue(parameters,encType);
		if(MapUtils.isEmpty(param)) {
			return null;
		}
		// This check runs on the filtered map, so in PART mode only KEY_SPECIAL keys with non-null
		// values count as present.
		if(!checkMapValue(param)) {
			return null;
		}
		// the signed text is the nonce followed by the sorted key/value pairs
		String secretKey = (String)param.get(EncryptionConstants.KEY_NONCESTR);
		String paramStr=getFormatStr(param);
		paramStr=secretKey+paramStr;
		String sign = codeStr(paramStr,crypto);
		if(StringUtils.isBlank(sign)) {
			return null;
		}
		return sign.toUpperCase();
	}
	private final static String[] hexDigits = {"0", "1", "2", "3", "4",
		        "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};
	
	/**
	 * The algorithm name is upper-cased before comparison, so "md5" selects MD5. Any other name
	 * returns null.
	 */
	private static String codeStr(String paramStr,String crypto) {
		byte[] inputData = paramStr.getBytes();
		try {
			if (EncryptionMethodEnums.MD5.getKey().equals(crypto.toUpperCase())) {
				byte[] outData = encryptMD5(inputData);
				// BigInteger drops leading zero nibbles. For example, a digest starting with byte
				// 0x0a yields only 31 hex characters, which fillMD5 restores to 32.
				String md5 = new BigInteger(1, outData).toString(16);
				return fillMD5(md5);

			} else if (EncryptionMethodEnums.SHA.getKey().equals(crypto.toUpperCase())) {
				byte[] outData = encryptSHA(inputData);
				return byteArrayToHexString(outData);

			}else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(null, e);
		}
		return null;
	}

	/**
	 * Maps the signed byte to 0..255 before splitting it into nibbles. For example, -1 becomes
	 * 255, so m=15 and n=15, giving "ff".
	 */
	private static String byteToHexString(byte b) {
		int ret = b;
		if (ret < 0) {
			ret += 256;
		}
		int m = ret / 16;
		int n = ret % 16;
		return hexDigits[m] + hexDigits[n];
	}

	private static String byteArrayToHexString(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			sb.append(byteToHexString(bytes[i]));
		}
		return sb.toString();
	}
	/**
	 * Recursively prepends "0" until the string is 32 characters long. Input longer than 32 would
	 * never terminate.
	 */
	private static String fillMD5(String md5) {
		return md5.length() == 32 ? md5 : fillMD5("0" + md5);
	}

	private static byte[] encryptMD5(byte[] data) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance(EncryptionMethodEnums.MD5.getKey());
		md5.reset();
		md5.update(data);
		return md5.digest();
	}
	
	private static byte[] encryptSHA(byte[] data) throws Exception {
		MessageDigest sha = MessageDigest.getInstance(EncryptionMethodEnums.SHA.getKey());
		sha.reset();
		sha.update(data);
		return sha.digest();
	}

	/**
	 * Keys are sorted in natural String order, and each pair is joined without separators. For
	 * example, {b:"2", a:1} gives "a1b2".
	 */
	private static String getFormatStr(Map<String, Object> parameters) {
		if(MapUtils.isEmpty(parameters)) {
			return null;
		}
		List<String> keyList=Lists.newArrayList();
		keyList.addAll(parameters.keySet());
		Collections.sort(keyList);
		Object value=null;
		String valueStr=null;
		List<String> list=Lists.newArrayList();
		for(String key:keyList) {
			if(EncryptionConstants.KEY_NONCESTR.equals(key)) {
				continue;
			}
			value=parameters.get(key);
			// Non-String values are serialized as JSON, so 1 becomes "1". Values that fail to
			// serialize or come out blank are dropped silently.
			if(value instanceof String) {
				valueStr=String.valueOf(value);
			}else {
				try {
					valueStr=mapper.writeValueAsString(value);
				} catch (JsonProcessingException e) {
					e.printStackTrace();
					continue;
				}
			}
			if(StringUtils.isBlank(valueStr)) {
				continue;
			}
			list.add(key+valueStr);
		}
		return StringUtils.join(list, "");
	}
	/**
	 * Logs every missing required key rather than stopping at the first one. It returns false if
	 * any key is absent.
	 */
	private static Boolean checkMapValue(Map<String,?> parameters) {
		boolean paramFlag=false;
		List<String> keyList=Lists.newArrayList();
		keyList.addAll(parameters.keySet());
		for(String key:EncryptionConstants.KEY_SPECIAL) {
			if(!keyList.contains(key)) {
				paramFlag=true;
				logger.error("param has no key["+key+"]");
			}
		}
		return !paramFlag;
	}
	/**
	 * The sign field is always excluded, and null values are skipped. An encType matching neither
	 * PART nor ALL, compared case-sensitively, returns an empty map, so encryption returns null.
	 */
	private static Map<String, Object> getEncryptionMapValue(Map<String,?> parameters,String encType){
		Map<String,Object> returnValue=Maps.newHashMap();
		if(MapUtils.isEmpty(parameters)) {
			return returnValue;
		}
		Object value=null;
		if(EncryptionTypeEnums.PART.getKey().equals(encType)) {
			for(String key:parameters.keySet()) {
				if(EncryptionConstants.KEY_SIGN.equals(key)) {
					continue;
				}
				if(!EncryptionConstants.KEY_SPECIAL.contains(key)) {
					continue;
				}
				value=parameters.get(key);
				if(null==value) {
					continue;
				}
				returnValue.put(key, value);
			}
		}else if(EncryptionTypeEnums.ALL.getKey().equals(encType)) {
			for(String key:parameters.keySet()) {
				if(EncryptionConstants.KEY_SIGN.equals(key)) {
					continue;
				}
				value=parameters.get(key);
				if(null==value) {
					continue;
				}
				returnValue.put(key, value);
			}
		}
		return returnValue;
	}
}
