/*
 * Declares a Feign client for the service registered as mqs, with Spring generating the HTTP calls
 * at runtime.
 */
package com.valdanix.ops.ui.service;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient("mqs")
public interface MqsService {

    @RequestMapping(method = RequestMethod.GET, value="/mqs/getMsgCount", produces = "*/*", consumes = "*/*")
    String getMsgCount(@RequestParam("queueName") String queueName);
}
