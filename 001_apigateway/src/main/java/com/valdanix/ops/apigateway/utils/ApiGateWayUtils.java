/*
 * Static helpers for the gateway's filters. One matches a request path against a comma-separated
 * list of Ant patterns. Another flattens request parameters to one value per name. The third turns
 * a Zuul request context into a refused request, with a JSON error body and a flag that later
 * filters read to skip their checks.
 */
package com.valdanix.ops.apigateway.utils;

import com.alibaba.fastjson.JSON;
import com.netflix.zuul.context.RequestContext;
import com.valdanix.dto.Result;
import com.valdanix.ops.apigateway.support.ApiGateWayConstants;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.AntPathMatcher;
import org.springframework.util.StringUtils;

public class ApiGateWayUtils {

	private static final AntPathMatcher pathMatcher = new AntPathMatcher();

	/**
	 * url 是否与逗号分隔的路径模式之一匹配
	 */
	public static boolean isMatch(String url, String paths) {
		for (String path : StringUtils.commaDelimitedListToStringArray(paths)) {
			if (pathMatcher.match(path.trim(), url)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 请求参数：参数名 -> 参数值
	 */
	public static Map<String, Object> getParamFromRequest(HttpServletRequest request) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
			// Only the first value of a repeated parameter is kept: ?a=1&a=2 gives a -> "1".
			parameters.put(entry.getKey(), entry.getValue()[0]);
		}
		return parameters;
	}

	/**
	 * 拒绝请求：不再路由，返回错误码，后续filter不再校验
	 */
	public static void setResponseResult(RequestContext ctx, Result<?> result) {
		// With routing off, Zuul does not forward the request, and the status and body set here
		// become the client's reply.
		ctx.setSendZuulResponse(false);
		ctx.setResponseStatusCode(ApiGateWayConstants.ERROR_RESPONSE_STATUSCODE);
		ctx.getResponse().setContentType(ApiGateWayConstants.ERROR_RESPONSE_CONTENTTYPE);
		ctx.setResponseBody(JSON.toJSONString(result));
		// Storing false under this key marks the chain as already refused.
		ctx.set(ApiGateWayConstants.KEY_LASTFILTER_RESULT, false);
	}
}
