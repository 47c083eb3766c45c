/*
 * Looks up the update server and then triggers an update check. The post goes to a fixed host set
 * in the constructor instead of GlobalData.baseUrl, so it does not depend on the site lookup
 * having run. saveData reads the string field ret. Zero means success: the returned address and
 * port go into GlobalData.UPDATE_HOST and UPDATE_HOST_PORT, and UpdateManage.checkUpdate is
 * called. A positive ret is only logged, and a negative one changes nothing.
 */
package com.ixvitro.bqpublic.webapi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.httpUtil.HttpUtil;
import com.ixvitro.bqpublic.manager.UpdateManage;
import com.ixvitro.bqpublic.webapi.data.ErrorData2;
import com.ixvitro.bqpublic.webapi.data.UpdateServerData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateServerInfoWebApi extends AbsMobilePlusWebApi {

	private Logger logger = Logger.getLogger("");

	public UpdateServerInfoWebApi() {
		baseUrl = "http://main.vendor.example/api/";
		paramsBySort = "&from=android";
	}

	protected String url = "sysSetting!getServerInfo.do";

	@Override
	public String fetchJsonData_post() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("from", "android"));
		params.add(new BasicNameValuePair("checksum", generaltCheckSum()));
		return HttpUtil.requestWithPost(baseUrl + url, params);
	}

	@Override
	public void saveData(String jsonData) {
		Gson gson = new Gson();
		JSONObject jobj = null;
		try {
			jobj = new JSONObject(jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			return;
		}

		try {
			// 返回0表示成功，大于0表示错误代码
			if (Integer.parseInt(jobj.getString("ret")) > 0) {
				Type type = new TypeToken<ErrorData2>() {
				}.getType();
				ErrorData2 errorDaa = gson.fromJson(jsonData, type);
				logger.info("errorDaa:" + errorDaa);
			} else if (Integer.parseInt(jobj.getString("ret")) == 0) {
				Type type = new TypeToken<UpdateServerData>() {
				}.getType();
				UpdateServerData updateServerData = gson.fromJson(jsonData, type);
				GlobalData.UPDATE_HOST = updateServerData.data.address;
				// port is also a string; a non-numeric one throws after UPDATE_HOST is already
				// set, so the update check is skipped.
				GlobalData.UPDATE_HOST_PORT = Integer.parseInt(updateServerData.data.port);
				logger.info("UPDATE_HOST:"+GlobalData.UPDATE_HOST+" PORT:"+GlobalData.UPDATE_HOST_PORT);
				// A null or empty address skips the update check.
				if(GlobalData.UPDATE_HOST!=null&&!"".equals(GlobalData.UPDATE_HOST)){
					// 执行升级
					UpdateManage.checkUpdate(false, GlobalData.applicationContext, null,false);
				}
			
			}
		} catch (JSONException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}

	}

}
