/*
 * Contract for reply models: parse fills the model from the reply text, and YlCallback then
 * compares getCode with getSUCCESS.
 */
package com.fenvero.jsgnsmrz.http.net;

public abstract class BaseModelAndParse {

    /**
     * 解析json
     */
    public abstract void parse(String s) throws Exception;

    /**
     * 获取code
     */
    public abstract String getCode();

    public abstract String getSUCCESS();
}
