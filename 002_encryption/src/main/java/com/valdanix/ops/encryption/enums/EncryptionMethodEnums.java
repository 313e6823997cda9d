/*
 * Names two digest methods, SHA and MD5; getKey returns the string each constant was built with.
 */
package com.valdanix.ops.encryption.enums;

/** 存放加密的方式枚举类 */
public enum EncryptionMethodEnums {
  /** 加密方式 */
  SHA("SHA"),
  MD5("MD5");

  String key;

  EncryptionMethodEnums(String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }
}
