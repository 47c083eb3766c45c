/*
 * Shows a full-width, bottom-anchored popup of action buttons for a phone number, an email address
 * or a URL passed in the launching Intent. onCreate first prepares the window. Then initViews
 * binds the views and window attributes, initModel picks a popup model from the type extra and
 * loads the content into it, and initContent fills the title and the button list from that model.
 * That order is required because initContent reads both the model and the views. A button click
 * passes its position to the model's handleClickListener and then closes the screen, and a touch
 * that reaches the activity itself also closes it.
 */
package com.ixvitro.bqpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.custom.MeasureListView;
import com.ixvitro.bqpublic.custom.popmodel.AbsPopwinDialogActModel;
import com.ixvitro.bqpublic.custom.popmodel.EmailPopDialogActModel;
import com.ixvitro.bqpublic.custom.popmodel.TelPopDialogActModel;
import com.ixvitro.bqpublic.custom.popmodel.UrlPopDialogActModel;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.dorlarex.bqpublic.R;

public class PopwinDialogActivity extends CoreActivity {

	/** 拨打电话和短信url */
	public static final int TYPE_TEL = 1;
	/** Email类型 */
	public static final int TYPE_EMAIL = 2;
	/** 可以打开的url类型 */
	public static final int TYPE_URL = 3;
	/** 窗口数据类型的intentkey */
	public static String INTENT_DIALOG_TYPE = "dialog_type";
	/** 窗口数据内容的intentkey */
	public static String INTENT_DIALOG_CONTENT = "dialog_content";
	/** url的intentkey */
	public static String INTENT_DIALOG_URL = "dialog_url";
	
	public TextView titleTv;
	public TextView secTitleTv;
	public MeasureListView contentList;
	public LayoutInflater inflater;
	/** 数据类型 */
	private int dialogType;
	/** 数据内容 */
	private String dialogContent;
	/** url地址 */
	private String url;
	/**
	 * Window attributes read once in initViews, changed to full width and wrapped height, then
	 * written back by setWindowLayoutParams.
	 */
	private WindowManager.LayoutParams p;
	private AbsPopwinDialogActModel model;
	/** 距离 3dip */
	protected static int DISTANCE_3_DIP = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme and the no-title feature are set before setContentView, because window
		// features must be requested before any content is added.
		setTheme(R.style.custom_dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.span_bottom_popwin);
		// The field is static, so zero means "not yet converted": the first instance converts 3dip
		// to pixels and later instances reuse the stored value.
		if(DISTANCE_3_DIP == 0) {
			DISTANCE_3_DIP = AndroidUtil.dip2px(this, 3);
		}
		initViews();
		initModel();
		initContent();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * <br>功能简述: 触屏事件，关闭窗口
	 * @param event
	 * @return
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This receives only touches that no child view consumed, such as a tap outside the button
		// list, so tapping the dimmed area dismisses the popup.
		finish();
		return super.onTouchEvent(event);
	}
	
	private void initViews(){
		titleTv = (TextView) findViewById(R.id.customDialogTitleTv);
		secTitleTv = (TextView) findViewById(R.id.customDialogSecTitleTv);
		contentList = (MeasureListView) findViewById(R.id.bpContentLv);
		inflater = LayoutInflater.from(this);
		p = getWindow().getAttributes();
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		setWindowLayoutParams();
	}
	
	private void setWindowLayoutParams(){
		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.BOTTOM);
	}
	
	private void initModel(){
		Intent intent = getIntent();
		// Without the extra the type is 0, which matches none of the three cases below.
		dialogType = intent.getIntExtra(INTENT_DIALOG_TYPE, 0);
		dialogContent = intent.getStringExtra(INTENT_DIALOG_CONTENT);
		url = intent.getStringExtra(INTENT_DIALOG_URL);
		switch (dialogType) {
		case TYPE_TEL:
			model = new TelPopDialogActModel(this);
			model.setContent(dialogContent);
			// Only the telephone variant shows the second title line; the other two hide it.
			secTitleTv.setVisibility(View.VISIBLE);
			break;
		case TYPE_EMAIL:
			model = new EmailPopDialogActModel(this);
			model.setContent(dialogContent);
			secTitleTv.setVisibility(View.GONE);
			break;
		case TYPE_URL:
			model = new UrlPopDialogActModel(this);
			model.setContent(dialogContent);
			// The URL variant also gets the raw url extra as its source content, alongside the
			// display content.
			model.setSrcContent(url);
			secTitleTv.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	private void initContent(){
		titleTv.setText(model.getTitle());
		if (model instanceof TelPopDialogActModel) {
			// For phone popups the model's title is overwritten with the raw content string, so
			// the number itself becomes the heading.
			titleTv.setText(dialogContent);
		}
		// The menu is an int array passed to setText(int), so each entry is a string resource ID
		// that becomes one button.
		ItemAdapter itemAdapter = new ItemAdapter(model.getMenu());
		contentList.setAdapter(itemAdapter);
	}
	
	private class ItemAdapter extends BaseAdapter{
		private int[] texts;
		private Holder holder;
		public ItemAdapter(int[] texts) {
			this.texts = texts;
		}

		@Override
		public int getCount() {
			return texts.length;
		}

		@Override
		public Object getItem(int position) {
			return texts[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.bottom_popwin_item, null);
				holder.itemBtn = (Button) convertView.findViewById(R.id.bpItemBtn);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.itemBtn.setText(texts[position]);
			// The last entry is styled as the cancel button, with its own background and a 3dip
			// top gap; with three entries, position 2 gets that style. The else branch resets
			// padding because a recycled row may still carry the cancel row's gap.
			if (position == (texts.length - 1) ) {
				holder.itemBtn.setBackgroundResource(R.drawable.cancel_btn_selector);
				convertView.setPadding(0, DISTANCE_3_DIP, 0, 0);
			} else {
				holder.itemBtn.setBackgroundResource(R.drawable.bottom_popwin_btn_selector);
				convertView.setPadding(0, 0, 0, 0);
			}
			holder.itemBtn.setTextColor(GlobalData.applicationContext.getResources().getColor(R.color.bottom_popwin_btn_text_blue));
			// A fresh listener on each bind captures the current position, so a recycled button
			// reports the row it now shows.
			holder.itemBtn.setOnClickListener(new ClickListener(position));
			return convertView;
		}
		
		private class Holder{
			private Button itemBtn;
		}
		
		private class ClickListener implements View.OnClickListener{
			private int position;
			public ClickListener(int position) {
				this.position = position;
			}
			
			@Override
			public void onClick(View v) {
				// The model acts on the choice before finish closes the popup.
				model.handleClickListener(position);
				finish();
			}
		}
	}
}
