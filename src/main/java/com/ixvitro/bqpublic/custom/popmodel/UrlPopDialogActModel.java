/*
 * Menu model for a tapped link: open it, copy it, or close the dialog. Opening uses content while
 * copying uses srcContent, so both must be set before a click.
 */
package com.ixvitro.bqpublic.custom.popmodel;

import android.content.Intent;
import android.net.Uri;

import com.ixvitro.bqpublic.activity.PopwinDialogActivity;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.dorlarex.bqpublic.R;

public class UrlPopDialogActModel extends AbsPopwinDialogActModel {
	
	/**
	 * Index order 0 view, 1 copy and 2 cancel matches the cases in handleClickListener.
	 */
	public static int[] urlMenu = new int[] {
		R.string.url_span_look,
		R.string.url_span_copy,
		R.string.cancel
	};
	
	public UrlPopDialogActModel(PopwinDialogActivity activity) {
		super(activity);
	}

	@Override
	public void handleClickListener(int pos) {
		switch (pos) {
		case 0:
			lookUrl(content);
			break;
		case 1:
			copyText(srcContent);
			break;
		case 2:
			activity.finish();
			break;
		}
	}
	
	/**
	 * 查看网址
	 * @param content  网址
	 */
	private void lookUrl(String content) {
		// content is parsed as it stands with no scheme added. The catch below turns any failure
		// to start, such as no matching app, into a toast.
		Uri uri = Uri.parse(content);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			GlobalData.applicationContext.startActivity(intent);
		} catch (Exception e) {//找不到对应应用，则提示安装浏览器应用
			AndroidUtil.showShortToast_All(GlobalData.applicationContext, R.string.no_found_url_app);
		}
		
	}
	
	@Override
	public int[] getMenu() {
		return urlMenu;
	}
	
	@Override
	public int getTitle() {
		return R.string.url_span_title;
	}
}
