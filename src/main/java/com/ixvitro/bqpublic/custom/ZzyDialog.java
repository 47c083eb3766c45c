/*
 * A styled dialog with a title, an optional divider, one or two content lines, an optional custom
 * content area and cancel and confirm buttons, all looked up from R.layout.custom_dialog in the
 * constructor. The constructor makes cancel dismiss the dialog, and callers then use the setters
 * to fill text, replace listeners or hide parts before showing it. The title, divider, second line
 * and content area are made visible by their own setters, so a part that is never set keeps
 * whatever visibility the layout gives it. setAddFriendRejectDialog turns it into a single close
 * button over a separate reject layout.
 */
package com.ixvitro.bqpublic.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlarex.bqpublic.R;

public class ZzyDialog extends Dialog {

	private TextView titleTv;
	private View lineView;
	private TextView contentTv;
	private TextView contentTwoTv;
	private Button cancelBtn;
	private Button confirmBtn;
	private LinearLayout contentLayout;
	private RelativeLayout rejectlayout;

	/**
	 * All views are found right after setContentView, so every setter works as soon as the
	 * constructor returns, before show is called.
	 */
	public ZzyDialog(Context context) {
		super(context, R.style.custom_dialog);
		this.setContentView(R.layout.custom_dialog);
		this.titleTv = (TextView) this.findViewById(R.id.customDialogTitleTv);
		this.lineView = (View) this.findViewById(R.id.titleline);
		this.contentTv = (TextView) this
				.findViewById(R.id.customDialogContentTv);
		this.contentTwoTv = (TextView) this
				.findViewById(R.id.customDialogContentTwoTv);
		this.cancelBtn = (Button) this.findViewById(R.id.customDialogCancelBtn);
		this.confirmBtn = (Button) this
				.findViewById(R.id.customDialogConfirmBtn);
		this.contentLayout = (LinearLayout) this
				.findViewById(R.id.customDialogContentView);
		this.rejectlayout = (RelativeLayout) this
				.findViewById(R.id.add_friend_reject);

		// Default cancel action; setCancelBtnListener replaces it, and a replacement that does not
		// call dismiss leaves the dialog open.
		this.cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZzyDialog.this.dismiss();
			}
		});
	}

	/**
	 * Adds nothing to Dialog.onCreate; the layout is already set in the constructor.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 设置内容
	 * 
	 * @param content
	 */
	public void setContentText(CharSequence content) {
		this.contentTv.setText(content);
	}

	/***
	 * 设置第二行的内容
	 * 
	 * @param content
	 */
	public void setContentTwoText(CharSequence content) {
		// Visibility is switched on even for empty text, so an empty call still shows the second
		// line.
		this.contentTwoTv.setVisibility(View.VISIBLE);
		this.contentTwoTv.setText(content);
	}

	/***
	 * 设置为拒绝添加好友的对话框
	 */
	public void setAddFriendRejectDialog() {
		// Hides cancel and the main content line, shows rejectlayout and relabels confirm; the
		// confirm listener is left unchanged, so callers still set it.
		this.cancelBtn.setVisibility(View.GONE);
		this.confirmBtn.setText(R.string.close);
		this.rejectlayout.setVisibility(View.VISIBLE);
		this.contentTv.setVisibility(View.GONE);

	}

	/**
	 * 设置最多显示行数
	 * 
	 * @param maxlines
	 */
	public void setContentMaxLines(int maxlines) {
		// Both branches end text with an ellipsis; with 3, up to three lines show and the third
		// ends in an ellipsis when cut.
		if (maxlines == 1) {// 单行 显示省略号
			this.contentTv.setSingleLine();
			this.contentTv.setEllipsize(TextUtils.TruncateAt.END);
		} else {
			this.contentTv.setMaxLines(maxlines);
			this.contentTv.setEllipsize(TextUtils.TruncateAt.END);
		}
	}

	/**
	 * 设置内容
	 * 
	 * @param contentId
	 */
	public void setContentText(int contentId) {
		this.contentTv.setText(contentId);
	}

	/**
	 * 设置第二行的内容
	 * 
	 * @param contentId
	 */
	public void setContentTwoText(int contentId) {
		this.contentTwoTv.setVisibility(View.VISIBLE);
		this.contentTwoTv.setText(contentId);
	}

	/**
	 * 设置确定按钮的响应监听
	 * 
	 * @param l
	 */
	public void setConfirmBtnListener(android.view.View.OnClickListener l) {
		this.confirmBtn.setOnClickListener(l);
	}

	/**
	 * 设置字体颜色
	 * 
	 * @param colorId
	 */
	public void setContentColor(int colorId) {
		// The value goes to setTextColor, so it is treated as a colour value, not a resource id,
		// and applies to both content lines.
		this.contentTv.setTextColor(colorId);
		this.contentTwoTv.setTextColor(colorId);
	}

	/**
	 * 设置取消按钮的响应监听
	 * 
	 * @param l
	 */
	public void setCancelBtnListener(android.view.View.OnClickListener l) {
		this.cancelBtn.setOnClickListener(l);
	}

	/**
	 * 使titile出现下划线
	 */
	public void setTitleLine() {
		this.lineView.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置确定按钮的文字
	 * 
	 * @param text
	 */
	public void setConfirmText(String text) {
		this.confirmBtn.setText(text);
	}

	/**
	 * 设置取消按钮的文字
	 * 
	 * @param text
	 */
	public void setCancelText(String text) {
		this.cancelBtn.setText(text);
	}

	/**
	 * 设置标题
	 * 
	 * @param text
	 */
	public void setTitleText(String text) {
		this.titleTv.setVisibility(View.VISIBLE);
		this.titleTv.setText(text);
	}

	/**
	 * 设置确定按钮的文字
	 * 
	 * @param textId
	 */
	public void setConfirmText(int textId) {
		this.confirmBtn.setText(textId);
	}

	/**
	 * 设置取消按钮的文字
	 * 
	 * @param textId
	 */
	public void setCancelText(int textId) {
		this.cancelBtn.setText(textId);
	}

	/**
	 * 隐藏取消按钮
	 */
	public void hideCancelBtn() {
		this.cancelBtn.setVisibility(View.GONE);
	}

	/**
	 * 设置标题
	 * 
	 * @param textId
	 */
	public void setTitleText(int textId) {
		this.titleTv.setVisibility(View.VISIBLE);
		this.titleTv.setText(textId);
	}

	/**
	 * 设置内容
	 * 
	 * @param view
	 */
	public void setContentLayout(View view) {
		this.contentLayout.setVisibility(View.VISIBLE);
		// Clearing first makes repeated calls replace the custom view instead of stacking views.
		this.contentLayout.removeAllViews();
		this.contentLayout.addView(view);
	}

	/**
	 * 设置确定按钮文字
	 * 
	 */
	public void setConfirmBtnText(final int textId) {
		// Same effect as setConfirmText(int).
		this.confirmBtn.setText(textId);
	}

}
