/*
 * Shows a dialog-styled activity whose content and button actions come from a model chosen by the
 * integer extra under INTENT_DIALOG_TYPE. The string extra under INTENT_DIALOG_CONTENT is handed
 * to that model. onCreate styles a transparent window with no title, binds the views, builds the
 * model and then has the model fill the content. Both buttons forward to the same model. The views
 * and the showDialog/dismissDialog pair are public, and each model receives this activity in its
 * constructor. loadingDialog holds at most one loading dialog at a time.
 */
package com.ixvitro.bqpublic.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitro.bqpublic.dialogact.AbsDialogActModel;
import com.ixvitro.bqpublic.dialogact.ClearMsgDialogModel;
import com.ixvitro.bqpublic.dialogact.ExpiredDialogModel;
import com.ixvitro.bqpublic.dialogact.SimpleTipDialogModel;
import com.ixvitro.bqpublic.util.DialogUtil;
import com.dorlarex.bqpublic.R;

public class ZzyDialogActivity extends CoreActivity {

	public static String INTENT_DIALOG_TYPE = "dialog_type";
	public static String INTENT_DIALOG_CONTENT = "dialog_content";
	/**对话框的内容view**/
	public LinearLayout contentLayout;
	public TextView titleTv;
	public View lineView;
	public TextView contentTv, contentTwoTv;
	public Button cancelBtn, confirmBtn;
	private Dialog loadingDialog;

	/**会话过期的对话框**/
	public final static int TYPE_EXPIRED = 2;
	/**简单模式的对话框**/
	public final static int TYPE_SIMPLE_TIP = 3;
	/**清除记录的对话框**/
	public final static int TYPE_CLEAR_CHATMSG = 4;

	private int dialogType;
	private AbsDialogActModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.custom_dialog);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.custom_dialog);
		// The order matters: the views and listeners must exist before the model is built, and the
		// model must exist before setContent fills the views.
		initViews();
		initModel();
		initContent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		titleTv = (TextView) findViewById(R.id.customDialogTitleTv);
		lineView = findViewById(R.id.titleline);
		contentTv = (TextView) findViewById(R.id.customDialogContentTv);
		contentTwoTv = (TextView) findViewById(R.id.customDialogContentTwoTv);
		cancelBtn = (Button) findViewById(R.id.customDialogCancelBtn);
		confirmBtn = (Button) findViewById(R.id.customDialogConfirmBtn);
		contentLayout = (LinearLayout) findViewById(R.id.customDialogContentView);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel lets the model react first and then always closes the activity.
				model.handleCancel();
				finish();
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm only calls the model, so closing the activity here is up to
				// handleConfirm.
				model.handleConfirm();
			}
		});
	}

	public void showDialog() {
		// Each call replaces loadingDialog with a new loading dialog that uses the clear-record
		// text.
		loadingDialog = DialogUtil.createLoadingDialog(this,
				getString(R.string.setting_clear_record));
		loadingDialog.show();
	}

	public void dismissDialog() {
		// The null check and reset make repeated calls harmless.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	private void initModel() {
		Intent intent = getIntent();
		// A missing extra yields 0, which matches none of the cases.
		dialogType = intent.getIntExtra(INTENT_DIALOG_TYPE, 0);
		String msg = intent.getStringExtra(INTENT_DIALOG_CONTENT);
		switch (dialogType) {
		case TYPE_EXPIRED:
			model = new ExpiredDialogModel(this, msg);
			break;
		case TYPE_CLEAR_CHATMSG:
			model = new ClearMsgDialogModel(this, msg);
			break;
		case TYPE_SIMPLE_TIP:
			model = new SimpleTipDialogModel(this, msg);
			break;
		default:
			break;
		}
	}

	private void initContent() {
		model.setContent();
	}
}
