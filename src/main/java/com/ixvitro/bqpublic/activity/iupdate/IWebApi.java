/*
 * On success it receives the Web API base URL; on failure it receives an ErrorData.
 */
package com.ixvitro.bqpublic.activity.iupdate;

import com.ixvitro.bqpublic.webapi.data.ErrorData;

/**
 * 获取Web API地址的结果通知
 */
public interface IWebApi {
    public void getWebApiSucc(String baseUrl);

    public void getWebApiFail(ErrorData error);
}
