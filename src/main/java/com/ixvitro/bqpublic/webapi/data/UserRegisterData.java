/*
 * Holds three string fields sent for registration; nothing here checks them.
 */
package com.ixvitro.bqpublic.webapi.data;

/**
 * 用户注册所提交的数据组.<br/>
 */
public class UserRegisterData {

    public String type;

    public String password;

    public String visitor_id;
}
