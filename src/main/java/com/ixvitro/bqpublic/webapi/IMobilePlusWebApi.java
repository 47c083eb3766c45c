package com.ixvitro.bqpublic.webapi;

/**
 * MobilePlus服务器端接口
 */
public interface IMobilePlusWebApi {

    /**
     * 向服务器发送GET请求
     */
    void doGet();

    /**
     * 向服务器发送POST请求
     */
    void doPost();
}
