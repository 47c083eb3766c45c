/*
 * Downloads the site's custom menu tree and replaces the local menu table with it. saveData
 * reports the outcome to an optional IMenuUpdateNotice given through setiMenuUpdateNotice. A reply
 * carrying errcode is a failure. Any other reply is read as MenuData and written by insertMenu,
 * which clears the table and inserts top-level buttons with their sub-buttons in one transaction,
 * collecting the same rows into menus.
 */
package com.ixvitro.bqpublic.webapi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvitro.bqpublic.activity.iupdate.IMenuUpdateNotice;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.database.MenuDB;
import com.ixvitro.bqpublic.entity.Menu;
import com.ixvitro.bqpublic.httpUtil.HttpUtil;
import com.ixvitro.bqpublic.webapi.data.ErrorData;
import com.ixvitro.bqpublic.webapi.data.MenuData;
import com.dorlarex.bqpublic.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDefinedMenuWebApi extends AbsMobilePlusWebApi {
	private Logger logger = Logger.getLogger(UserDefinedMenuWebApi.class);
	private IMenuUpdateNotice iMenuUpdateNotice;

	private String url = "app!getMenus.do";
	/**
	 * Rows written by the last insertMenu, in insertion order. The listener receives this very
	 * list, so the next insertMenu clears what it holds.
	 */
	private ArrayList<Menu> menus = new ArrayList<Menu>();
	public UserDefinedMenuWebApi() {
		paramsBySort = "&from=android&siteid=" + AbsMobilePlusWebApi.siteid + "&userid="
				+ AbsMobilePlusWebApi.userid + "&ver=" + GlobalData.WEB_VERSION;
	}

	public void setiMenuUpdateNotice(IMenuUpdateNotice iMenuUpdateNotice) {
		this.iMenuUpdateNotice = iMenuUpdateNotice;
	}

	@Override
	public String fetchJsonData_post() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("siteid", siteid));
		params.add(new BasicNameValuePair("from", "android"));
		params.add(new BasicNameValuePair("ver", GlobalData.WEB_VERSION));
		params.add(new BasicNameValuePair("checksum", generaltCheckSum()));
		return HttpUtil.requestWithPost(GlobalData.baseUrl + url, params);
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
			// 保存失败
			ErrorData errorData = new ErrorData(GlobalData.applicationContext.getResources()
					.getString(R.string.access_fail));
			if (iMenuUpdateNotice != null) {
				iMenuUpdateNotice.updateMenuFail(errorData);
			}
			return;
		} catch (Exception e) {
			// 保存失败
			logger.error(e.getMessage());
			ErrorData errorData = new ErrorData(GlobalData.applicationContext.getResources()
					.getString(R.string.access_fail));
			if (iMenuUpdateNotice != null) {
				iMenuUpdateNotice.updateMenuFail(errorData);
			}
		}

		try {
			// Any errcode of zero or more is a failure. A menu reply has no errcode key, so getInt
			// throws JSONException and the catch below becomes the success path.
			if (jobj.getInt("errcode") >= 0) {

				Type type = new TypeToken<ErrorData>() {
				}.getType();
				ErrorData errorData = gson.fromJson(jsonData, type);
				System.out.println("ErrorData:" + errorData);
				if (iMenuUpdateNotice != null) {
					iMenuUpdateNotice.updateMenuFail(errorData);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Type type = new TypeToken<MenuData>() {
			}.getType();
			MenuData menuData = gson.fromJson(jsonData, type);
			MenuDB menuDB = new MenuDB();
			if (menuData == null) {
				// 保存失败
				ErrorData errorData = new ErrorData(GlobalData.applicationContext.getResources()
						.getString(R.string.fail_to_getmenu));
				if (iMenuUpdateNotice != null) {
					iMenuUpdateNotice.updateMenuFail(errorData);
				}
			} else {
				// Top-level buttons are written at level 1, and their sub-buttons at level 2.
				insertMenu(menuData.menu.button, (short) 1, menuDB);
				// 保存成功
				if (iMenuUpdateNotice != null) {
					iMenuUpdateNotice.updateMenuSucc(menus);
				}
			}
		} catch (Exception e) {
			ErrorData errorData = new ErrorData(GlobalData.applicationContext.getResources()
					.getString(R.string.access_fail));
			// 保存失败
			logger.error(e.getMessage());
			if (iMenuUpdateNotice != null) {
				iMenuUpdateNotice.updateMenuFail(errorData);
			}
		}
	}

	private void insertMenu(List<MenuData.MenuClass.ButtonClass> buttonClassList, short level, MenuDB menuDB) {
		menus.clear();
		menus.removeAll(menus);
		try {
			// Clearing runs outside the transaction. An error here, such as the table not existing
			// yet, is logged and the inserts still go ahead.
			menuDB.deleteAllMenu();
		} catch (Exception e) {
			logger.error("you are first use,no menu table");
		}
		try {
			menuDB.beginTransaction();

			if (buttonClassList != null) {
				for (int i = 0; i < buttonClassList.size(); i++) {
					MenuData.MenuClass.ButtonClass buttonClass = buttonClassList.get(i);

					Menu menu = new Menu();
					menu.sid = buttonClass.id;
					// rank is the 1-based position among siblings. With buttons A and B, where A
					// has sub-buttons a1 and a2, the rows are A rank 1, a1 rank 1, a2 rank 2, B
					// rank 2, and menus gets them in that order.
					menu.rank = (short) (i + 1);
					menu.level = level;
					menu.name = buttonClass.name;
					menu.type = (short) buttonClass.type;
					menu.linkUrl = buttonClass.url;
					menuDB.addItem(menu);
					menus.add(menu);
					// Sub-buttons are written right after their parent, inside the same
					// transaction, with parentId set to the parent's sid.
					insertSubMenu(buttonClass.sub_button, (short) (level + 1), menu.sid, menuDB);

				}

			}
			// Reached only when every row was added without an exception; endTransaction runs in
			// finally either way.
			menuDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			menuDB.endTransaction();
		}

	}

	private void insertSubMenu(List<MenuData.MenuClass.ButtonClass.SubButtonClass> subButtonClassList, short level,
			long parentId, MenuDB menuDB) {

		// A null sub_button list means the button has no children. Only two levels are ever
		// written, because sub-buttons are not searched further.
		if (subButtonClassList != null) {
			for (int i = 0; i < subButtonClassList.size(); i++) {
				MenuData.MenuClass.ButtonClass.SubButtonClass subButtonClass = subButtonClassList.get(i);

				Menu menu = new Menu();
				menu.sid = subButtonClass.id;
				menu.rank = (short) (i + 1);
				menu.level = level;
				menu.parentId = parentId;
				menu.name = subButtonClass.name;
				menu.type = (short) subButtonClass.type;
				menu.linkUrl = subButtonClass.url;
				menuDB.addItem(menu);
				menus.add(menu);
			}

		}
	}
}
