/*
 * Exposes a GET endpoint at /getMsgCount that passes the queue name to the Hystrix-wrapped service
 * and returns its string reply unchanged.
 */
package com.valdanix.ops.ui.controller;

import com.valdanix.ops.ui.service.MqsHystrixService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class MqsController {
    @Autowired
    private MqsHystrixService mqs;

    @RequestMapping(value="/getMsgCount", method = RequestMethod.GET)
    public String getMsgCount(String queueName){
        return mqs.getMsgCount(queueName);
    }
}
