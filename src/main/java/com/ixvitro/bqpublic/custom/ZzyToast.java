/*
 * Builds a short toast in the middle of the screen from a layout holding an image and a text, both
 * given as resource ids.
 */
package com.ixvitro.bqpublic.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarex.bqpublic.R;

/**
 * Toast with an icon above its text, drawn from layout custom_view_toast.
 */
public class ZzyToast {

	public static void showPicToast(Context context, int textResId, int iconResId) {
		// Inflated with no parent, so the toast's own view becomes the root; the ids customToastIv
		// and customToastTv must exist in this layout.
		View view = LayoutInflater.from(context).inflate(R.layout.custom_view_toast, null);
		((ImageView) view.findViewById(R.id.customToastIv)).setImageResource(iconResId);
		((TextView) view.findViewById(R.id.customToastTv)).setText(textResId);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		// CENTER with zero offsets puts the toast in the middle of the screen instead of the
		// platform's default spot near the bottom.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
