/*
 * Checks over HTTP whether a newer app version exists and, if so, opens SmallDialogActivity with
 * the version, URL and remark. checkUpdate starts a thread that waits until
 * BqPublicUtil.isClientRunTop reports true and then runs versionUpdate. Outcomes are posted to
 * progressHandler only when the call came from the more-options menu. GlobalData.isUpdating is set
 * true at the start and reset on every path except the one that launches the dialog. The class
 * also keeps a static list of IUpgradeListener objects that notifyUpgrade calls in registration
 * order.
 */
package com.ixvitro.bqpublic.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ixvitro.bqpublic.activity.SmallDialogActivity;
import com.ixvitro.bqpublic.activity.iupdate.IUpgradeListener;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.data.SystemSetting;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.BqPublicUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.log4j.Logger;

public class UpdateManage {

	/**
	 * Both codes are sent as Message.what to progressHandler; they are negative so they stay apart
	 * from other codes the handler may use.
	 */
	public static final int UPDATE_NO_NEED = -100000;
	public static final int UPDATE_FAIL = -100001;	
	private static final Logger logger = Logger.getLogger("");

	/**
	 * Static and shared by all callers. add allows duplicates, and remove drops only the first
	 * matching entry.
	 */
	private static List<IUpgradeListener> listeners = new ArrayList<IUpgradeListener>();
	
	/**
	 * 检查更新
	 * @param isFromMoreOption 是否来自更多
	 * @param context
	 * @param progressHandler 主线程UI句柄
	 * @param isForce 是否强制更新
	 */
	public static void checkUpdate(final boolean isFromMoreOption,final Context context,final Handler progressHandler,final boolean isForce){		
		new Thread(new Runnable()
		{
			public void run()
			{
				// Polls every 100 ms and has no time limit, so the check starts only once the
				// client is on top.
				while(!BqPublicUtil.isClientRunTop(context)) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					checkUpdateThread(context, isFromMoreOption, progressHandler,isForce);
				} catch (Exception e) {
					e.printStackTrace();
					if (isFromMoreOption) {
						Message msg = progressHandler.obtainMessage();
						msg.what = UPDATE_FAIL;
						progressHandler.sendMessage(msg);
					}
				}
			}
		}).start();
	}
	
	private static void checkUpdateThread(final Context context,final boolean isFromMoreOption,Handler progressHandler,boolean isForce){
		// Left true when the update dialog is launched; the other outcomes reset it inside
		// versionUpdate.
		GlobalData.isUpdating = true;
		versionUpdate(context, progressHandler, isFromMoreOption,isForce);
	}
	
	private static void versionUpdate(Context context, Handler progressHandler, boolean fromShowMenu,boolean isForce)
	{
		String resultStr = "";
		HttpClient client = new DefaultHttpClient();
		String url = "http://" + GlobalData.UPDATE_HOST + ":"
				+ GlobalData.UPDATE_HOST_PORT + "/CheckMplusVersion?version="
				+ GlobalData.ver + "&siteid="
				+ String.valueOf(465);
		
		logger.info("updateURL:"+url);

		HttpGet get = new HttpGet(url);
		HttpResponse response;
		try
		{
			response = client.execute(get);
	        HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			if (is != null)
			{				
				byte[] buf = new byte[1024];
				int total = 0;
				int len;
				// Reads until the 1024-byte buffer is full or the stream ends, so only the first
				// 1024 bytes of a longer reply are kept.
				while (total < buf.length && (len = is.read(buf, total, buf.length - total)) != -1)
					total += len;
				// The reply is decoded as GBK, and its prefix then selects the branch.
				resultStr = new String(buf, 0, total, "gbk");
			}
			if (resultStr.startsWith("0"))
			{
				if (fromShowMenu) {
					Message msg = progressHandler.obtainMessage();
					msg.what = UPDATE_NO_NEED;
					progressHandler.sendMessage(msg);
				}
				SystemSetting.getInstance().setUpgrade(false);
				GlobalData.isUpdating = false;
			}
			else if (resultStr.startsWith("-1")){
				if (fromShowMenu) {
					Message msg = progressHandler.obtainMessage();
					msg.what = UPDATE_FAIL;
					progressHandler.sendMessage(msg);
				}
				GlobalData.isUpdating = false;
				logger.warn("versionUpdate: params is error...");
			}else{
				// Expects at least three pipe-separated fields. For "2.1|u|r" the fields are
				// newVersion "2.1", url "u" and remark "r". With fewer fields an
				// ArrayIndexOutOfBoundsException is caught below and reported as UPDATE_FAIL.
				String[] verAndUrl = resultStr.split("\\|");
				String newVersion = verAndUrl[0];
				logger.info("versionUpdate: newVer:"+verAndUrl[0]+"，url:"+verAndUrl[1]);
				// This is a lexicographic String comparison: "1.2".compareTo("2.1") is negative,
				// so the dialog opens.
				if (GlobalData.ver.compareTo(newVersion) < 0)
				{
					SystemSetting.getInstance().setUpgrade(true);
					Intent intent = new Intent();
					intent.setClass(context, SmallDialogActivity.class);
					intent.putExtra("dialogType", 1);
					intent.putExtra("newVersion", verAndUrl[0]);
					intent.putExtra("url", verAndUrl[1]);
					intent.putExtra("remark", verAndUrl[2]);
					intent.putExtra("isForce", isForce);
					// Required by Android when starting an activity from a Context that may not be
					// an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				else {
					if (fromShowMenu) {
						Message msg = progressHandler.obtainMessage();
						msg.what = UPDATE_NO_NEED;
						progressHandler.sendMessage(msg);
					}
					SystemSetting.getInstance().setUpgrade(false);
					GlobalData.isUpdating = false;
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			logger.error(AndroidUtil.dumpThrowable(e));
			if (fromShowMenu) {
				Message msg = progressHandler.obtainMessage();
				msg.what = UPDATE_FAIL;
				progressHandler.sendMessage(msg);
			}
			GlobalData.isUpdating = false;
		}
		catch (Exception e)
		{
			logger.error(AndroidUtil.dumpThrowable(e));
			e.printStackTrace();
			if (fromShowMenu) {
				Message msg = progressHandler.obtainMessage();
				msg.what = UPDATE_FAIL;
				progressHandler.sendMessage(msg);
			}
			GlobalData.isUpdating = false;
		}
	}
	
	public static void notifyUpgrade(boolean isUpgrade){
		IUpgradeListener iul;
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			iul = (IUpgradeListener) iterator.next();
			// Null entries are skipped; every other listener receives the same flag.
			if (iul!=null)
				iul.notifyUpgrade(isUpgrade);
		}		
	}
	
	public static void registerListener(IUpgradeListener listener){
		listeners.add(listener);
	}
	
	public static void removeListener(IUpgradeListener listener){
		listeners.remove(listener);
	}
}
