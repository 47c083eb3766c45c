/*
 * Posts to the home page endpoint without a menuid parameter and reuses MenuInfoWebApi's saveData
 * to turn the reply into an error report or a stored chat message.
 */
package com.ixvitro.bqpublic.webapi;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.httpUtil.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取首页数据的服务器接口
 */
public class HomePageInfoWebApi extends MenuInfoWebApi {
    private String url = "app!getIndexSetting.do";

    public HomePageInfoWebApi() {
        // super(0) sets menuId to 0 and a checksum string that includes menuid; the next line
        // replaces that string, because this request never sends menuid.
        super(0);
        this.paramsBySort = "&from=android&" +
                "siteid=" + siteid +
                "&userid=" + userid +
                "&ver=" + GlobalData.WEB_VERSION;
    }

    @Override
    public String fetchJsonData_post() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("from", "android"));
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("siteid", siteid));
        params.add(new BasicNameValuePair("ver", GlobalData.WEB_VERSION));
        params.add(new BasicNameValuePair("checksum", generaltCheckSum()));

        // Uses this class's own url field, not the one inherited from MenuInfoWebApi.
        return HttpUtil.requestWithPost(GlobalData.baseUrl + url, params);
    }

}
