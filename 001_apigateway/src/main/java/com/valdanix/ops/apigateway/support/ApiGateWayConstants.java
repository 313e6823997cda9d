/*
 * Shared keys and fixed values for the gateway; KEY_LASTFILTER_RESULT names the RequestContext
 * entry that SignFilter sets and AuthorizationFilter reads.
 */
package com.valdanix.ops.apigateway.support;

public class ApiGateWayConstants {
	
	public static final String KEY_LASTFILTER_RESULT = "key_lastfilter_result";
	
	public static final String KEY_VISIT_USER = "key_visit_user";
	public static final String ERROR_RESPONSE_CONTENTTYPE = "application/json;charset=UTF-8";
	public static final Integer ERROR_RESPONSE_STATUSCODE = 401;
	public static final String REDIS_VISITNUM_PRE = "R_VN_PRE_";

}
