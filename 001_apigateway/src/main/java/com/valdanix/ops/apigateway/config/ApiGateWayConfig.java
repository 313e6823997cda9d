/*
 * Holds the two gateway settings the filters read: the switch that disables signature checking and
 * the path setting passed to ApiGateWayUtils.isMatch; @RefreshScope lets both be re-read on
 * refresh.
 */
package com.valdanix.ops.apigateway.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Configuration;

@RefreshScope
@Configuration
public class ApiGateWayConfig {

	@Value("${zuul.SignFilter.pre.disable:false}")
	private Boolean disable_signFilter;

	/**
	 * No default is given, so this property must be defined for the bean to be created.
	 */
	@Value("${ignore_paths}")
	private String ignorePaths;

	public String getIgnorePaths() {
		return ignorePaths;
	}

	public void setIgnorePaths(String ignorePaths) {
		this.ignorePaths = ignorePaths;
	}

	public Boolean getDisable_signFilter() {
		return disable_signFilter;
	}

	public void setDisable_signFilter(Boolean disable_signFilter) {
		this.disable_signFilter = disable_signFilter;
	}

}
