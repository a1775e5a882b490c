/*
 * Turns one danmu message in JSON into the Elasticsearch write parameters for it.
 * parseMessageToMap copies a fixed set of known fields into a map, and parseData then derives the
 * index from the room field touserid and the alias from today's date. Empty input gives null, and
 * malformed JSON throws from Jackson up to the caller.
 */
package com.calbedor.livedata.parse;

import com.calbedor.livedata.Config;
import com.calbedor.livedata.entity.MessageParameter;
import com.calbedor.livedata.util.DateTimeUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.Map;

public class DanmuMsgDataParse implements IDataParse<MessageParameter> {

    //弹幕数据解析：并返回Es解析参数
    @Override
    public MessageParameter parseData(String logData) throws Exception {
        // The raw text is stored first, but the object is only returned when parsing produces a
        // map, so empty input gives null rather than a half-filled parameter.
        MessageParameter messageParameter = new MessageParameter();
        messageParameter.setSourceData(logData);

        Map<String, Object> values = parseMessageToMap(logData);
        if (values != null) {

            // parseMessageToMap always stores touserid as a String through asText, so this cast
            // holds; a message without the key gives null here.
            String roomid = (String) values.get("touserid");
            // The date comes from the local clock at parse time, not from the message's own
            // timestamp fields.
            String date = DateTimeUtil.longToString(System.currentTimeMillis(), "yyyy-MM-dd");
            // Without a room the index falls back to "live-danmu-none-<yyyy-MM-dd>", a name apart from
            // the alias "live-danmu-<yyyy-MM-dd>".
            if (roomid == null || "".equals(roomid)) {
                roomid = "none-" + date;
            }

            //索引：实际
            String index = Config.ES_DANMU_INDEX_PREFIX + roomid;
            //索引:别名
            String aliases = Config.ES_DANMU_INDEX_PREFIX + date;

            messageParameter.setId("");//自动生成
            messageParameter.setAliases(aliases);
            // Type 2 marks danmu data, while StatisticsMsgDataParse marks heartbeat data with 1.
            messageParameter.setMessageType(2);
            messageParameter.setIndex(index);
            messageParameter.setType(Config.ES_DANMU_INDEX_TYPE);
            messageParameter.setValues(values);

            return messageParameter;
        }
        return null;
    }

    /**
     * 将json转换成map
     */
    private Map<String, Object> parseMessageToMap(String msgJson) throws Exception {
        // Both null and empty input return null here, and parseData turns that into a null result.
        if (msgJson == null || msgJson.isEmpty() || "".equals(msgJson)) {
            return null;
        }

        ObjectMapper mapper = new ObjectMapper();
        ObjectNode objectNode = mapper.readValue(msgJson, ObjectNode.class);

        if (objectNode == null || !objectNode.isObject()) {
            return null;
        }

        // Only the keys checked below are copied, and any other key in the message is dropped. A
        // missing key stays out of the map rather than being stored as null.
        Map<String, Object> maps = new HashMap<>();

        if (objectNode.has("id")) {
            // asInt gives 0 when the value cannot be read as a number, and numeric text such as
            // "12" becomes 12.
            int id = objectNode.get("id").asInt();
            maps.put("id", id);
        }
        if (objectNode.has("fromuserid")) {
            //发送人
            String fromuserid = objectNode.get("fromuserid").asText();
            maps.put("fromuserid", fromuserid);
        }
        if (objectNode.has("touserid")) {
            //房间号
            String touserid = objectNode.get("touserid").asText();
            maps.put("touserid", touserid);
        }
        if (objectNode.has("objectname")) {
            //事件类型
            String objectname = objectNode.get("objectname").asText();
            maps.put("objectname", objectname);
        }
        if (objectNode.has("content")) {
            //发送内容
            String content = objectNode.get("content").asText();
            maps.put("content", content);
        }
        if (objectNode.has("timestamp")) {
            //时间戳
            String timestamp = objectNode.get("timestamp").asText();
            maps.put("timestamp", timestamp);
        }
        if (objectNode.has("msgtimestamp")) {
            //是时间戳
            String msgtimestamp = objectNode.get("msgtimestamp").asText();
            maps.put("msgtimestamp", msgtimestamp);
        }
        if (objectNode.has("channeltype")) {
            //事件
            String channeltype = objectNode.get("channeltype").asText();
            maps.put("channeltype", channeltype);
        }
        if (objectNode.has("msguid")) {
            String msguid = objectNode.get("msguid").asText();
            maps.put("msguid", msguid);
        }
        if (objectNode.has("msgtime")) {
            //发送时间
            String msgtime = objectNode.get("msgtime").asText();
            maps.put("msgtime", msgtime);
        }
        if (objectNode.has("pauseseconds")) {
            //倒计时
            int pauseseconds = objectNode.get("pauseseconds").asInt();
            maps.put("pauseseconds", pauseseconds);
        }
        return maps;
    }
}
