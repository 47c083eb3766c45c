/*
 * Supplies grid cells for a face page from an array of drawable resource ids, reusing each cell's
 * ImageView through a holder stored in the view tag. Every nonzero position divisible by 17 shows
 * the skin's delete image on the plain face background instead of its array entry. Other cells
 * show their entry over the skin's click selector.
 */
package com.ixvitro.bqpublic.faces;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvitro.bqpublic.skin.SkinManager;
import com.dorlarex.bqpublic.R;

/**
 * 页面表情显示的Adapter
 */
public class FaceGridAdapter extends BaseAdapter {

	private LayoutInflater	inflate;

	private int[]			images;

	/**
	 * Holds whichever cell was bound last; every getView call reassigns it.
	 */
	private ViewHolder		holder;
	
	private Context	context;

	public FaceGridAdapter(int[] images, Context context) {
		this.images = images;
		this.context = context;
		inflate = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		return images[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflate.inflate(R.layout.chat_face_grid_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.chatFaceIv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 每页第17个位置(非0)为删除按钮
		if (position % 17 == 0 && position != 0) {
			// For example, positions 17 and 34 take this branch, so images[17] is never drawn.
			holder.image.setImageResource(SkinManager.getInstance().getiSkin().getChatFaceDeleteBtnBg());
			holder.image.setBackgroundColor(context.getResources().getColor(SkinManager.getInstance().getiSkin().getChatFaceBg()));
		}else{
			// 加载表情
			holder.image.setImageResource(images[position]);
			holder.image.setBackgroundResource(SkinManager.getInstance().getiSkin().getChatFaceClickSelector());
		}

		return convertView;
	}

	public class ViewHolder {
		ImageView	image;
	}
}
