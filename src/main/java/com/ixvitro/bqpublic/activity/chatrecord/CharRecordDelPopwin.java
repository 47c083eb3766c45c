/*
 * Shows a bottom popup with a delete-all confirmation entry and a cancel entry. Tapping position 0
 * calls the owning activity's deleteAllRecord; any other position does nothing.
 */
package com.ixvitro.bqpublic.activity.chatrecord;

import com.ixvitro.bqpublic.activity.ChatRecordListActivity;
import com.ixvitro.bqpublic.custom.popwin.BottomPopwin;
import com.dorlarex.bqpublic.R;

public class CharRecordDelPopwin extends BottomPopwin {

	private ChatRecordListActivity activity;

	public CharRecordDelPopwin(ChatRecordListActivity context) {
		super(new int[] { R.string.chat_record_del_confirm, R.string.cancel },
				context);
		this.activity = context;
	}

	@Override
	protected void handleClickListener(int pos) {
		switch (pos) {
		case 0:
			activity.deleteAllRecord();
			break;
		default:
			break;
		}

	}

}
