/*
 * Turns one heartbeat JSON message into Elasticsearch write parameters. A fixed set of fields is
 * copied into a map, with time converted from milliseconds to seconds. The index comes from
 * room_id and the alias from today's date. Empty input returns null, and malformed JSON throws to
 * the caller.
 */
package com.calbedor.livedata.parse;

import com.calbedor.livedata.Config;
import com.calbedor.livedata.entity.MessageParameter;
import com.calbedor.livedata.util.DateTimeUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.Map;

public class StatisticsMsgDataParse implements IDataParse<MessageParameter> {

    //统计数据解析：并返回Es解析参数
    @Override
    public MessageParameter parseData(String logData) throws Exception {
        MessageParameter messageParameter = new MessageParameter();
        // The raw text is kept with the parameter, but nothing is returned unless the JSON gives a
        // map.
        messageParameter.setSourceData(logData);

        Map<String, Object> values = parseMessageToMap(logData);
        if (values != null) {

            // room_id is always stored as text by parseMessageToMap, so the cast holds, and a
            // missing key yields null.
            String roomid = (String) values.get("room_id");
            String date = DateTimeUtil.longToString(System.currentTimeMillis(), "yyyy-MM-dd");
            // A missing or empty room_id gives the dated index "live-heartbeat-none-<yyyy-MM-dd>",
            // whose name differs from the alias, so it can carry the alias beside the rooms.
            if (roomid == null || "".equals(roomid)) {
                roomid = "none-" + date;
            }

            //索引：实际
            String index = Config.ES_HEARTBEAT_INDEX_PREFIX + roomid;
            //索引:别名
            String aliases = Config.ES_HEARTBEAT_INDEX_PREFIX + date;


            messageParameter.setId("");//自动生成
            messageParameter.setMessageType(1);
            messageParameter.setAliases(aliases);
            messageParameter.setIndex(index);
            messageParameter.setType(Config.ES_HEARTBEAT_INDEX_TYPE);
            messageParameter.setValues(values);

            return messageParameter;
        }
        return null;
    }

    /**
     * 将json转换成map
     */
    private Map<String, Object> parseMessageToMap(String msgJson) throws Exception {
        if (msgJson == null || msgJson.isEmpty() || "".equals(msgJson)) {
            return null;
        }

        ObjectMapper mapper = new ObjectMapper();
        ObjectNode objectNode = mapper.readValue(msgJson, ObjectNode.class);

        if (objectNode == null || !objectNode.isObject()) {
            return null;
        }

        // Keys other than the six checked below are dropped, and absent keys are simply left out.
        Map<String, Object> maps = new HashMap<>();

        if (objectNode.has("current_route_name")) {
            //页面
            String current_route_name = objectNode.get("current_route_name").asText();
            maps.put("current_route_name", current_route_name);
        }
        if (objectNode.has("imei")) {
            //设备
            String imei = objectNode.get("imei").asText();
            maps.put("imei", imei);
        }
        if (objectNode.has("platform")) {
            //平台
            String platform = objectNode.get("platform").asText();
            maps.put("platform", platform);
        }
        if (objectNode.has("user_id")) {
            //用户ID
            String user_id = objectNode.get("user_id").asText();
            maps.put("user_id", user_id);
        }
        if (objectNode.has("room_id")) {
            //房间号
            String roomid = objectNode.get("room_id").asText();
            maps.put("room_id", roomid);
        }
        if (objectNode.has("time")) {
            //是毫秒值
            long time = objectNode.get("time").asLong();
            // Integer division truncates to whole seconds; for example, 1700000000999 ms becomes
            // 1700000000.
            maps.put("time", time / 1000);
        }
        return maps;
    }
}
