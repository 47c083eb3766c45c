/*
 * Holds a result code, a message and nested data whose address and port are both kept as strings.
 */
package com.ixvitro.bqpublic.webapi.data;

/**
 * 更新服务器地址的数据对象<br/>
 */
public class UpdateServerData {
    public String ret;
    public Data data;
    public String msg;

    public static class Data {
        public String address;
        public String port;
    }
}
