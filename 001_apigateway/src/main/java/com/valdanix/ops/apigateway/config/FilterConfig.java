/*
 * Registers SignFilter, AuthorizationFilter and PreFilter as Spring beans; because the container
 * creates them, the first two get their @Autowired fields, such as ApiGateWayConfig, injected.
 */
package com.valdanix.ops.apigateway.config;

import com.valdanix.ops.apigateway.PreFilter;
import com.valdanix.ops.apigateway.filter.AuthorizationFilter;
import com.valdanix.ops.apigateway.filter.SignFilter;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FilterConfig {

	@Bean
	public SignFilter signFilter() {
		return new SignFilter();
	}

	@Bean
	public AuthorizationFilter authorizationFilter(){
		return new AuthorizationFilter();
	}

	@Bean
	public PreFilter preFilter(){
		return new PreFilter();
	}

}
