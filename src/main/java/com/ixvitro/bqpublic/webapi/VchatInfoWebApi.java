/*
 * Fetches the chat server settings for this site, then starts chat login or registration. A reply
 * is accepted only when its siteid matches this client's siteid. It then sets
 * GlobalData.server_url and the route server address and port. When present, it also sets
 * vchat_user_id and saves it in SystemSetting. Finally WebChatModel logs in if auto-login is on,
 * or calls doUserRegister otherwise, and UserRegisterWebApi reads the values set here.
 */
package com.ixvitro.bqpublic.webapi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvitro.bqpublic.activity.chat.WebChatModel;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.data.SystemSetting;
import com.ixvitro.bqpublic.httpUtil.HttpUtil;
import com.ixvitro.bqpublic.webapi.data.ErrorData;
import com.ixvitro.bqpublic.webapi.data.VchatInfoData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class VchatInfoWebApi extends AbsMobilePlusWebApi {
	private Logger logger = Logger.getLogger("");
	private String url = "app!getVchatInfo.do";

	public VchatInfoWebApi() {
		paramsBySort = "&from=android&siteid=" + AbsMobilePlusWebApi.siteid + "&ver="
				+ GlobalData.WEB_VERSION;
	}

	@Override
	public String fetchJsonData_post() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("from", "android"));
		params.add(new BasicNameValuePair("siteid", siteid));
		params.add(new BasicNameValuePair("ver", GlobalData.WEB_VERSION));
		params.add(new BasicNameValuePair("checksum", generaltCheckSum()));
		return HttpUtil.requestWithPost(GlobalData.baseUrl + url, params);
	}

	@Override
	public void saveData(String jsonData) {
		Gson gson = new Gson();

		JSONObject object = null;
		try {
			object = new JSONObject(jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			return;
		}
		try {
			// An errcode of zero or more is only printed. A settings reply has no errcode key, so
			// getInt throws JSONException and the catch below is the success path.
			if (object.getInt("errcode") >= 0) {
				Type type = new TypeToken<ErrorData>() {
				}.getType();
				ErrorData errorData = gson.fromJson(jsonData, type);
				System.out.println("ErrorData:" + errorData);
			}
		} catch (JSONException e) {
			Type type = new TypeToken<VchatInfoData>() {
			}.getType();
			VchatInfoData vchatInfoData = gson.fromJson(jsonData, type);
			// siteid is parsed as an integer for the comparison, and a reply for another site is
			// dropped with no further action.
			if (vchatInfoData != null && vchatInfoData.siteid == Integer.parseInt(siteid)) {
				GlobalData.server_url = "http://"+vchatInfoData.vchat_server_addr + "/api/";

				GlobalData.QROUTE_SERVER_IP = vchatInfoData.vchat_route_addr;
				GlobalData.QROUTE_SERVER_PORT = vchatInfoData.vchat_route_port;

				String vChatUserId = vchatInfoData.vchat_user_id;
				// A null or empty id keeps the previous vchat_user_id; a non-empty one must parse
				// as a long.
				if (vChatUserId != null && !vChatUserId.equals("")) {
					GlobalData.vchat_user_id = Long.valueOf(vChatUserId);
					SystemSetting.getInstance().setVchat_user_id(GlobalData.vchat_user_id);
				}
				System.out.println("server_url:" + GlobalData.server_url);
				System.out.println("QROUTE_SERVER_IP:" + GlobalData.QROUTE_SERVER_IP);
				System.out.println("QROUTE_SERVER_PORT:" + GlobalData.QROUTE_SERVER_PORT);
				System.out.println("vchat_user_id:" + GlobalData.vchat_user_id);

				// 登陆，注册

				if (WebChatModel.isAutoLogin()) {
					// 自动登陆
					WebChatModel.doLogin(false);
				}
				else{
					//注册，登录
					WebChatModel.doUserRegister(false, false);
				}
			}
		}
	}
}
