/*
 * Generic contract that turns one raw log string into a parsed result of type T.
 */
package com.calbedor.livedata.parse;

public interface IDataParse<T> {
    T parseData(String logData) throws Exception;
}
