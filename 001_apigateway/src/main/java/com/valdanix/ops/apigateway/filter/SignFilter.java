/*
 * Verifies the request signature as the first pre filter. For URIs that ApiGateWayUtils.isMatch
 * pairs with the ignore-path setting, it marks KEY_LASTFILTER_RESULT true, which lets
 * AuthorizationFilter run next. It then checks, in order, that parameters exist, that a sign
 * parameter is present, that the timestamp lies within five minutes of now, and that
 * EncryptionUtil.encryption over the parameter map reproduces the sign. The first failing check
 * writes an error Result through setResponseResult and returns; other URIs pass through untouched.
 */
package com.valdanix.ops.apigateway.filter;

import com.netflix.zuul.ZuulFilter;
import com.netflix.zuul.context.RequestContext;
import com.valdanix.dto.Result;
import com.valdanix.ops.apigateway.config.ApiGateWayConfig;
import com.valdanix.ops.apigateway.enums.ErrorResponseEnums;
import com.valdanix.ops.apigateway.support.ApiGateWayConstants;
import com.valdanix.ops.apigateway.utils.ApiGateWayUtils;
import com.valdanix.ops.encryption.support.EncryptionConstants;
import com.valdanix.ops.encryption.utils.EncryptionUtil;

import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.util.StringUtils;

@Configurable
public class SignFilter extends ZuulFilter{
	
	private String error_msg_pre = "校验签名信息失败";
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	private static final Long TIME_VAILD = 300000L; // 签名时间戳与当前时间允许的最大偏差(5分钟),单位是毫秒

	@Autowired
	private ApiGateWayConfig cfg;

	@Override
	public String filterType() {
		return "pre"; 
	}

	@Override
	public int filterOrder() {
		return 1;
	}

	@Override
	public boolean shouldFilter() {
		return true;
	}

	@Override
	public Object run() {
		RequestContext ctx = RequestContext.getCurrentContext();
		HttpServletRequest request = ctx.getRequest();
		String request_url = request.getRequestURI();


		if (!ApiGateWayUtils.isMatch(request_url, cfg.getIgnorePaths())) {
			//IgnorePath在只校验access_token 拦截器中使用
			return null;
		}
		// The flag is set before any check, so it stays true even when the signature later fails.
		ctx.set(ApiGateWayConstants.KEY_LASTFILTER_RESULT, true); //给后续filter用


		// 1.检查请求参数
		Map<String, Object> parameters = ApiGateWayUtils.getParamFromRequest(request);
		if (MapUtils.isEmpty(parameters)) { // 参数为空
			ApiGateWayUtils.setResponseResult(ctx, Result.newFaild(ErrorResponseEnums.PARAM_INCOMPLETE.getStatusCode(), ErrorResponseEnums.PARAM_INCOMPLETE.getErrorMsg()));
			logger.error(error_msg_pre+","+ErrorResponseEnums.PARAM_INCOMPLETE.getErrorMsg());
			return null;
		}

		String sign = null;
		if (parameters.containsKey(EncryptionConstants.KEY_SIGN)) {
			sign = (String) parameters.get(EncryptionConstants.KEY_SIGN);
		}
		if (StringUtils.isEmpty(sign)) {
			ApiGateWayUtils.setResponseResult(ctx, Result.newFaild(ErrorResponseEnums.SIGN_ERROR.getStatusCode(), ErrorResponseEnums.SIGN_ERROR.getErrorMsg()));
			logger.error(error_msg_pre+","+ErrorResponseEnums.SIGN_ERROR.getErrorMsg());
			return null;
		}

		logger.info("sign:" + sign);

		// 2.检查时间戳
		if (!checkTimeStampValue(parameters)) { // 超出设定的时间范围
			// This failure uses its own message instead of the enum's, stating the five-minute
			// window.
			ApiGateWayUtils.setResponseResult(ctx, Result.newFaild(ErrorResponseEnums.SIGN_TIMESTAMP_ERROR.getStatusCode(), "签名参数中的时间与当前时间相差超过5分钟"));
			logger.error(error_msg_pre+",签名参数中的时间与当前时间相差超过5分钟");
			return null;
		}

		// 3.重新生成签名
		String _sign = EncryptionUtil.encryption(parameters);
		if (StringUtils.isEmpty(_sign)) {
			ApiGateWayUtils.setResponseResult(ctx, Result.newFaild(ErrorResponseEnums.SIGN_ERROR.getStatusCode(), ErrorResponseEnums.SIGN_ERROR.getErrorMsg()));
			logger.error(error_msg_pre+","+ErrorResponseEnums.SIGN_ERROR.getErrorMsg());
			return null;
		}

		logger.info("encryption_str:" + _sign);

		// 4.比较签名，不同就报错掉
		if (!sign.equals(_sign)) {
			ApiGateWayUtils.setResponseResult(ctx, Result.newFaild(ErrorResponseEnums.SIGN_ERROR.getStatusCode(), ErrorResponseEnums.SIGN_ERROR.getErrorMsg()));
			logger.error(error_msg_pre+","+ErrorResponseEnums.SIGN_ERROR.getErrorMsg());
			return null;
		}

		// Reaching this point means every check passed; nothing further is added to the context.
		return null;
	}
	
	/**
	 * A missing timestamp becomes the string "null", which fails parsing and returns false like
	 * any non-numeric value. The bound is inclusive: a timestamp 300000 ms before now gives a
	 * difference equal to TIME_VAILD and passes, while 300001 ms fails. Timestamps in the future
	 * are judged the same way through Math.abs.
	 */
	private Boolean checkTimeStampValue(Map<String, ?> parameters) {
		Date time;
		try {
			time = new Date(Long.valueOf(String.valueOf(parameters.get(EncryptionConstants.KEY_TIMESTAMP))));
		} catch (NumberFormatException e) { // 缺少时间戳或时间戳不是数字
			return false;
		}
		Date nowTime = new Date();
		if (Math.abs(nowTime.getTime() - time.getTime()) > TIME_VAILD) { // 与当前时间相差超过5分钟
			return false;
		} else {
			return true;
		}
	}

}
