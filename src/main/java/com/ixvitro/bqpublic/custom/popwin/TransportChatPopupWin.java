/*
 * Builds the popup over a chat item with copy, repost, add-to-face, scrawl and delete buttons.
 * isUpPopwin picks which of two layouts is inflated. Every button reports to the single listener
 * passed in, and choice decides which buttons and divider lines stay visible. The popup wraps its
 * content in width, has a fixed height, and closes on outside touches.
 */
package com.ixvitro.bqpublic.custom.popwin;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.ixvitro.bqpublic.util.AndroidUtil;
import com.dorlarex.bqpublic.R;

public class TransportChatPopupWin extends PopupWindow{
	/**
	 * Values for the choice argument. POPWIN_TYPE_AUDIO, and any value not listed, leaves every
	 * view as the inflated layout has it.
	 */
	public static final int POPWIN_TYPE_TEXT = 0;
	public static final int POPWIN_TYPE_IMAGE = 1;
	public static final int POPWIN_TYPE_AUDIO = 2;
	public static final int POPWIN_TYPE_FILE  = 3;
	
	private View popView;
	private Button copyBtn;
	private Button repostBtn;
	private Button addToFaceBtn;
	private Button scrawlBtn;
	private Button delBtn;
	private View line_one;
	private View line_two;
	private View line_three;
	private View line_four;
	
	
	public TransportChatPopupWin(Context context,boolean isUpPopwin, View.OnClickListener listener,int choice){
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(isUpPopwin){
			popView = inflater.inflate(R.layout.transport_chat_popwin_up_layout, null);
		}else{
			popView = inflater.inflate(R.layout.transport_chat_popwin_down_layout, null);
		}
		
		copyBtn = (Button)popView.findViewById(R.id.chat_item_dialog_copy);
		line_one = popView.findViewById(R.id.line_one);
		repostBtn = (Button)popView.findViewById(R.id.chat_item_dialog_repost);
		line_two = popView.findViewById(R.id.line_two);
		addToFaceBtn = (Button)popView.findViewById(R.id.chat_item_dialog_addToCustomFace);
		line_three = popView.findViewById(R.id.line_three);
		scrawlBtn = (Button)popView.findViewById(R.id.chat_item_dialog_scrawl);
		line_four = popView.findViewById(R.id.line_four);
		delBtn = (Button)popView.findViewById(R.id.chat_item_dialog_del);
		// All five buttons share one listener, so it has to tell them apart by view id, for
		// example R.id.chat_item_dialog_copy.
		copyBtn.setOnClickListener(listener);
		repostBtn.setOnClickListener(listener);
		addToFaceBtn.setOnClickListener(listener);
		delBtn.setOnClickListener(listener);
		scrawlBtn.setOnClickListener(listener);
		
		// Text keeps copy visible and hides repost, add-to-face, scrawl and the first three lines;
		// delete and line_four keep their layout state.
		if(choice == POPWIN_TYPE_TEXT){
			copyBtn.setVisibility(View.VISIBLE);
			line_one.setVisibility(View.GONE);
			repostBtn.setVisibility(View.GONE);
			line_two.setVisibility(View.GONE);
			addToFaceBtn.setVisibility(View.GONE);
			line_three.setVisibility(View.GONE);
			scrawlBtn.setVisibility(View.GONE);
		}else if(choice == POPWIN_TYPE_IMAGE){
			copyBtn.setVisibility(View.GONE);
			line_one.setVisibility(View.GONE);
			repostBtn.setVisibility(View.GONE);
			line_two.setVisibility(View.GONE);
			addToFaceBtn.setVisibility(View.GONE);
			line_three.setVisibility(View.GONE);
			scrawlBtn.setVisibility(View.VISIBLE);
		}else if(choice == POPWIN_TYPE_AUDIO){
			
		}else if(choice == POPWIN_TYPE_FILE){
			copyBtn.setVisibility(View.GONE);
			line_one.setVisibility(View.GONE);
			repostBtn.setVisibility(View.GONE);
			line_two.setVisibility(View.GONE);
			addToFaceBtn.setVisibility(View.GONE);
			line_three.setVisibility(View.GONE);
			scrawlBtn.setVisibility(View.GONE);
			delBtn.setVisibility(View.VISIBLE);
			line_four.setVisibility(View.GONE);
		}

		setContentView(popView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The height comes from 45 passed through AndroidUtil.dip2px, and it does not change with
		// the number of visible buttons.
		setHeight(AndroidUtil.dip2px(context, 45));
		// The popup never takes the input method, and setting it focusable lets it receive key
		// events such as back.
		setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
		setFocusable(true);
		// PopupWindow relies on a background drawable to catch outside touches and the back key.
		// The empty BitmapDrawable set here lets setOutsideTouchable(true) dismiss the popup.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
	}
}
