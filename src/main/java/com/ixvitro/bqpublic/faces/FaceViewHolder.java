/*
 * Builds one page view per page reported by the FacesConverter singleton. Each grid's adapter
 * shows that page's faces from getFacesByPage, while its long-press and touch listeners get the
 * page's array from getGifFacesByPage. A tap inserts the face's spannable text into the activity,
 * or asks the activity to delete content when it lands on a delete cell. A long press raises the
 * preview flag and shows a preview; finger moves retarget it until lifting or cancelling clears
 * it.
 */
package com.ixvitro.bqpublic.faces;

import android.graphics.Rect;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.skin.SkinManager;
import com.dorlarex.bqpublic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面表情显示的帮助类，用于给每个页面初始化一个表情的显示
 */
public class FaceViewHolder {
	private BqPublicActivity	context;

	private LayoutInflater		inflater;

	private List<View>			views;

	private FacesConverter		facesConverter;

	public FaceViewHolder(final BqPublicActivity context) {
		this.context = context;
		facesConverter = FacesConverter.getInstance();
		inflater = LayoutInflater.from(context);
		int pages = facesConverter.getPageCount();
		views = new ArrayList<View>(pages);

		for (int i = 0; i < pages; i++) {
			View view = inflater.inflate(R.layout.chat_face_view, null);
			GridView faceGv = (GridView) view.findViewById(R.id.chatFaceGv);

			view.setBackgroundColor(context.getResources().getColor(SkinManager.getInstance().getiSkin().getChatFaceBg()));
			faceGv.setBackgroundColor(context.getResources().getColor(SkinManager.getInstance().getiSkin().getChatFaceBg()));

			faceGv.setOnItemClickListener(new onGridItemClickListener(i));
			FaceGridAdapter adapter = new FaceGridAdapter(facesConverter.getFacesByPage(i), context);
			faceGv.setAdapter(adapter);

			faceGv.setOnItemLongClickListener(new onViewLongClickListener(facesConverter.getGifFacesByPage(i)));
			faceGv.setOnTouchListener(new onViewTouchListener(facesConverter.getGifFacesByPage(i)));
			views.add(view);
		}
	}

	public List<View> getViews() {
		return views;
	}

	private class onGridItemClickListener implements AdapterView.OnItemClickListener {
		int	page;

		public onGridItemClickListener(int page) {
			this.page = page;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			if (pos % 17 == 0 && pos != 0) {
				// delete button
				context.deleteContent();
			}
			else {
				// 添加表情图标
				if(pos > 4 && page == 5){
					// Page index 5 reacts only to positions 0 through 4; later cells insert
					// nothing.
					return;
				}
				SpannableString ss = facesConverter.getFaceSpannableString(page, pos);
				context.insertFacesString(ss);
			}
		}
	}
	
	private class onViewLongClickListener implements AdapterView.OnItemLongClickListener {
		private int[]	images;

		public onViewLongClickListener(int[] tempFaces) {
			this.images = tempFaces;
		}

		@Override
		 public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Skips delete cells and any position past the end of this page's array, still
			// consuming the long press.
			if(position % 17 == 0 && position != 0 || position>=images.length){
				return true;
			}
			Rect rect = new Rect();
			view.getGlobalVisibleRect(rect);
			context.setIsShowFacePopwin(true);
			context.setCustomFacePopwin(view, true, images[position],"",rect);
			return true;
		}
	}
	
	private class onViewTouchListener implements View.OnTouchListener{
		private int[]	images;

		public onViewTouchListener(int[] tempFaces) {
			this.images = tempFaces;
		}
		

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if(context.getIsShowFacePopwin()){
					Rect rect = new Rect();
					v.getGlobalVisibleRect(rect);
					if (v instanceof GridView && event.getRawY()>rect.top && event.getRawY()<rect.bottom) {
						// The grid is read as 6 columns by 3 rows: with a right edge of 720, raw X
						// of 500 gives column 500/120 = 4, and a point in the bottom third gives
						// row 2, so position 4 + 2*6 = 16.
						int abscissaIndex = (int) (event.getRawX()/(rect.right/6));
						int ordinateIndex = (int) ((event.getRawY() - rect.top) / ((rect.bottom - rect.top) / 3));
						int position = abscissaIndex + ordinateIndex*6;
						// Position 0 sits in column 0 and is kept as a face, while position 17
						// falls in column 5 and is dropped as the delete cell.
						if(position>=images.length || (abscissaIndex != 0 && position % 17 == 0))
							return false;
						View view = ((GridView)v).getChildAt(position);
						view.getGlobalVisibleRect(rect);
						// Passes true and the resource id with an empty path, where the
						// custom-face picker passes false and a path.
						context.setCustomFacePopwin(v, true, images[position],"",rect);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				context.setIsShowFacePopwin(false);
				context.clearCustomFacePopwin();
				break;
			}
			// Returning false lets the grid keep handling the event for taps and long presses.
			return false;
		}
		
	}

}
