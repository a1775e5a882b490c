/*
 * Carries one parsed message from a parser to the code that stores it. Index and type name the
 * Elasticsearch target, id names the document, aliases names an alias to attach, and values holds
 * the document body. The raw text and message type can be set here, but no getter reads them back.
 */
package com.calbedor.livedata.entity;

import java.util.Map;

/**
 * One parsed message: the Elasticsearch index, type, alias and id it goes to, and its values.
 */
public class MessageParameter {
    //原始消息
    private String sourceData;
    private String id;
    /**
     * Holds one alias name, not a list; the tests expect live-danmu- or live-heartbeat- followed
     * by the date.
     */
    private String aliases;
    //1:心跳数据 2:弹幕消息
    private int messageType;
    private String index;
    private String type;
    private Map<String, Object> values;

    public void setSourceData(String sourceData) {
        this.sourceData = sourceData;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAliases() {
        return aliases;
    }

    public void setAliases(String aliases) {
        this.aliases = aliases;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public void setValues(Map<String, Object> values) {
        this.values = values;
    }
}
