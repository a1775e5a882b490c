/*
 * Declares the contract for handling one AMQP message together with its channel.
 */
package com.calbedor.livedata.service;

import com.rabbitmq.client.Channel;

import org.springframework.amqp.core.Message;

public interface MessageService {
    void handleReceiveMessage(Message message,Channel channel) throws Exception;
}
