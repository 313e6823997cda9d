/*
 * Tests the ui service's getMsgCount endpoint against a local message-queue server, and tests its
 * Hystrix fallbacks. The static block writes one queue file, starts the server and points the mqs
 * Ribbon client at it, all before the Spring context is built. The fallback methods are also
 * called directly on MqsHystrixService to check their messages.
 */
package com.valdanix.ops.ui;

import static org.junit.Assert.assertEquals;

import com.valdanix.dto.Result;
import com.valdanix.mqs.MqsServer;
import com.valdanix.ops.ui.domain.SendMsgParam;
import com.valdanix.ops.ui.service.MqsHystrixService;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class MqsControllerTest {

    static {
        try {
            Path queues = Files.createTempDirectory("queues");
            // The file has three non-blank lines, and the blank line between m2 and m3 is not
            // counted, so the expected count is 3.
            Files.write(queues.resolve("orders"), "m1\nm2\n\nm3\n".getBytes());
            // Port 0 picks a free port, and the real one is read back from the server's address.
            int port = MqsServer.start(0, queues).getAddress().getPort();
            System.setProperty("mqs.ribbon.listOfServers", "localhost:" + port);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private MqsHystrixService mqs;

    @Test
    public void countsTheQueuesMessagesThroughMqs() {
        assertEquals("3", rest.getForObject("/getMsgCount?queueName=orders", String.class));
    }

    @Test
    public void fallsBackWhenMqsFails() {
        // A queue the server has no file for, or no queueName at all, ends in the fallback, which
        // writes the name as it was given, null included.
        assertEquals("getMsgCount error, 队列名称:nope", rest.getForObject("/getMsgCount?queueName=nope", String.class));
        assertEquals("getMsgCount error, 队列名称:null", rest.getForObject("/getMsgCount", String.class));
    }

    @Test
    public void otherFallbacksNameTheQueue() {
        SendMsgParam params = new SendMsgParam();
        params.setQueueName("orders");
        params.setMsg("m4");
        // Each fallback returns rc -1 with the queue name in err, and for sends the message text
        // too.
        Result<?> result = mqs.fallOnSendMessage(params);
        assertEquals(-1, result.getRc());
        assertEquals("发送队列消息失败, 队列名称:orders, 消息内容:m4", result.getErr());
        assertEquals("获取队列容量失败, 队列名称:orders", mqs.fallOnGetRemainSize("orders").getErr());
        assertEquals("接收队列消息失败, 队列名称:orders", mqs.fallOnReceiveMessage("orders", 1).getErr());
    }
}
