/*
 * Reports one app open to the server: fetchJsonData_post posts the platform, site id, user id and
 * web version with a checksum to app!addOpenCount.do under GlobalData.baseUrl, and saveData
 * ignores whatever comes back.
 */
package com.ixvitro.bqpublic.webapi;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.httpUtil.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 平台统计模块，上报应用打开次数
 * 
 */
public class StatisticsWebApi extends AbsMobilePlusWebApi {
	private String url = "app!addOpenCount.do";

	public StatisticsWebApi() {
		// Holds the same fields as the post below, in alphabetical key order, with the static
		// siteid and userid read once at construction.
		paramsBySort = "&from=android&siteid=" + AbsMobilePlusWebApi.siteid + "&userid="
				+ AbsMobilePlusWebApi.userid + "&ver=" + GlobalData.WEB_VERSION;
	}

	@Override
	public String fetchJsonData_post() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("from", "android"));
		params.add(new BasicNameValuePair("siteid", siteid));
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("ver", GlobalData.WEB_VERSION));
		params.add(new BasicNameValuePair("checksum", generaltCheckSum()));
		return HttpUtil.requestWithPost(GlobalData.baseUrl + url, params);
	}

	@Override
	public void saveData(String jsonData) {
	}

}
