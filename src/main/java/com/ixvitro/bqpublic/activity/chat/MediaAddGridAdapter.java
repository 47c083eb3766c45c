/*
 * Supplies the cells of the chat toolbar grid. Position i pairs the name columnNames[i] with the
 * icon code icons[i], and getImgBg turns that code into a drawable from the current skin. Each
 * cell is inflated once and reused through a ViewContainer kept in the view's tag. getCount
 * follows the names, so icons must be at least as long as columnNames.
 */
package com.ixvitro.bqpublic.activity.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.skin.SkinManager;
import com.dorlarex.bqpublic.R;

public class MediaAddGridAdapter extends BaseAdapter{

	/**
	 * Toolbar codes 1 to 7 select a skin drawable, and -1 means no image is set for that cell.
	 */
	private Integer[] icons;
	private String[] mColumnNames;
	private BqPublicActivity mContext;
	private SkinManager mSkinManager;

	public MediaAddGridAdapter(BqPublicActivity mcontext, String[] columnNames, Integer[] icons) {
		this.mContext = mcontext;
		this.mColumnNames = columnNames;
		this.icons = icons;
		
		mSkinManager = SkinManager.getInstance();
	}

	@Override
	public int getCount() {
		return mColumnNames.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than an item object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = null;
		ViewContainer container = null;
		// Inflates and tags a new row only when nothing is being recycled; a recycled row reuses
		// its tagged child views.
		if (convertView == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.media_add_info_row_item, null);
			container = new ViewContainer();

			ImageView iv = (ImageView) v.findViewById(R.id.icon);
			container.setIv(iv);
			
			TextView tv = (TextView) v.findViewById(R.id.name);
			container.setTv(tv);
			v.setTag(container);
		}else{
			v = convertView;
			container = (ViewContainer) v.getTag();
		}

		// The skin text color is set on every bind, so recycled rows also pick up the current
		// skin.
		container.tv.setTextColor(mContext.getResources().getColorStateList(mSkinManager.getiSkin().getChatToolbarFontBg()));
		// A -1 code or an empty name skips the setter, so a recycled row keeps the image or text
		// it already had.
		if(icons[position] != -1)
			container.iv.setImageResource(getImgBg(icons[position]));
		if(!mColumnNames[position].equals(""))
			container.tv.setText(mColumnNames[position]);

		return v;
	}

	private int getImgBg(int type) {
		// Any code outside 1 to 7 falls back to chat_toolbar_face_selector.
		int resId = R.drawable.chat_toolbar_face_selector;
		switch (type) {
		case 1:
			resId = mSkinManager.getiSkin().getChatToolbarFaceBtnBg();
			break;
		case 2:
			resId = mSkinManager.getiSkin().getChatToolbarImageBtnBg();
			break;
		case 3:
			resId = mSkinManager.getiSkin().getChatToolbarPhotoBtnBg();
			break;
		case 4:
			resId = mSkinManager.getiSkin().getChatToolbarFileBtnBg();
			break;
		case 5:
			resId = mSkinManager.getiSkin().getChatToolbarVideoBtnBg();
			break;
		case 6:
			resId = mSkinManager.getiSkin().getChatToolbarVoipBtnBg();
			break;
		case 7:
			resId = mSkinManager.getiSkin().getChatToolbarScrawlBtnBg();
			break;
		}
		
		return resId;
	}
	
	/**
	 * Holds a row's child views so later binds avoid findViewById.
	 */
	private class ViewContainer {
		public TextView tv;
		public ImageView iv;
		
		public TextView getTv() {
			return tv;
		}

		public void setTv(TextView tv) {
			this.tv = tv;
		}

		public ImageView getIv() {
			return iv;
		}

		public void setIv(ImageView iv) {
			this.iv = iv;
		}
	}
}
