/*
 * Five static, non-final string codes, one for each synonym operation named by its field.
 */
package org.elasticsearch.synonym.util;

public class TypeConstant {
    public static String QUERYINDEXBYPAGE = "QIBP";
    public static String QUERYINDEXBYWORD = "QIBW";
    public static String ADDSYNONYM = "AS";
    public static String DELETESYNONYM = "DS";
    public static String UPDATESYNONYM = "US";
}
