/*
 * Parses a server reply whose JSON holds a string "code" and records that code. Any code other
 * than the success value counts as a failure: the reply's "msg" is stored and a MsgException is
 * thrown. The success value is "0" unless the constructor sets another.
 */
package com.fenvero.jsgnsmrz.http.net;

import org.json.JSONObject;

public class BBean extends BaseModelAndParse {
    //请求code
    private String code = "";
    //请求msg
    private String msg = "";
    //服务器返回成功的code
    private String SUCCESS = "0";

    /*
    解析方法
     */
    @Override
    public void parse(String s) throws Exception {
        JSONObject object = new JSONObject(s);
        String code = object.getString("code");
        setCode(code);

        // Plain string equality, so with the default success value a code of "00" counts as a
        // failure.
        if (!code.equals(SUCCESS)) {
            String msg = object.getString("msg");
            setMsg(msg);
            throw new MsgException(msg);
        }
    }

    public BBean() {
    }

    public BBean(String SUCCESS) {
        this.SUCCESS = SUCCESS;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getSUCCESS() {
        return SUCCESS;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
