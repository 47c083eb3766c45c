/*
 * Obtains visitor chat credentials for this device and can start a login with them.
 * fetchJsonData_post posts the device key and GlobalData.vchat_user_id to GlobalData.server_url,
 * which VchatInfoWebApi sets, so that lookup must run first. saveData accepts only a reply whose
 * type is androidapp. It saves the visitor id and password in SystemSetting and sets
 * GlobalData.USERNAME and PASSWORD. When isLogin is true, it starts a LoginThread with isFromChat
 * and the given ILoginNotice.
 */
package com.ixvitro.bqpublic.webapi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvitro.bqpublic.activity.iupdate.ILoginNotice;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.data.SystemSetting;
import com.ixvitro.bqpublic.httpUtil.HttpUtil;
import com.ixvitro.bqpublic.manager.login.LoginThread;
import com.ixvitro.bqpublic.webapi.data.ErrorData;
import com.ixvitro.bqpublic.webapi.data.UserRegisterData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterWebApi extends AbsMobilePlusWebApi {
	private Logger logger = Logger.getLogger("");
	private String url = "visitor!getId.do";
	private static final String VISITOR_TYPE = "androidapp";
	private String uniqueKey = "";
	private boolean isFromChat;
	private ILoginNotice iLoginNotice;
	private boolean isLogin;

	public UserRegisterWebApi(String uid, boolean isFromChat, ILoginNotice iLogNotice, boolean isLogin) {
		uniqueKey = uid;
		this.isFromChat = isFromChat;
		// Holds the same fields as the post, in alphabetical key order; vchat_user_id is read
		// here, at construction time.
		paramsBySort = "&type=" + VISITOR_TYPE + "&unique_key=" + uniqueKey + "&userid="
				+ GlobalData.vchat_user_id;
		this.iLoginNotice = iLogNotice;
		this.isLogin = isLogin;
	}

	@Override
	public String fetchJsonData_post() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", String.valueOf(GlobalData.vchat_user_id)));
		params.add(new BasicNameValuePair("type", VISITOR_TYPE));
		params.add(new BasicNameValuePair("unique_key", uniqueKey));
		params.add(new BasicNameValuePair("checksum", generaltCheckSum()));
		return HttpUtil.requestWithPost(GlobalData.server_url + "/" + url, params);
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
			// An errcode of zero or more is only printed. A credential reply has no errcode key,
			// so getInt throws and the catch below handles success.
			if (object.getInt("errcode") >= 0) {
				Type type = new TypeToken<ErrorData>() {
				}.getType();
				ErrorData errorData = gson.fromJson(jsonData, type);
				System.out.println("ErrorData:" + errorData);
			}
		} catch (JSONException e) {
			Type type = new TypeToken<UserRegisterData>() {
			}.getType();
			UserRegisterData userRegisterData = gson.fromJson(jsonData, type);
			if (userRegisterData != null && userRegisterData.type.equals(VISITOR_TYPE)) {
				SystemSetting.getInstance().setVisitor_Id(userRegisterData.visitor_id);
				SystemSetting.getInstance().setVisitor_Password(userRegisterData.password);

				// The login name joins the visitor id and the chat user id: visitor_id v7 with
				// vchat_user_id 42 gives v7@42.
				GlobalData.USERNAME = userRegisterData.visitor_id + "@" + GlobalData.vchat_user_id;
				GlobalData.PASSWORD = userRegisterData.password;
				System.out.println("visitor_id:" + GlobalData.USERNAME);
				if(isLogin){
					new LoginThread(GlobalData.USERNAME, GlobalData.PASSWORD, true, isFromChat, iLoginNotice).start();
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}
	}

}
