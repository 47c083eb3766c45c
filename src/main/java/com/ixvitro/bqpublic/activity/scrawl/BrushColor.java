/*
 * Holds one palette entry: its index, its colour and whether it is selected, and mirrors that
 * selection onto a weakly held ImageView. A click on the view reports the index to the picker,
 * which then calls setSelect on the old and new entries.
 */
package com.ixvitro.bqpublic.activity.scrawl;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.ixvitro.bqpublic.activity.scrawl.inf.IBrushColorPicker;
import com.dorlarex.bqpublic.R;

import java.lang.ref.WeakReference;

/**
 * MVC里的C，笔的颜色列表中单个颜色的model，与视图层有交互，
 */
public class BrushColor {
	private int index;
	private int color;
	private boolean isSelect;
	private IBrushColorPicker iBrushColorPicker;
	// 弱引用，用来显示笔颜色背景选中效果
	private WeakReference<ImageView> brushColorIv;
	
	public BrushColor(int index, int color, boolean isSelect){
		this.index = index;
		this.color = color;
		this.isSelect = isSelect;
	}
	
	public void setiBrushColorPicker(IBrushColorPicker iBrushColorPicker) {
		this.iBrushColorPicker = iBrushColorPicker;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public boolean isSelect() {
		return isSelect;
	}
	
	public void setBrushColorIvNull(){
		brushColorIv = null;
	}
	
	/**
	 * Keeps the view only weakly, sets its background to match the current selection and attaches
	 * the click listener, so a later setSelect can restyle it.
	 */
	public void setBrushColorIv(ImageView brushColorIv){
		this.brushColorIv = new WeakReference<ImageView>(brushColorIv);
		if (isSelect()) {
			brushColorIv.setBackgroundResource(R.drawable.scrawl_brush_color_checked);
		} else {
			brushColorIv.setBackgroundDrawable(new BitmapDrawable());
		}
		brushColorIv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The picker is set to null on destroy, so clicks after that do nothing.
				if(iBrushColorPicker != null){
					iBrushColorPicker.setColorIndex(index);
				}
			}
		});
	}
	
	public void setSelect(final boolean isSelect) {
		this.isSelect = isSelect;
		// If no view was ever bound, or the view has been collected, only the flag changes.
		if (brushColorIv != null) {
			final ImageView iv = brushColorIv.get();
			if (iv != null) {
				if (isSelect()) {
					iv.setBackgroundResource(R.drawable.scrawl_brush_color_checked);
				} else {
					iv.setBackgroundDrawable(new BitmapDrawable());
				}
			}
		}
	}
}
