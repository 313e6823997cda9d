/*
 * Integration tests of the gateway's filters against a live server on a random port. A loopback
 * backend echoes the UserId header it receives, so a routed reply shows which user the gateway
 * attached. A refused request shows up as a status code and a JSON body carrying an rc code. The
 * last test calls AuthorizationFilter directly on a hand-built RequestContext and flips the
 * config's sign-filter switch, restoring it afterwards.
 */
package com.valdanix.ops.apigateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.netflix.zuul.context.RequestContext;
import com.sun.net.httpserver.HttpServer;
import com.valdanix.ops.apigateway.config.ApiGateWayConfig;
import com.valdanix.ops.apigateway.filter.AuthorizationFilter;
import com.valdanix.ops.encryption.utils.EncryptionUtil;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * Through the running gateway; the routes lead to a backend on loopback that answers the UserId header it got.
 * The token demo-token (user u1001) is the one in application.yml.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class ApiGateWayApplicationTest {

	static {
		try {
			// Port 0 lets the system pick a free port, which is read back from the server's
			// address for the route URLs.
			HttpServer backend = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
			backend.createContext("/", exchange -> {
				// String.valueOf turns a missing header into the text "null", which the np test
				// expects as the body.
				byte[] body = String.valueOf(exchange.getRequestHeaders().getFirst("UserId")).getBytes();
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			backend.start();
			// Both the ui and np routes point at this one backend through system properties, set
			// before the test's Spring context is built.
			System.setProperty("zuul.routes.ui.url", "http://localhost:" + backend.getAddress().getPort());
			System.setProperty("zuul.routes.np.url", "http://localhost:" + backend.getAddress().getPort());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Autowired
	private TestRestTemplate rest;
	@Autowired
	private ApiGateWayConfig cfg;
	@Autowired
	private AuthorizationFilter authorizationFilter;

	/**
	 * Sends a GET through the gateway and adds the Authorization header only when one is given, so
	 * passing null tests the no-token path.
	 */
	private ResponseEntity<String> get(String url, String authorization) {
		HttpHeaders headers = new HttpHeaders();
		if (authorization != null) {
			headers.set("Authorization", authorization);
		}
		return rest.exchange(url, HttpMethod.GET, new HttpEntity<Void>(headers), String.class);
	}

	private String signed(String path, long timestamp) {
		// The sign is computed by EncryptionUtil over just v_nonce and v_timestamp, the same two
		// parameters appended to the query, so only a fresh timestamp is needed for it to pass.
		String sign = EncryptionUtil.encryption(ImmutableMap.of("v_nonce", "n0", "v_timestamp", String.valueOf(timestamp)));
		return path + "?v_nonce=n0&v_timestamp=" + timestamp + "&v_sign=" + sign;
	}

	@Test
	public void signedRequestWithKnownTokenIsRoutedWithItsUserId() {
		// Having passed every filter, the request reaches the backend, whose body is the UserId
		// the gateway added for demo-token.
		ResponseEntity<String> response = get(signed("/ui/getMsgCount", System.currentTimeMillis()), "Bearer demo-token");
		assertEquals(200, response.getStatusCodeValue());
		assertEquals("u1001", response.getBody());
	}

	@Test
	public void signFilterRefusesMissingParamsBadSignAndStaleTimestamp() {
		// With no sign parameters at all, the request is refused with 401 and rc 10001.
		ResponseEntity<String> response = get("/ui/getMsgCount", "Bearer demo-token");
		assertEquals(401, response.getStatusCodeValue());
		assertTrue(response.getBody(), response.getBody().contains("\"rc\":10001"));
		long now = System.currentTimeMillis();
		// A wrong v_sign gives rc 10003.
		assertTrue(get("/ui/getMsgCount?v_nonce=n0&v_timestamp=" + now + "&v_sign=BAD", "Bearer demo-token").getBody().contains("\"rc\":10003"));
		// 360000 ms is six minutes back, and a timestamp that old is refused with rc 10004.
		assertTrue(get(signed("/ui/getMsgCount", now - 360000), "Bearer demo-token").getBody().contains("\"rc\":10004"));
	}

	@Test
	public void preFilterRefusesMissingOrUnknownTokenButPassesNp() {
		// The request is signed but has no token or an unknown one, so the refusal comes with
		// status 500 rather than the 401 of the sign check.
		assertEquals(500, get(signed("/ui/getMsgCount", System.currentTimeMillis()), null).getStatusCodeValue());
		assertEquals(500, get(signed("/ui/getMsgCount", System.currentTimeMillis()), "Bearer unknown").getStatusCodeValue());
		// np paths pass both checks without a token, so the backend gets no UserId header and
		// answers "null".
		ResponseEntity<String> response = get("/np/getMsgCount", null);
		assertEquals(200, response.getStatusCodeValue());
		assertEquals("null", response.getBody());
	}

	/**
	 * Runs the filter outside Zuul. It clears the thread's shared RequestContext, fills it with a
	 * mock request and response, and calls run only when shouldFilter allows it, as Zuul would.
	 */
	private RequestContext authorize(String uri, String authorization) {
		RequestContext ctx = RequestContext.getCurrentContext();
		ctx.clear();
		MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
		if (authorization != null) {
			request.addHeader("Authorization", authorization);
		}
		ctx.setRequest(request);
		ctx.setResponse(new MockHttpServletResponse());
		if (authorizationFilter.shouldFilter()) {
			authorizationFilter.run();
		}
		return ctx;
	}

	@Test
	public void authorizationFilterAloneGuardsIgnorePathsWhenSignFilterIsDisabled() {
		assertTrue(authorize("/ui/x", null).sendZuulResponse()); // runs only after a passed sign check
		// With the sign filter switched off, the authorization filter must refuse bad requests on
		// its own.
		cfg.setDisable_signFilter(true);
		try {
			assertTrue(authorize("/ui/x", "Bearer demo-token").sendZuulResponse());
			assertTrue(authorize("/np/x", null).sendZuulResponse());
			RequestContext ctx = authorize("/ui/x", null);
			assertFalse(ctx.sendZuulResponse());
			// A refusal here carries 401 and rc 10001, the same as a missing-sign refusal through
			// the gateway.
			assertEquals(401, ctx.getResponseStatusCode());
			assertTrue(ctx.getResponseBody().contains("\"rc\":10001"));
			ctx = authorize("/ui/x", "Bearer unknown");
			assertFalse(ctx.sendZuulResponse());
			// An unknown token gives rc 1, the failure code of Result.newFaild with a message
			// only.
			assertTrue(ctx.getResponseBody().contains("\"rc\":1}"));
		} finally {
			// Restores the switch and unsets the thread-local context, so other tests see the
			// default config and a fresh context.
			cfg.setDisable_signFilter(false);
			RequestContext.getCurrentContext().unset();
		}
	}
}
