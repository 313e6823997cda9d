/*
 * Pairs each gateway rejection reason with the numeric code and message that the filters place
 * into a failed Result through these two getters.
 */
package com.valdanix.ops.apigateway.enums;

public enum ErrorResponseEnums {
	PARAM_INCOMPLETE(10001, "参数不全"),
	SIGN_ERROR(10003, "签名不合法"),
	SIGN_TIMESTAMP_ERROR(10004, "Timestamp不合法"),
	NOT_IN_WHITELIST(10005, "访问ip不在白名单内"),
	OVER_VISIT_NUM(10006, "超过访问次数");
	
	Integer statusCode;
	String errorMsg;
	
	private ErrorResponseEnums(Integer statusCode, String errorMsg) {
		this.statusCode = statusCode;
		this.errorMsg = errorMsg;
	}
	

	public Integer getStatusCode() {
		return statusCode;
	}



	public String getErrorMsg() {
		return errorMsg;
	}

}
