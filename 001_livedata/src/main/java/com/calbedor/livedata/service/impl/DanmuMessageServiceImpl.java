/*
 * Handles danmu messages. The body is decoded as UTF-8 JSON and the raw JSON is uploaded through
 * an HttpRepository. The JSON is then parsed with DanmuMsgDataParse, and the base class's save
 * indexes the result.
 */
package com.calbedor.livedata.service.impl;

import com.calbedor.livedata.Config;
import com.calbedor.livedata.entity.MessageParameter;
import com.calbedor.livedata.httppersist.HttpRepository;
import com.calbedor.livedata.parse.DanmuMsgDataParse;
import com.calbedor.livedata.service.MessageService;
import com.rabbitmq.client.Channel;

import org.springframework.amqp.core.Message;

public class DanmuMessageServiceImpl extends BaseEsMessageService<MessageParameter> implements MessageService {
    private HttpRepository httpRepository = new HttpRepository();


    public DanmuMessageServiceImpl(){
        dataParse = new DanmuMsgDataParse();
    }


    @Override
    public void handleReceiveMessage(Message message, Channel channel) throws Exception {
        String messageJson = new String(message.getBody(),"UTF-8");
        if(Config.isDebug){
            System.out.println(messageJson);
            System.out.println("save save save:"+Thread.currentThread().getName());
        }
        // The upload comes before parsing, so a message that later fails to parse has already been
        // sent. If the upload throws, parsing and indexing are skipped.
        httpRepository.uploadMessageJson(messageJson);
        MessageParameter parameter = dataParse.parseData(messageJson);
        save(parameter);

    }
}
