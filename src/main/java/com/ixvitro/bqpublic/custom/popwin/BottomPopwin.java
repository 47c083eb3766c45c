/*
 * Builds its content once, in the constructor: one button row per text resource, added to the
 * layout in array order. Clicks feed back through handleClickListener, which each subclass
 * supplies, and every click ends by dismissing the window. The window is full screen and focusable
 * with a transparent background, so the layout's own dim area covers everything else and takes
 * touches outside the buttons.
 */
package com.ixvitro.bqpublic.custom.popwin;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixvitro.bqpublic.util.AndroidUtil;
import com.dorlarex.bqpublic.R;

/**
 * Bottom sheet over a dimmed screen with one button per text; the last one is the cancel button,
 * set apart by 3dip. A click hands its position to handleClickListener and closes the sheet, and
 * so does a touch on the dimmed part.
 */
public abstract class BottomPopwin extends PopupWindow {

	protected BottomPopwin(int[] textResIds, Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.bottom_popwin, null);
		LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.bpContentLv);
		// Gap above the cancel row, converted from 3 dip to pixels through AndroidUtil.
		int distance3dip = AndroidUtil.dip2px(context, 3);
		for (int i = 0; i < textResIds.length; i++) {
			View item = inflater.inflate(R.layout.bottom_popwin_item, contentLayout, false);
			Button itemBtn = (Button) item.findViewById(R.id.bpItemBtn);
			itemBtn.setText(textResIds[i]);
			// The last text, whatever it says, gets the cancel style; with one text the only
			// button is the cancel button.
			if (i == textResIds.length - 1) {
				itemBtn.setBackgroundResource(R.drawable.cancel_btn_selector);
				item.setPadding(0, distance3dip, 0, 0);
			} else {
				itemBtn.setBackgroundResource(R.drawable.bottom_popwin_btn_selector);
			}
			itemBtn.setTextColor(context.getResources().getColor(R.color.bottom_popwin_btn_text_blue));
			// A final copy of i for the listener; the cancel button reports length - 1 like any
			// other.
			final int position = i;
			itemBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The subclass is called before dismiss, so it still runs while the window is
					// showing.
					handleClickListener(position);
					dismiss();
				}
			});
			contentLayout.addView(item);
		}
		view.findViewById(R.id.gbpBlackLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// ColorDrawable(0) is fully transparent, so the window itself adds no colour over the
		// layout.
		setBackgroundDrawable(new ColorDrawable(0));
	}

	/**
	 * @param pos index of the clicked text in the array given to the constructor
	 */
	protected abstract void handleClickListener(int pos);
}
