/*
 * Resolves the site's API base address, which the menu, statistics and chat-info calls add their
 * paths to. It posts to a fixed host. On success, saveData sets GlobalData.baseUrl from
 * siteDomain, puts versionType in Constants.AppUser.IS_OPEN, saves the address in SystemSetting
 * and passes it to the optional IWebApi. Failures come in three kinds, each sent to getWebApiFail:
 * an unparseable reply gives access_fail, a server errcode gives the server's ErrorData, and a
 * reply without data gives access_server_fail.
 */
package com.ixvitro.bqpublic.webapi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvitro.bqpublic.activity.iupdate.IWebApi;
import com.ixvitro.bqpublic.common.Constants;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.data.SystemSetting;
import com.ixvitro.bqpublic.httpUtil.HttpUtil;
import com.ixvitro.bqpublic.webapi.data.ErrorData;
import com.ixvitro.bqpublic.webapi.data.WebApiData;
import com.dorlarex.bqpublic.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class WebApiInfoWebApi extends AbsMobilePlusWebApi {
	private Logger logger = Logger.getLogger(WebApiInfoWebApi.class);
	private IWebApi iWebApi;



	protected String url = "product!getProductInfo.do";

	public WebApiInfoWebApi() {

		paramsBySort = "&from=android&siteid=" + AbsMobilePlusWebApi.siteid + "&ver="
				+ GlobalData.WEB_VERSION;
	}
	
	public void setiWebApi(IWebApi iWebApi) {
		this.iWebApi = iWebApi;
	}

	@Override
	public String fetchJsonData_post() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("from", "android"));
		params.add(new BasicNameValuePair("siteid", siteid));
		params.add(new BasicNameValuePair("ver", GlobalData.WEB_VERSION));
		params.add(new BasicNameValuePair("checksum", generaltCheckSum()));
		// The host is fixed here instead of using GlobalData.baseUrl, because this call is the one
		// that sets that value.
		return HttpUtil.requestWithPost("http://main.vendor.example/api/" + url, params);
	}

	@Override
	public void saveData(String jsonData) {
		System.out.println("WebApiInfoWebApi jsonData:" + jsonData);
		Gson gson = new Gson();

		// 返回的数据不能解析成JSONobject的形式
		JSONObject object = null;
		try {
			object = new JSONObject(jsonData);
		} catch (JSONException e) {
			// 保存失败
			e.printStackTrace();
			logger.error(e.getMessage());
			ErrorData errorData = new ErrorData(GlobalData.applicationContext.getResources()
					.getString(R.string.access_fail));
			if (iWebApi != null) {
				iWebApi.getWebApiFail(errorData);
			}
			return;
		}

		try {
			// A site reply has no errcode key, so getInt throws JSONException and the catch below
			// handles success; any errcode of zero or more is a failure.
			if (object.getInt("errcode") >= 0) {
				Type type = new TypeToken<ErrorData>() {
				}.getType();
				ErrorData errorData = gson.fromJson(jsonData, type);
				System.out.println("WebApiInfoWebApi ErrorData:" + errorData);
				if (iWebApi != null) {
					iWebApi.getWebApiFail(errorData);
				}
			}
		} catch (JSONException e) {
			Type type = new TypeToken<WebApiData>() {
			}.getType();
			WebApiData webApiData = gson.fromJson(jsonData, type);
			if(webApiData == null || webApiData.data == null){
				ErrorData errorData = new ErrorData(GlobalData.applicationContext.getResources()
						.getString(R.string.access_server_fail));
				if (iWebApi != null) {
					iWebApi.getWebApiFail(errorData);
				}
			}else{
				GlobalData.baseUrl = "http://"+webApiData.data.siteDomain+"/api/";
				Constants.AppUser.IS_OPEN = webApiData.data.versionType;
				// 保存Web API到本地
				SystemSetting.getInstance().setWebApi(GlobalData.baseUrl);
				if (iWebApi != null) {
					iWebApi.getWebApiSucc(GlobalData.baseUrl);
				}
				System.out.println("WebApiInfoWebApi:"+webApiData);
			}
			
		}

		
	}
}
