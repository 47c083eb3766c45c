/*
 * Holds an error code and message; the message-only constructor leaves errcode at 0.
 */
package com.ixvitro.bqpublic.webapi.data;

/**
 * 一级错误返回类.<br/>
 */
public class ErrorData {
    public int errcode;
    public String errmsg;

    public ErrorData() {

    }

    public ErrorData(String errmsg) {
        this.errmsg = errmsg;
    }
}
