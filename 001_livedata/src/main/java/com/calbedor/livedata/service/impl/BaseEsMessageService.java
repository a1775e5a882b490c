/*
 * Stores one parsed MessageParameter in Elasticsearch through the injected TransportClient, then
 * points an alias at its index if the parameter names one. Subclasses assign dataParse in their
 * constructors, parse the message body with it, and pass the result to save. Failures in the
 * indexing and alias steps are caught separately, logged or printed, and not rethrown.
 */
package com.calbedor.livedata.service.impl;

import com.calbedor.livedata.Config;
import com.calbedor.livedata.entity.MessageParameter;
import com.calbedor.livedata.parse.IDataParse;

import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.client.transport.TransportClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class BaseEsMessageService<T> {
    private Logger logger = LoggerFactory.getLogger(BaseEsMessageService.class);


    @Autowired
    TransportClient transportClient;

    /**
     * Set by each subclass constructor; it stays null in any subclass that never assigns it.
     */
    protected IDataParse<T> dataParse;

    protected void save(MessageParameter param){
        // An empty message parses to null and is skipped.
        if(null == param){
            return;
        }
        IndexRequestBuilder prepareIndex = transportClient.prepareIndex();
        prepareIndex.setIndex(param.getIndex());
        prepareIndex.setType(param.getType());
        prepareIndex.setSource(param.getValues());
        // With a non-empty id, a later message with the same id overwrites the document; otherwise
        // Elasticsearch generates an id, so each call adds a new document.
        if(null != param.getId() && !param.getId().isEmpty()){
            prepareIndex.setId(param.getId());
        }

        try{
            prepareIndex.execute().actionGet();
            if(Config.isDebug){
                System.out.println("ES 插入成功");
            }
        }catch (Exception e){
            logger.error("处理消息错误:"+e.getClass().getName()+":"+e.getMessage());
        }

        // 配置别名
        if(null != param.getAliases() && !param.getAliases().equals("")){
            // This still runs when indexing failed above, because that failure is only logged.
            try {
                transportClient.admin().indices().prepareAliases()
                        .addAlias(param.getIndex(), param.getAliases()).execute().actionGet();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
