/*
 * Plain request body for sending a message: the target queue's name and the message text, filled
 * through setters.
 */
package com.valdanix.ops.ui.domain;

public class SendMsgParam {
    private String queueName;
    private String msg;

    public String getQueueName() {
        return queueName;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
