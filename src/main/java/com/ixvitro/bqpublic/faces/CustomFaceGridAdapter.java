/*
 * Feeds a grid of custom face thumbnails for one page of the face panel. Page 0 reserves position
 * 0 for a management button, so its count and lookups shift the face list by one. Other pages map
 * positions straight to the list. Each cell is a square whose size is computed once in the
 * constructor from the screen width and a fixed height. Bitmaps are decoded from each face file at
 * 120 by 120 as cells are bound.
 */
package com.ixvitro.bqpublic.faces;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvitro.bqpublic.bitmap.BitmapUtil;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.skin.SkinManager;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.dorlarex.bqpublic.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CustomFaceGridAdapter extends BaseAdapter {
    private List<CustomFaceData> customFacePaths = new ArrayList<CustomFaceData>();

    private final int itemWidth;
    private final int itemHeight;

    private final int itemFinalWidth;

    private Context context;
    private LayoutInflater inflate;
    /**
     * Shared across getView calls; it holds the holder of the cell bound most recently, not one
     * per row.
     */
    private ViewHolder holder;

    private int currentPage;

    public class ViewHolder {
        ImageView image;
    }

    public CustomFaceGridAdapter(int currentPage,
                                 List<CustomFaceData> customFacePaths,
                                 Context context) {
        super();

        this.currentPage = currentPage;
        this.customFacePaths = customFacePaths;
        this.context = context;

        // Four columns share the screen width minus 61 dp; e.g. a 1080 px screen where 61 dp is
        // 183 px gives (1080 - 183) / 4 = 224 px.
        itemWidth = (GlobalData.getScreenWidth(false) - AndroidUtil.dip2px(context, 20 + 15 + 1 + 25)) / 4;

        // Two rows share 140 dp less 1 px; e.g. 420 px gives (420 - 1) / 2 = 209 px.
        itemHeight =  (AndroidUtil.dip2px(context, 140) - 1) / 2;

        // The smaller value sets both sides so cells stay square; with the numbers above, each
        // side is 209 px.
        itemFinalWidth = Math.min(itemHeight, itemWidth);

        inflate = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // On page 0 the count is one more than the list size, e.g. 5 faces give 6 cells.
        return currentPage == 0 ? customFacePaths.size() + 1 : customFacePaths
                .size();
    }

    @Override
    public Object getItem(int position) {
        // Page 0 position 0 returns null for the button cell; later positions read index position
        // - 1.
        return currentPage == 0 ? (position == 0 ? null : customFacePaths
                .get(position - 1)) : customFacePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New cells are inflated and resized once; recycled cells reuse the holder stored in their
        // tag and keep that size.
        if (convertView == null) {
            convertView = inflate.inflate(
                    R.layout.chat_custom_face_grid_item, null);

            holder = new ViewHolder();

            holder.image = (ImageView) convertView
                    .findViewById(R.id.chatCustomFaceIv);

            ViewGroup.LayoutParams params = holder.image
                    .getLayoutParams();
            params.height = itemFinalWidth;
            params.width = itemFinalWidth;

            holder.image.setLayoutParams(params);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (currentPage == 0) {
            // The button cell takes its image and background colour from the current skin, not
            // from a file.
            if (position == 0) {
                holder.image
                        .setImageResource(SkinManager.getInstance().getiSkin().getChatCustomFaceManagerBtnBg());
                holder.image
                        .setBackgroundColor(context.getResources()
                                .getColor(
                                        SkinManager.getInstance().getiSkin()
                                                .getChatFaceBg()));
            } else {
                File file = new File(
                        customFacePaths.get(position - 1).getPathStr());

                Bitmap customBm = BitmapUtil.converBitmap(file, 120, 120);
                // A file that fails to decode shows the not-downloaded drawable instead.
                if (customBm != null) {
                    holder.image.setImageBitmap(customBm);
                } else {
                    holder.image
                            .setImageResource(R.drawable.feed_small_image_not_down);
                }

                holder.image
                        .setBackgroundResource(SkinManager.getInstance().getiSkin()
                                .getChatFaceClickSelector());
            }
        } else {
            File file = new File(customFacePaths.get(position).getPathStr());

            Bitmap customBm = BitmapUtil.converBitmap(file, 120, 120);
            if (customBm != null) {
                holder.image.setImageBitmap(customBm);
            } else {
                holder.image
                        .setImageResource(R.drawable.feed_small_image_not_down);
            }

            holder.image
                    .setBackgroundResource(SkinManager.getInstance().getiSkin()
                            .getChatFaceClickSelector());
        }

        return convertView;
    }
}
