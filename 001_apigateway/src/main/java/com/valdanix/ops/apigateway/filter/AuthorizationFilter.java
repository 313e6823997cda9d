/*
 * Checks the access token from the request header as the second pre filter, running after
 * SignFilter. When signature checking is disabled, it runs on every request but checks only URIs
 * that isMatch pairs with the ignore-path setting. Otherwise, it runs only when SignFilter left
 * KEY_LASTFILTER_RESULT true in the shared RequestContext. Failures are written into the response
 * through ApiGateWayUtils.setResponseResult.
 */
package com.valdanix.ops.apigateway.filter;

import com.netflix.zuul.ZuulFilter;
import com.netflix.zuul.context.RequestContext;
import com.valdanix.cas.client.util.HttpHelper;
import com.valdanix.dto.Result;
import com.valdanix.ops.apigateway.config.ApiGateWayConfig;
import com.valdanix.ops.apigateway.enums.ErrorResponseEnums;
import com.valdanix.ops.apigateway.support.ApiGateWayConstants;
import com.valdanix.ops.apigateway.utils.ApiGateWayUtils;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable
public class AuthorizationFilter extends ZuulFilter{
	
	private String error_msg_pre = "校验秘钥信息失败";
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	@Autowired
	private ApiGateWayConfig cfg;

	@Autowired
	private HttpHelper httpHelper;

	@Override
	public String filterType() {
		return "pre";
	}

	@Override
	public int filterOrder() {
		return 2;
	}

	/**
	 * A missing flag counts as false, so requests that SignFilter skipped never reach the token
	 * check.
	 */
	@Override
	public boolean shouldFilter() {
		if(cfg.getDisable_signFilter()){
			return true;
		}else{
			RequestContext ctx = RequestContext.getCurrentContext();
			Boolean result =  (Boolean) ctx.get(ApiGateWayConstants.KEY_LASTFILTER_RESULT);
			if(null == result){
				result = false;
			}
			return result;
		}
	}

	@Override
	public Object run() {
		RequestContext ctx = RequestContext.getCurrentContext();
		HttpServletRequest request = ctx.getRequest();
		if(cfg.getDisable_signFilter()){
			String request_url = request.getRequestURI();
			if (!ApiGateWayUtils.isMatch(request_url, cfg.getIgnorePaths())) {// 与忽略路径不匹配时跳过校验
				return null;
			}
		}else{
			ctx.set(ApiGateWayConstants.KEY_LASTFILTER_RESULT, true); //给后续filter用
		}

		// 检查request header中是否有access_token
		String access_token = httpHelper.getAuthorizationFromHead(request);
		// A blank header value counts as missing and is reported as incomplete parameters.
		if (StringUtils.isBlank(access_token)) {
			ApiGateWayUtils.setResponseResult(ctx, Result.newFaild(ErrorResponseEnums.PARAM_INCOMPLETE.getStatusCode(), ErrorResponseEnums.PARAM_INCOMPLETE.getErrorMsg()));
			logger.error(error_msg_pre+","+ErrorResponseEnums.PARAM_INCOMPLETE.getErrorMsg());
			return null;
		}

		logger.info("access_token received");
		try {
			Result<?> result = httpHelper.checkToken(access_token);
			// A return code of 0 means the token is accepted and the request is left untouched;
			// any other Result is passed to the response exactly as returned.
			if (0 == result.getRc()) {
				return null;
			} else {
				ApiGateWayUtils.setResponseResult(ctx, result);
				logger.error(error_msg_pre+"," + result.getErr());
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ApiGateWayUtils.setResponseResult(ctx, Result.newFaild(error_msg_pre));
			logger.error(error_msg_pre);
			return null;
		}
	}

}
