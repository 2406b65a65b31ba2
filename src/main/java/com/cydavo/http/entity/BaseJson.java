/*
 * Common Gson-mapped response fields. ret is also read from the key re and msg from errMsg, and
 * getMsg returns an empty string in place of null.
 */
package com.cydavo.http.entity;

import com.google.gson.annotations.SerializedName;

public class BaseJson {

    @SerializedName(value = "ret", alternate = "re")
    private int ret;

    @SerializedName(value = "msg", alternate = "errMsg")
    private String msg;

    private String token;

    public int getRet() {
        return ret;
    }

    public String getMsg() {

        return msg == null ? "" : msg;
    }

    public String getToken() {
        return token;
    }


    public void setRet(int ret) {
        this.ret = ret;
    }

}
