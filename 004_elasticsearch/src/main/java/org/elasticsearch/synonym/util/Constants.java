/*
 * Shared names for the synonym files, the index directory and the index fields. The paths are
 * relative and are resolved against a base directory by FileUtils and SynonymIndexUtil. The path
 * fields are static but not final, while the flag values "0" for user and "1" for system are
 * written to the files' callers and stored in the index flag field.
 */
package org.elasticsearch.synonym.util;

/**
 * PAGE_SIZE caps both word-query hits and the default page length. SYNONYM_WORD_SEPARATOR splits a
 * line into the words indexed under INDEX_FIELD, so buildIndex skips any line without a comma.
 */
public class Constants {
    /**
     * 页面一页显示数据行大小
     */
    public static final int PAGE_SIZE = 15;

    /**
     * ANSJ系统同义词文件存放路径
     */
    public static String synonymFilePath = "ansj/synonym/synonym.dir";

    /**
     * ANSJ用户自定义同义词文件存放路径
     */
    public static String userSynonymFilePath = "ansj/synonym/usersynonym.dir";

    /**
     * 历次删除的，并且是系统自带的同义词存放文件
     */
    public static String synonymDelFilePath = "ansj/synonym/synonymdelete.dir";
    
    /**
     * 文件中标记同义词为用户自定义的
     */
    public static final String ISUSER = "0";
    
    /**
     * 文件中标记同义词为系统自带的同义词
     */
    public static final String ISSYSTEM = "1";

    /**
     * ANSJ同义词索引存放地址
     */
    public static String synonymIndexPath = "ansj/synonym/index";

    /**
     * 建立索引的词
     */
    public static final String INDEX_FIELD = "word";

    /**
     * 索引存储的同义词
     */
    public static final String STORE_FIELD = "synonym";

    /**
     * 是否是系统同义词标志
     */
    public static final String SYSTEM_SYNONYM_FLAG = "flag";
    
    /**
     * 保存到文件或者保存到索引文件时，使用的同义词词分隔符
     */
    public static final String SYNONYM_WORD_SEPARATOR = ",";
}
