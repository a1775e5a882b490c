/*
 * Listens for AMQP messages with access to the channel and hands each message, with its channel,
 * to the injected MessageService. The listener method is marked to run on the executor named
 * myExecutor. Any Exception from the handler is caught here and logged, not rethrown.
 */
package com.calbedor.livedata.service;

import com.calbedor.livedata.Config;
import com.rabbitmq.client.Channel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.core.ChannelAwareMessageListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * 接收消息
 */
@Service
public class ReceiveMessageService implements ChannelAwareMessageListener {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    MessageService messageService;


    @Async("myExecutor")
    @Override
    public void onMessage(Message message, Channel channel){
        if(Config.isDebug){
            System.out.println("接受到消息:"+Thread.currentThread().getName());
        }
        try{
            messageService.handleReceiveMessage(message,channel);
        }catch (Exception e){
            // Only the exception class and message are logged; the stack trace is dropped.
            logger.error("处理消息错误:"+e.getClass().getName()+":"+e.getMessage());
        }
    }

}
