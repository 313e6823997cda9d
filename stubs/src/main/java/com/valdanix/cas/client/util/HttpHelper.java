package com.valdanix.cas.client.util;

import com.valdanix.dto.Result;

import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the sign-in (CAS) service's client: a token is valid when it stands in the
 * setting cas.tokens, a map of access_token to userCode such as {'demo-token':'u1001'}.
 */
@Component
public class HttpHelper {

	@Value("#{${cas.tokens}}")
	private Map<String, String> tokens;

	/** The token of the Authorization header, the part after the space ("Bearer <token>"), or null. */
	public String getAuthorizationFromHead(HttpServletRequest request) {
		String authorization = request.getHeader("Authorization");
		if (authorization == null || authorization.indexOf(' ') < 0) {
			return null;
		}
		return authorization.substring(authorization.indexOf(' ') + 1);
	}

	public Result<?> checkToken(String token) {
		return tokens.containsKey(token) ? Result.newSuccess() : Result.newFaild("access_token invalid");
	}

	/** The user of the token: ret is a map with its userCode. */
	public Result<Map<String, String>> getUser(String token) {
		if (!tokens.containsKey(token)) {
			return Result.newFaild("access_token invalid");
		}
		Result<Map<String, String>> user = Result.newSuccess();
		user.setRet(Collections.singletonMap("userCode", tokens.get(token)));
		return user;
	}
}
