package com.valdanix.ops.apigateway;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.netflix.zuul.EnableZuulProxy;

/**
 * Scans all of com.valdanix so that the sign-in client and the cache service are created too.
 */
@SpringBootApplication(scanBasePackages = "com.valdanix")
@EnableZuulProxy
public class ApiGateWayApplication {

	public static void main(String[] args) {
		SpringApplication.run(ApiGateWayApplication.class, args);
	}
}
