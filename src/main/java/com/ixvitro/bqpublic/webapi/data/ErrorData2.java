/*
 * Holds a string result code and message; the message-only constructor sets msg and leaves ret
 * null.
 */
package com.ixvitro.bqpublic.webapi.data;

/**
 * 二级错误返回类.<br/>
 */
public class ErrorData2 {
    public String ret;
    public String msg;

    public ErrorData2() {

    }

    public ErrorData2(String errmsg) {
        this.msg = errmsg;
    }
}
