/*
 * Owns the brush palette. It builds one BrushColor per colour resource, tracks the selected index
 * and exposes the chosen colour as curColor. It acts as the IBrushColorPicker for every entry, so
 * a click on a swatch calls setColorIndex, which moves the selection and asks the popup listener
 * to close. initColorView binds the swatch views after construction, and onDestroy releases them.
 */
package com.ixvitro.bqpublic.activity.scrawl;

import android.view.View;
import android.widget.ImageView;

import com.ixvitro.bqpublic.activity.scrawl.inf.IBrushColorPicker;
import com.ixvitro.bqpublic.activity.scrawl.inf.IPopupDismiss;
import com.ixvitro.bqpublic.common.GlobalData;
import com.dorlarex.bqpublic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * MVC里的C，画笔的颜色列表的model，包含了画笔的颜色列表和当前颜色，及点击颜色小圆后内存中颜色更新显示
 * 
 */
public class ScrawlColorModel implements IBrushColorPicker{
	private IPopupDismiss iPopupDismiss;
	private int curColorIndex = 0;
	/**
	 * Nine colour resources. Their order sets each BrushColor's index and matches the nine swatch
	 * ids bound in initColorView.
	 */
	private int[] colors = new int[] { R.color.brush_a, R.color.brush_b,
			R.color.brush_c, R.color.brush_d, R.color.brush_e, R.color.brush_f,
			R.color.brush_g, R.color.brush_h, R.color.brush_i };
	private List<BrushColor> brushColors = new ArrayList<BrushColor>();
	// 当前画笔的颜色
	public int curColor;
	
	public ScrawlColorModel(){
		int mBrushColor = 0;
		BrushColor brushColor = null;
		for (int i = 0; i < colors.length; i++) {
			// Colours are read through GlobalData.applicationContext, so it must be set before
			// this model is built.
			mBrushColor = GlobalData.applicationContext.getResources().getColor(colors[i]);
			brushColor = new BrushColor(i, mBrushColor, false);
			brushColor.setiBrushColorPicker(this);
			brushColors.add(brushColor);
		}
		curColorIndex = 0;// 默认画笔颜色
		// Index 0 starts selected. No view is bound yet, so only the flag changes, and the
		// background is applied once setBrushColorIv runs.
		brushColors.get(curColorIndex).setSelect(true);
		curColor = brushColors.get(curColorIndex).getColor();
	}
	
	public void setiPopupDismiss(IPopupDismiss iPopupDismiss) {
		this.iPopupDismiss = iPopupDismiss;
	}

	public void initColorView(View mBrushColorPickerView){
		// Swatches are bound by position, from entry 0 with brushColorAIv through entry 8 with
		// brushColorIIv, so the list must still hold all nine entries.
		brushColors.get(0)
		.setBrushColorIv((ImageView) mBrushColorPickerView.findViewById(R.id.brushColorAIv));
		brushColors.get(1)
				.setBrushColorIv((ImageView) mBrushColorPickerView.findViewById(R.id.brushColorBIv));
		brushColors.get(2)
				.setBrushColorIv((ImageView) mBrushColorPickerView.findViewById(R.id.brushColorCIv));
		brushColors.get(3)
				.setBrushColorIv((ImageView) mBrushColorPickerView.findViewById(R.id.brushColorDIv));
		brushColors.get(4)
				.setBrushColorIv((ImageView) mBrushColorPickerView.findViewById(R.id.brushColorEIv));
		brushColors.get(5)
				.setBrushColorIv((ImageView) mBrushColorPickerView.findViewById(R.id.brushColorFIv));
		brushColors.get(6)
				.setBrushColorIv((ImageView) mBrushColorPickerView.findViewById(R.id.brushColorGIv));
		brushColors.get(7)
				.setBrushColorIv((ImageView) mBrushColorPickerView.findViewById(R.id.brushColorHIv));
		brushColors.get(8)
				.setBrushColorIv((ImageView) mBrushColorPickerView.findViewById(R.id.brushColorIIv));
	}
	
	public void setCurColor(int curColorIndex) {
		// Clears the old entry before marking the new one, so only one is checked. For example,
		// moving from 0 to 3 resets 0's background and checks 3's. An index outside 0 to 8 makes
		// get throw.
		brushColors.get(this.curColorIndex).setSelect(false);
		this.curColorIndex = curColorIndex;
		brushColors.get(curColorIndex).setSelect(true);
		curColor = brushColors.get(curColorIndex).getColor();
	}
	
	public int getBrushColorCount() {
		return brushColors.size();
	}

	public BrushColor getBrushColorItem(int position) {
		return brushColors.get(position);
	}

	@Override
	public void setColorIndex(int curIndex) {
		setCurColor(curIndex);
		if(iPopupDismiss != null){
			iPopupDismiss.brushColorPickerPopDismiss(true);
		}
	}
	
	/**
	 * Drops each entry's view reference and picker link, then empties the list. After that,
	 * getBrushColorCount returns 0, and setCurColor or getBrushColorItem will throw.
	 */
	public void onDestroy(){
		BrushColor bc;
		for(int i=0; i<brushColors.size(); i++){
			bc = brushColors.get(i);
			bc.setBrushColorIvNull();
			bc.setiBrushColorPicker(null);
		}
		brushColors.clear();
	}
}
