/*
 * Wraps the remote queue-service client in a Hystrix command so a failed or timed-out count
 * request yields a formatted error string instead of an exception. The other fallbacks build error
 * Results with code -1 for capacity, receive and send failures.
 */
package com.valdanix.ops.ui.service;

import com.netflix.hystrix.contrib.javanica.annotation.HystrixCommand;
import com.valdanix.dto.Result;
import com.valdanix.ops.ui.domain.SendMsgParam;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MqsHystrixService {
    @Autowired
    MqsService mqsService;

    /**
     * Hystrix finds the fallback by name, and it must match this method's parameters and return
     * type.
     */
    @HystrixCommand(fallbackMethod = "fallOnGetMsgCount")
    public String getMsgCount(String queueName){
        return mqsService.getMsgCount(queueName);
    }


    public String fallOnGetMsgCount(String queueName){
        return String.format("getMsgCount error, 队列名称:%s", queueName);
    }


    public Result<?> fallOnGetRemainSize(String queueName){
        return Result.error(-1, String.format("获取队列容量失败, 队列名称:%s", queueName));
    }


    public Result<?> fallOnReceiveMessage(String queueName, int waitTime){
        return Result.error(-1, String.format("接收队列消息失败, 队列名称:%s", queueName));
    }


    public Result<?> fallOnSendMessage(SendMsgParam params){
        return Result.error(-1, String.format("发送队列消息失败, 队列名称:%s, 消息内容:%s", params.getQueueName(), params.getMsg()));
    }

}
