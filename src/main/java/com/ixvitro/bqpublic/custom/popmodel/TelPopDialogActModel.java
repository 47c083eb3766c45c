/*
 * Menu model for a tapped phone number, with content holding the number. The choices open the
 * dialer with it, start an SMS to it, copy it, or close the dialog.
 */
package com.ixvitro.bqpublic.custom.popmodel;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ixvitro.bqpublic.activity.PopwinDialogActivity;
import com.dorlarex.bqpublic.R;

public class TelPopDialogActModel extends AbsPopwinDialogActModel {
	
	/**
	 * Indices 0 call, 1 SMS, 2 copy and 3 cancel line up with the switch in handleClickListener,
	 * so reordering one means reordering the other.
	 */
	public static int[] telMenu = new int[] {
		R.string.tel_span_call,
		R.string.tel_span_send_msg,
		R.string.tel_span_copy,
		R.string.cancel
	};
	
	public TelPopDialogActModel(PopwinDialogActivity activity) {
		super(activity);
	}

	@Override
	public void handleClickListener(int pos) {
		switch (pos) {
		case 0:
			call(content);
			break;
		case 1:
			sendSMS(content);
			break;
		case 2:
			copyText(content);
			break;
		case 3:
			activity.finish();
			break;
		}
	}
	
	@Override
	public int[] getMenu() {
		return telMenu;
	}
	
	@Override
	public int getTitle() {
		return R.string.tel_span_title;
	}
	
	private void call(String telNo){
	    // ACTION_DIAL only opens the dialer with the number filled in and places no call itself.
	    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNo));
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    try {
	        activity.startActivity(intent);
	    } catch (ActivityNotFoundException e) {
	        // No dialer on this device.
	    }
	}
	
	private void sendSMS(String telNo) {
		// The smsto: scheme plus the number addresses an SMS compose screen; the number 12345
		// gives smsto:12345.
		Uri smsToUri = Uri.parse("smsto:" + telNo);  
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);  
        // Unlike call, this sets no NEW_TASK flag; a missing SMS app is caught and ignored.
        try {
            activity.startActivity(intent);  
        } catch (ActivityNotFoundException e) {
            // No SMS app on this device.
        }
	}
}
