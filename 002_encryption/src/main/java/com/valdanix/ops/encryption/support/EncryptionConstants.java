package com.valdanix.ops.encryption.support;

import com.google.common.collect.Lists;

import java.util.List;

/** 加密机制相关常量 */
public class EncryptionConstants {
  // 签名
  public static final String KEY_SIGN = "v_sign";
  // 随机数
  public static final String KEY_NONCESTR = "v_nonce";
  // 时间戳
  public static final String KEY_TIMESTAMP = "v_timestamp";
  // 加密
  public static final String KEY_CRYPTO = "v_crypto";
  // 加密类型
  public static final String KEY_ENCTYPE = "v_enc_type";
  // 特殊处理的key值
  public static final List<String> KEY_SPECIAL = Lists.newArrayList(KEY_NONCESTR, KEY_TIMESTAMP);
}
