/*
 * Shows one chat's pictures as full-screen pages the user can swipe, with a page counter and a
 * long-press sheet for saving. The model holds the page list and the current page. The gallery's
 * selection writes the current page back into the model, and the sheet reads the current message
 * from it. Attachment progress arrives through the IFileUpdater callbacks. Those callbacks only
 * post a message, so the adapter is refreshed on the main thread.
 */
package com.ixvitro.bqpublic.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixvitro.bqpublic.activity.chat.ChatGalleryImageModel;
import com.ixvitro.bqpublic.activity.chat.ChatImageGalleryPageAdapter;
import com.ixvitro.bqpublic.attach.AttachRecvManage;
import com.ixvitro.bqpublic.common.GlobalConstant;
import com.ixvitro.bqpublic.custom.ImageGalleryView;
import com.ixvitro.bqpublic.custom.popwin.ChatImageGalleryPopwin;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.server.data.attach.IFileUpdater;
import com.dorlarex.bqpublic.R;

/**
 * 聊天图片的全屏浏览：左右滑动浏览本聊天中的所有图片，长按保存到相册
 */
public class ChatGalleryImageActivity extends CoreActivity implements IFileUpdater {
	public static final String INTENT_SINGLE_PIC_CHAT = "singlepicchat";

	private ChatGalleryImageModel model;
	private ChatImageGalleryPageAdapter adapter;
	private ImageGalleryView gallery;
	private TextView pageTv;
	private ChatImageGalleryPopwin popwin;

	/**
	 * Created along with the activity on the main thread, so its messages run there. Both message
	 * kinds lead to the same full adapter refresh.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GlobalConstant.IMAGE_PRE_UPDATE_PROGRESS:
			case GlobalConstant.IMAGE_PRE_UPDATE_IMAGE:
				adapter.refreshView();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_gallery_image_layout);

		Chat chat = (Chat) getIntent().getSerializableExtra(INTENT_SINGLE_PIC_CHAT);
		model = new ChatGalleryImageModel(this, chat);
		// The activity may already be finishing once the model is built. In that case no views or
		// listeners are set up, and popwin stays null.
		if (isFinishing()) {
			return;
		}
		pageTv = (TextView) findViewById(R.id.pageTv);
		gallery = (ImageGalleryView) findViewById(R.id.gallery_image);
		adapter = new ChatImageGalleryPageAdapter(this, model);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				model.setCurrentPage(position);
				// The counter is one-based, e.g. position 0 of 5 pages shows 1/5.
				pageTv.setText((position + 1) + "/" + model.getPageCount());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The sheet gets the model's current page, which the selection listener keeps up
				// to date, rather than the pressed position.
				popwin.setAttach(model.getCurImageMessage(), model.getCurFileTranslation());
				popwin.showAtLocation((View) findViewById(R.id.galleryImageMainView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				// Returning true consumes the press, so no item click follows it.
				return true;
			}
		});
		gallery.setSelection(model.getCurrentPage());
		// Sets the counter right away instead of waiting for a selection callback.
		pageTv.setText((model.getCurrentPage() + 1) + "/" + model.getPageCount());
		popwin = new ChatImageGalleryPopwin(this);
		// Registered last, after the adapter exists, because every callback ends in an adapter
		// refresh.
		AttachRecvManage.getAttachInstance().registerINotice(this);
	}

	@Override
	public void updateProgress(long sid, int progress, int maxprogress, boolean sendOrRecev, boolean isDone) {
		handler.sendEmptyMessage(GlobalConstant.IMAGE_PRE_UPDATE_PROGRESS);
	}

	@Override
	public void updateFileView(FileTranslation fileTran) {
		handler.sendEmptyMessage(GlobalConstant.IMAGE_PRE_UPDATE_IMAGE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered so that no more progress callbacks reach this destroyed screen.
		AttachRecvManage.getAttachInstance().removeINotice(this);
		// popwin is null when onCreate returned early.
		if (popwin != null && popwin.isShowing()) {
			popwin.dismiss();
		}
	}
}
