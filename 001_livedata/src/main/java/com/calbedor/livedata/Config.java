package com.calbedor.livedata;

/**
 * 项目配置
 *
 */
public class Config {
    // 开关调试模式 
    public static boolean isDebug = false;

    //ES 心跳数据索引
    public static final String ES_HEARTBEAT_INDEX_PREFIX = "live-heartbeat-";
    //ES 心跳数据索引类型
    public static final String ES_HEARTBEAT_INDEX_TYPE = "live-heartbeat-type";

    //弹幕数据存储
    public static final String ES_DANMU_INDEX_PREFIX = "live-danmu-";
    //弹幕数据索引类型
    public static final String ES_DANMU_INDEX_TYPE = "live-danmu-type";
}
