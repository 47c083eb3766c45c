/*
 * Builds one page view per requested page for picking custom faces; each page's grid adapter,
 * long-press listener and touch listener get that page's slice from
 * FacesConverter.getCustomFacesByPage. A tap sends the face's path through the activity. A long
 * press raises the activity's preview flag and shows a preview, which later finger moves retarget
 * until the touch ends and the preview is cleared. On page 0, grid position 0 holds no face, so
 * face positions there are shifted by one.
 */
package com.ixvitro.bqpublic.faces;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.custom.MeasureGridView;
import com.ixvitro.bqpublic.skin.SkinManager;
import com.dorlarex.bqpublic.R;

import java.util.ArrayList;
import java.util.List;

public class CustomFaceViewHolder {
	private BqPublicActivity	activity;

	private LayoutInflater		inflater;

	private List<View>			views			= new ArrayList<View>();

	private List<CustomFaceData>	customFacePaths	= new ArrayList<>();

	public CustomFaceViewHolder(final BqPublicActivity activity, List<CustomFaceData> customFacePaths, int pageCount) {
		this.activity = activity;
		this.customFacePaths = customFacePaths;
		inflater = LayoutInflater.from(activity);
		views = new ArrayList<View>(pageCount);

		for (int i = 0; i < pageCount; i++) {
			View view = inflater.inflate(R.layout.chat_custom_face_view, null);
			MeasureGridView faceGv = (MeasureGridView) view.findViewById(R.id.chatCustomFaceGv);

			view.setBackgroundColor(activity.getResources().getColor(SkinManager.getInstance().getiSkin().getChatFaceBg()));
			faceGv.setBackgroundColor(activity.getResources().getColor(SkinManager.getInstance().getiSkin().getChatFaceBg()));

			faceGv.setOnItemClickListener(new onGridItemClickListener(i));
			CustomFaceGridAdapter adapter = new CustomFaceGridAdapter(i, FacesConverter.getCustomFacesByPage(i, customFacePaths),
					activity);
			faceGv.setAdapter(adapter);

			faceGv.setOnItemLongClickListener(new onViewLongClickListener(i, FacesConverter.getCustomFacesByPage(i, customFacePaths)));
			faceGv.setOnTouchListener(new onViewTouchListener(i, FacesConverter.getCustomFacesByPage(i, customFacePaths)));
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

		/**
		 * A tap indexes the full list: on page 0, position p sends entry p-1 and position 0 sends
		 * nothing; later pages use page*8+pos-1, so page 2 position 3 sends entry 18.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// 添加表情图标
			if (page == 0) {
				if (pos != 0) {
					activity.sendCustomFace(customFacePaths.get(pos - 1).getPathStr());
				}
			}
			else {
				activity.sendCustomFace(customFacePaths.get(page * 8 + pos - 1).getPathStr());
			}
		}
	}
	
	private class onViewLongClickListener implements AdapterView.OnItemLongClickListener {
		private List<CustomFaceData>	customFaces;
		private int currentPage;

		public onViewLongClickListener(int tempCurrentPage,List<CustomFaceData> tempCustomFaces) {
			this.customFaces = tempCustomFaces;
			this.currentPage = tempCurrentPage;
		}

		@Override
		 public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Accepts only cells that hold a face: page 0 excludes position 0 and, because of the
			// shift, allows positions up to the slice size, while later pages need a position
			// below it; a page 0 slice of 3 accepts positions 1 to 3.
			if(!((currentPage != 0 || position != 0) && (currentPage > 0 && position<customFaces.size() || currentPage==0 && position<=customFaces.size()))){
				return true;
			}
			Rect rect = new Rect();
			view.getGlobalVisibleRect(rect);
			// The touch listener only retargets the preview while this flag reads true.
			activity.setIsShowFacePopwin(true);
			if(currentPage == 0){
				activity.setCustomFacePopwin(view,false,0,customFaces.get(position-1).getPathStr(),rect);
			}else{
				activity.setCustomFacePopwin(view,false,0,customFaces.get(position).getPathStr(),rect);
			}
			return true;
		}
	}
	
	private class onViewTouchListener implements View.OnTouchListener {
		private List<CustomFaceData>	customFaces;
		private int currentPage;

		public onViewTouchListener(int tempCurrentPage,List<CustomFaceData> tempCustomFaces) {
			this.customFaces = tempCustomFaces;
			this.currentPage = tempCurrentPage;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (activity.getIsShowFacePopwin()) {

					Rect rect = new Rect();
					v.getGlobalVisibleRect(rect);
					if(v instanceof GridView && event.getRawY()>rect.top && event.getRawY()<rect.bottom){
						// The column is raw X over a quarter of the rect's right edge: a right
						// edge of 800 and raw X of 450 give column 2.
						int abscissaIndex = (int) (event.getRawX()/(rect.right/4));
						int ordinateIndex = 0;
						// One row is assumed while the slice fits 4 cells (under 4 faces on page
						// 0, where position 0 is taken, or at most 4 on later pages); otherwise
						// the height splits into 2 rows, so column 2 in row 1 is position 6.
						if( !((currentPage == 0 && customFaces.size()<4) || (currentPage > 0 && customFaces.size()<=4))){
							ordinateIndex = (int) ((event.getRawY() - rect.top) / ((rect.bottom - rect.top) / 2));
						}
						int position = abscissaIndex + ordinateIndex*4;
						if(!((currentPage>0 && position<customFaces.size() || currentPage==0 && position<=customFaces.size()) && 
								!(currentPage == 0 && position == 0))){
							return false;
						}
						// The cell's own rect positions the preview, while the grid stays the
						// anchor view.
						View view = ((GridView)v).getChildAt(position);
						view.getGlobalVisibleRect(rect);
						if(currentPage == 0){
							activity.setCustomFacePopwin(v,false,0,customFaces.get(position-1).getPathStr(),rect);
						}else{
							activity.setCustomFacePopwin(v,false,0,customFaces.get(position).getPathStr(),rect);
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				activity.setIsShowFacePopwin(false);
				activity.clearCustomFacePopwin();
				break;
			default:
				break;
			}
			// Returning false leaves the event to the grid, which still needs it to detect taps
			// and long presses.
			return false;
		}
	}


}
