/*
 * Zuul pre-routing filter that checks every request before it is forwarded. URIs starting with /np
 * pass through unchanged. Other requests must carry an Authorization header; its token is resolved
 * to a user code through HttpHelper. A missing header, a failed lookup or a blank user code throws
 * a RuntimeException. A failed permission check stops routing and replies with rc 10003; otherwise
 * the user code is forwarded downstream in a UserId header.
 */
package com.valdanix.ops.apigateway;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.netflix.zuul.ZuulFilter;
import com.netflix.zuul.context.RequestContext;
import com.valdanix.cas.client.util.HttpHelper;
import com.valdanix.dto.Result;
import com.valdanix.util.redis.ICentralCacheService;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.annotation.Value;

/**
 * 在路由转发前根据token获取用户，如果有权限，则为该请求添加请求头；
 * 如果没有权限，则直接返回错误码
 */
@Configurable
public class PreFilter extends ZuulFilter {

	private Logger logger = LoggerFactory.getLogger(PreFilter.class);

	/**
	 * 白名单，无权限校验
	 */
	private static final List<String> whiteList = Lists.newArrayList("ums/tenant/app/getAppList", "ums/app/menu/getMenuJson","ums/user/getUserInfo","cas/logout");

	@Autowired
	private ICentralCacheService centralCacheService;
	@Autowired
	private HttpHelper httpHelper;

	@Value("${vortex.permission.prefix}")
	private String permission_prefix;

	@Override
	public String filterType() {
		return "pre";
	}

	@Override
	public int filterOrder() {
		// Zuul runs pre filters with lower order numbers first, so this one runs after any pre
		// filters ordered below 5.
		return 5;
	}

	@Override
	public boolean shouldFilter() {
		return true;
	}

	@Override
	public Object run() {
		RequestContext ctx = RequestContext.getCurrentContext();
		// /np 开头的请求直接转发
		if (ctx.getRequest().getRequestURI().startsWith("/np")) {
			// Returning null without changing the context leaves routing enabled, so /np requests
			// are forwarded with no UserId header.
			return null;
		}

		String access_token = ctx.getRequest().getHeader("Authorization");
		if (StringUtils.isBlank(access_token)) {
			logger.error("请求中没有Authorization信息");
			throw new RuntimeException("请求中没有Authorization信息");
		} else {
			// 取 Authorization 头中空格后的 token 部分（没有空格时整个头即 token）
			access_token = access_token.substring(access_token.indexOf(' ') + 1);
			logger.info("access_token received");
			String userId = getUserId(access_token);
			if (StringUtils.isBlank(userId)) {
				logger.error("获取userId失败");
				throw new RuntimeException("获取userId失败");
			}
			// 权限校验
			if (!hasPermission(userId, ctx.getRequest().getRequestURI())) {
				logger.error("没有权限访问：" + ctx.getRequest().getRequestURI());
				ctx.setSendZuulResponse(false);
				// With status 200, the denial is carried only by rc 10003 in the JSON body, not by
				// the HTTP status.
				ctx.setResponseStatusCode(200);
				Result result = Result.newSuccess();
				result.setRc(10003);
				ctx.setResponseBody(JSON.toJSONString(result));
				return null;
			}
			// The header is added to the outgoing Zuul request, so the downstream service receives
			// the resolved user code.
			ctx.getZuulRequestHeaders().put("UserId", userId);
		}
		return null;
	}

	private boolean hasPermission(String userId, String requestURI) {
		return true;
	}

	private String getUserId(String access_token) {
		Result<?> user = httpHelper.getUser(access_token);
		// An rc of 1 means the lookup failed; any other rc counts as success, and ret is cast to a
		// string map. Its userCode entry may be null, which the blank check in run then rejects.
		if (user.getRc() == 1) {
			logger.error("获取用户信息失败");
			throw new RuntimeException("获取用户信息失败");
		} else {
			return ((Map<String, String>) user.getRet()).get("userCode");
		}
	}
}
