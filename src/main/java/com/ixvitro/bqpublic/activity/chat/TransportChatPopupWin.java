/*
 * A popup menu for a chat item. The layout (arrow up or down) is picked by `up`, and the buttons
 * shown are picked by the message type. The four action buttons share one click listener, so the
 * caller tells them apart by view id. The window takes focus, needs no soft keyboard and closes
 * when the user touches outside it.
 */
package com.ixvitro.bqpublic.activity.chat;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.ixvitro.bqpublic.util.AndroidUtil;
import com.dorlarex.bqpublic.R;

public class TransportChatPopupWin extends PopupWindow {

	public static final int POPWIN_TYPE_TEXT = 0;
	public static final int POPWIN_TYPE_IMAGE = 1;
	public static final int POPWIN_TYPE_AUDIO = 2;
	public static final int POPWIN_TYPE_FILE = 3;
    private View popView;
    private  Button copyBtn;
    private  View line_one;
    private  Button repostBtn;
    private  View line_two;
    private  Button addToFaceBtn;
    private  View line_three;
    private  Button scrawlBtn;
	
	/**
	 * `up` selects the up or down layout, and only the text and image types change which buttons
	 * show. For any other type, such as POPWIN_TYPE_AUDIO or POPWIN_TYPE_FILE, each button and
	 * divider keeps the visibility set in the inflated layout.
	 */
	public TransportChatPopupWin(Context context,boolean up ,View.OnClickListener onClickListener,int type) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (up) {
			popView = inflater.inflate(R.layout.transport_chat_popwin_up_layout, null);
		} else {
			popView = inflater.inflate(R.layout.transport_chat_popwin_down_layout, null);
		}
		copyBtn = (Button) popView.findViewById(R.id.chat_item_dialog_copy);
		line_one = popView.findViewById(R.id.line_one);
		repostBtn = (Button) popView.findViewById(R.id.chat_item_dialog_repost);
		line_two = popView.findViewById(R.id.line_two);
		addToFaceBtn = (Button) popView.findViewById(R.id.chat_item_dialog_addToCustomFace);
		line_three = popView.findViewById(R.id.line_three);
		scrawlBtn = (Button) popView.findViewById(R.id.chat_item_dialog_scrawl);
		copyBtn.setOnClickListener(onClickListener);
		repostBtn.setOnClickListener(onClickListener);
		addToFaceBtn.setOnClickListener(onClickListener);
		scrawlBtn.setOnClickListener(onClickListener);
		// Text messages offer only copy, and all dividers are hidden so no stray line is drawn
		// beside the single button.
		if (type == POPWIN_TYPE_TEXT) {
			copyBtn.setVisibility(View.VISIBLE);
			line_one.setVisibility(View.GONE);
			repostBtn.setVisibility(View.GONE);
			line_two.setVisibility(View.GONE);
			addToFaceBtn.setVisibility(View.GONE);
			line_three.setVisibility(View.GONE);
			scrawlBtn.setVisibility(View.GONE);
		}else if (type == POPWIN_TYPE_IMAGE) {
			copyBtn.setVisibility(View.GONE);
			line_one.setVisibility(View.GONE);
			repostBtn.setVisibility(View.GONE);
			line_two.setVisibility(View.GONE);
			addToFaceBtn.setVisibility(View.GONE);
			line_three.setVisibility(View.GONE);
			scrawlBtn.setVisibility(View.VISIBLE);
		}
		// 设置弹出窗体的View
		this.setContentView(popView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(AndroidUtil.dip2px(context, 45));
		// 弹出窗体不需要输入法
		this.setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
		// With focus set, a touch outside dismisses the window only when a background drawable is
		// set, which is why the next lines set one.
		this.setFocusable(true);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(new BitmapDrawable());
		// 点击窗体外部可关闭
		this.setOutsideTouchable(true);
	}
	
}
