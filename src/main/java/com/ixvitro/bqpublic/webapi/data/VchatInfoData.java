/*
 * Holds route and server addresses, a route port and a user id as strings, plus a numeric site id.
 */
package com.ixvitro.bqpublic.webapi.data;

/**
 * vchat服务器数据
 */
public class VchatInfoData {
    public String vchat_route_addr;
    public String vchat_route_port;
    public String vchat_server_addr;
    public String vchat_user_id;
    public int siteid;
}
