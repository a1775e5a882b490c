/*
 * Checks that ReceiveMessageService.onMessage returns without throwing when given text that is not
 * valid JSON; the test passes as long as no exception escapes.
 */
package com.calbedor.livedata.service;

import com.calbedor.livedata.service.impl.EsMessageServiceImpl;

import org.junit.Test;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;

public class ReceiveMessageServiceTest {

    @Test
    public void aMalformedMessageIsLoggedNotThrown() {
        ReceiveMessageService service = new ReceiveMessageService();
        service.messageService = new EsMessageServiceImpl();

        service.onMessage(new Message("{not json".getBytes(), new MessageProperties()), null);
    }
}
