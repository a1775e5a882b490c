/*
 * Builds the RabbitMQ connection, listener container and message service from the mode that main
 * stores in MainApplication.COMMOND_PARAMETER, so that field must be set before the context
 * starts. Mode "1" picks the ES virtual host, queue and EsMessageServiceImpl, and mode "2" picks
 * the danmu ones. The connection factory feeds the container, and the container hands each
 * delivered message to the injected ChannelAwareMessageListener.
 */
package com.calbedor.livedata.configuration;

import com.calbedor.livedata.Config;
import com.calbedor.livedata.MainApplication;
import com.calbedor.livedata.service.MessageService;
import com.calbedor.livedata.service.impl.DanmuMessageServiceImpl;
import com.calbedor.livedata.service.impl.EsMessageServiceImpl;

import org.springframework.amqp.core.AcknowledgeMode;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.ChannelAwareMessageListener;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * RabbitMQ配置
 *
 */
@Configuration
public class RabbitmqConfiguration {
    @Value("${mq.rabbitmq.host}")
    private String host;
    @Value("${mq.rabbitmq.port}")
    private int port;
    @Value("${mq.rabbitmq.username}")
    private String username;
    @Value("${mq.rabbitmq.password}")
    private String password;

    @Value("${mq.es.virtual-host}")
    private String esVirtualHost;

    @Value("${mq.danmu.virtual-host}")
    private String danmuVirtualHost;
    
    @Value("${mq.es.queuename}")
    public String esQueuename;

    @Value("${mq.danmu.queuename}")
    public String danmuQueuename;

    @Value("${mq.exchange}")
    public String exchange;

    @Value("${mq.routeKey}")
    public String routeKey;

    /**
     * These two fields only record the last choice made by the bean methods below; each is
     * overwritten whenever its bean method runs.
     */
    private String currentQueueName = "";
    private String currentVirtualHost = "";

    @Autowired
    ChannelAwareMessageListener channelAwareMessageListener;

    @Bean
    public ConnectionFactory connectionFactory() {
        currentVirtualHost = getCurrentVirtualHost();
        if (Config.isDebug) {
            System.out.println("currentVirtualHost:" + currentVirtualHost);
        }

        CachingConnectionFactory connectionFactory = new CachingConnectionFactory(host, port);
        connectionFactory.setUsername(username);
        connectionFactory.setPassword(password);
        connectionFactory.setVirtualHost(currentVirtualHost);
        return connectionFactory;
    }

    @Bean
    public SimpleMessageListenerContainer messageContainer() {
        currentQueueName = getCurrentQueueName();
        if (Config.isDebug) {
            System.out.println("currentQueueName:" + currentQueueName);
        }

        // In a @Configuration class Spring proxies @Bean methods, so this call returns the
        // existing connection factory bean rather than a second connection.
        SimpleMessageListenerContainer container = new SimpleMessageListenerContainer(connectionFactory());
        container.setQueues(new Queue(currentQueueName));
        container.setExposeListenerChannel(true);
        // One fixed consumer handles messages one at a time, in the order the queue delivers them.
        container.setMaxConcurrentConsumers(1);
        container.setConcurrentConsumers(1);
        // With NONE the broker treats each message as acknowledged when it is sent, so a message
        // is not redelivered if the listener throws.
        container.setAcknowledgeMode(AcknowledgeMode.NONE); // 设置确认模式为自动确认
        container.setMessageListener(channelAwareMessageListener);
        return container;
    }

    @Bean
    public MessageService messageReceiveService() {
        MessageService messageReceiveService = null;
        // Any mode other than "1" or "2" leaves the service null.
        switch (MainApplication.COMMOND_PARAMETER) {
            case "1":
                messageReceiveService = new EsMessageServiceImpl();
                break;
            case "2":
                messageReceiveService = new DanmuMessageServiceImpl();
                break;
            default:
                break;
        }
        return messageReceiveService;
    }

    public String getCurrentVirtualHost() {
        //默认虚拟主机
        String result = "livelog";
        switch (MainApplication.COMMOND_PARAMETER) {
            case "1":
                result = esVirtualHost;
                break;
            case "2":
                result = danmuVirtualHost;
                break;
            default:
                break;
        }
        return result;
    }

    public String getCurrentQueueName() {
        String result = "";
        switch (MainApplication.COMMOND_PARAMETER) {
            case "1":
                result = esQueuename;
                break;
            case "2":
                result = danmuQueuename;
                break;
            default:
                break;
        }
        return result;
    }
}
