/*
 * Fetches the URLs for the home and channel navigation tabs and writes them into the first two
 * items of NavigationStyle. The request always sends templateid 5, and the checksum string built
 * in the constructor mirrors those fixed parameters.
 */
package com.ixvitro.bqpublic.webapi;

import com.ixvitro.bqpublic.activity.main.NavigationStyle;
import com.ixvitro.bqpublic.activity.navitem.ClassifyNavItem;
import com.ixvitro.bqpublic.activity.navitem.HomePageNavItem;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.httpUtil.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取首页-频道页的地址的服务器端接口
 */
public class GetNavMenuAddWebApi extends AbsMobilePlusWebApi {
	private String url = "app!getTemplateMenu.do";

	public GetNavMenuAddWebApi() {
		// Must list the same parameters sent in fetchJsonData_post, sorted by key and in the same
		// format, or the checksum will not match.
		this.paramsBySort = "&from=android&" + "templateid=" + "5" + "&ver="
				+ GlobalData.WEB_VERSION;

	}

	@Override
	public String fetchJsonData_post() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("from", "android"));
		params.add(new BasicNameValuePair("templateid", "5"));
		params.add(new BasicNameValuePair("ver", GlobalData.WEB_VERSION));
		params.add(new BasicNameValuePair("checksum", generaltCheckSum()));

		String data = HttpUtil
				.requestWithPost(GlobalData.baseUrl + url, params);
		return data;

	}

	@Override
	public void saveData(String jsonData) {
		try {
			JSONObject obj = new JSONObject(jsonData);
			// Both keys are read before either item is changed, so a reply missing "index" or
			// "channel" throws before any setUrl and leaves both URLs as they were.
			String homePagerUrl = obj.getString("index");
			String classifyUrl = obj.getString("channel");
			// Assumes that position 0 holds a HomePageNavItem and position 1 holds a
			// ClassifyNavItem; the casts throw otherwise.
			HomePageNavItem homeItem = (HomePageNavItem) NavigationStyle
					.getInstace().getNavigationItem(0);
			homeItem.setUrl(homePagerUrl);
			ClassifyNavItem classifyItem = (ClassifyNavItem) NavigationStyle
					.getInstace().getNavigationItem(1);
			classifyItem.setUrl(classifyUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
