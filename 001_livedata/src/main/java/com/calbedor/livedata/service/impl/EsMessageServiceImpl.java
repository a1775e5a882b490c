/*
 * Handles statistics messages. The body is decoded as UTF-8 JSON and parsed with
 * StatisticsMsgDataParse. The resulting parameter is indexed through the base class's save.
 */
package com.calbedor.livedata.service.impl;

import com.calbedor.livedata.Config;
import com.calbedor.livedata.entity.MessageParameter;
import com.calbedor.livedata.parse.StatisticsMsgDataParse;
import com.calbedor.livedata.service.MessageService;
import com.rabbitmq.client.Channel;

import org.springframework.amqp.core.Message;

public class EsMessageServiceImpl extends BaseEsMessageService<MessageParameter> implements MessageService {

    public EsMessageServiceImpl(){
        dataParse = new StatisticsMsgDataParse();
    }

    @Override
    public void handleReceiveMessage(Message message, Channel channel) throws Exception {
        String messageJson = new String(message.getBody(),"UTF-8");
        if(Config.isDebug){
            System.out.println(messageJson);
            System.out.println("save save save:"+Thread.currentThread().getName());
        }
        // A null result is passed on as is, and save returns early for it.
        MessageParameter parameter = dataParse.parseData(messageJson);

        save(parameter);
    }
}
