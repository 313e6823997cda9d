/*
 * Names two encryption types, ALL and PART; getKey returns the string each constant was built
 * with.
 */
package com.valdanix.ops.encryption.enums;

/** 存放加密的类型枚举类 */
public enum EncryptionTypeEnums {
  /** 加密类型 */
  ALL("ALL"),
  PART("PART");

  String key;

  EncryptionTypeEnums(String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }
}
