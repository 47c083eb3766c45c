package com.ixvitro.bqpublic.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.util.androidgiflib.GifImageView;
import com.ixvitro.bqpublic.bitmap.BitmapUtil;
import com.ixvitro.bqpublic.custom.ZzyDialog;
import com.ixvitro.bqpublic.custom.gestureimageview.GestureImageView;
import com.ixvitro.bqpublic.custom.gifview.GifImgHelperUtil;
import com.ixvitro.bqpublic.custom.popwin.ImageBottomPopwin;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.BqPublicUtil;
import com.ixvitro.bqpublic.util.DataUtil;
import com.dorlarex.bqpublic.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 图片预览界面
 */
public class ImagePreviewActivity extends CoreActivity {

    public final static int IMAGE_SEND = 0;
    public final static int PHOTO_SEND = 1;
    /**
     * Bounds passed to BitmapUtil.converBitmap for both the preview and the compressed copy;
     * rotated images use half of each, 480 by 480.
     */
    public final static int COMPRESS_IMAGE_WIDTH_PX = 960;
    public final static int COMPRESS_IMAGE_HEIGHT_PX = 960;

    private long sourceImgSize;
    private String sourceImgPath = "";
    private String path = "";
    private boolean isBQDataLink = false;

    private ZzyDialog dialog;
    private RelativeLayout bottomLayout;
    private RelativeLayout titleLayout;
    private View mainView;
    private Button backBtn;
    private Button sendBtn;
    private Button repostBtn;
    private Button completeBtn;
    private TextView titleTv;
    private TextView imageSizeTv;
    private GifImageView mImagePreview;
    
    //可缩放不失真的ImageView
    private GestureImageView gestureImageView;
	
    private Bitmap bitmapImg;
    private ImageBottomPopwin imagePopwin;

    private boolean needToSend = false;
    /**
     * Set when the image on disk is used as it is, either because compression produced a larger
     * file or because storage was short; the path file must then not be deleted as a thumbnail.
     */
    private boolean isUnCompressed = false; /*for 被压缩图片大于源图片*/
    private long ImageSize;
    private int mode;
    private boolean isGif = false;
    /* 防止多次连续点击 */
    private boolean isInClickEvent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_preview);
        // Only PHOTO_SEND makes onDestroy delete the source file as well, so the default
        // IMAGE_SEND leaves the caller's file alone.
        mode = getIntent().getIntExtra("mode", IMAGE_SEND);
        sourceImgPath = getIntent().getStringExtra("path");
        isBQDataLink = getIntent().getBooleanExtra("isBQDataLink", false);
        // Until loadData replaces it with a compressed copy, path points at the source, so GIFs
        // and skipped compression send the original.
        path = sourceImgPath;
        initViews();
        initListener();
        try {
            loadData();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    @Override
     protected void onResume() {
    	super.onResume();
     }

  private void initViews() {
	mainView = findViewById(R.id.image_priview_mainview);
    backBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
    sendBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
    completeBtn = (Button) findViewById(R.id.image_bottom_complete_btn);
    repostBtn=(Button) findViewById(R.id.common_titlebar_right_repostbtn);
    titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
    titleLayout = (RelativeLayout) findViewById(R.id.imageTitleLayout);
    bottomLayout = (RelativeLayout) findViewById(R.id.image_bottom_layout);
    imageSizeTv = (TextView) findViewById(R.id.imagesizemsg);
    mImagePreview = (GifImageView) findViewById(R.id.imagepreview);
    gestureImageView = (GestureImageView) findViewById(R.id.gestureImage);
    titleTv.setText(R.string.chat_image_preview);
    backBtn.setText(R.string.goback);
    bottomLayout.setVisibility(View.VISIBLE);
    sendBtn.setVisibility(View.VISIBLE);
    repostBtn.setVisibility(View.GONE);
    initSkin();
}

  private void initListener() {
        PreviewClickListener listener = new PreviewClickListener();
        backBtn.setOnClickListener(listener);
        sendBtn.setOnClickListener(listener);
        completeBtn.setOnClickListener(listener);
    }

    /**
     * Works out the rotation from EXIF, compresses non-GIF images when storage allows, and shows
     * the result; a load failure shows a toast and leaves the size label unset.
     */
    private void loadData() throws IOException {
        File file = new File(sourceImgPath);
        int degree = 0;
        // -1 is returned when the tag is absent, which matches none of the branches and leaves
        // degree at 0.
        int orientation = new ExifInterface(sourceImgPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            degree = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            degree = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            degree = 270;
        }
        
        ImageSize = file.length();
        sourceImgSize = ImageSize;
        isGif = GifImgHelperUtil.isGif(sourceImgPath);

        if (!isGif) {
            if (BqPublicUtil.ToastForSdcardSpaceEnough(false)) {
                path = CompressAndSaveImg(file, degree);
                file = new File(path);
                
                ImageSize = file.length();
                // A compressed copy bigger than the source is discarded in favour of the source,
                // so the shown and sent size never exceeds the original.
                if(ImageSize > sourceImgSize){  /* 被压缩图片已大于源图片，则全用源图片进行操作 */
                	isUnCompressed = true;
                	path = sourceImgPath;
                	file = new File(sourceImgPath);
                	ImageSize = sourceImgSize;
                }
            } else {
                //如果SD卡空间不足，不进行压缩，直接发送原图
                isUnCompressed = true;
            }
        }

        //分为非GIF格式和GIF格式，分别进行加载
        if (!isGif) {
        	gestureImageView.setVisibility(View.VISIBLE);
        	mImagePreview.setVisibility(View.GONE);
            // On a null bitmap the method returns before the size label is set, and the send
            // button still sends path.
            bitmapImg = BitmapUtil.converBitmap(file, COMPRESS_IMAGE_WIDTH_PX, COMPRESS_IMAGE_HEIGHT_PX);
            if (bitmapImg == null){ // 增加bitmap为空的处理，防止闪退
				AndroidUtil.showShortToast(this, R.string.chat_image_load_failed);
				return;
			}
            gestureImageView.setImageBitmap(bitmapImg);
        } else {
        	gestureImageView.setVisibility(View.GONE);
        	mImagePreview.setVisibility(View.VISIBLE);
            // A GIF that the GIF view cannot open falls back to a static bitmap of the source
            // file.
            if(!mImagePreview.setImagePath(sourceImgPath)){
            	gestureImageView.setVisibility(View.VISIBLE);
            	mImagePreview.setVisibility(View.GONE);
				Bitmap bp = BitmapUtil.converBitmap(file, COMPRESS_IMAGE_WIDTH_PX, COMPRESS_IMAGE_HEIGHT_PX);
					if (bp == null) {
						AndroidUtil.showShortToast(this, R.string.chat_image_load_failed);
						return;
					}
				bitmapImg = bp;
				gestureImageView.setImageBitmap(bp);
			}
        }
        imageSizeTv.setText(getResources().getText(R.string.chat_image_size) + DataUtil.getShowFileSizeString(ImageSize));
    }

    /**
     * 压缩并保存图片到SDcard
     */
    private String CompressAndSaveImg(File file, int degree) throws IOException {
        Bitmap bitmapSourceImg;
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String formattedTime = format.format(date);

        if (degree == 0) {
            bitmapSourceImg = BitmapUtil.converBitmap(file, COMPRESS_IMAGE_WIDTH_PX, COMPRESS_IMAGE_HEIGHT_PX);
        } else {
            // A rotated image is decoded at half size, 480 by 480, before rotation.
            bitmapSourceImg = BitmapUtil.converBitmap(file, COMPRESS_IMAGE_WIDTH_PX / 2, COMPRESS_IMAGE_HEIGHT_PX / 2);
            bitmapSourceImg = BitmapUtil.rotate(file.getAbsolutePath(), bitmapSourceImg, degree, COMPRESS_IMAGE_WIDTH_PX / 2, COMPRESS_IMAGE_HEIGHT_PX / 2);
        }
        String imagePath = DataUtil.mkDirs("image") + "/image_" + formattedTime;
        
        //BQData链接模式下图片路径需加上".jpg"后缀
        if (isBQDataLink) {
            imagePath += ".jpg";
        }
        
        File Path = new File(imagePath);
        if (bitmapSourceImg != null) {
            FileOutputStream out = new FileOutputStream(Path);
            bitmapSourceImg.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } else {
            imagePath = sourceImgPath;
        }
        return imagePath;
    }
    
    /*显示图片发送AlertDialog*/
  public void showAlertDialog(){
	if(dialog == null){
		dialog = new ZzyDialog(this);
		// The dialog is built once, so its text always shows the source size from the first call.
		dialog.setContentText(getResources().getText(R.string.source_image_size) + DataUtil.getShowPhotoSizeString(sourceImgSize) + getResources().getText(R.string.image_sure_to_send));
		dialog.setConfirmText(R.string.loginout_dialog_confirm);
		dialog.setConfirmBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 5 * 1024 * 1024 = 5,242,880 bytes; this checks the source size because this path
				// sends the source file, not the compressed copy.
				if(sourceImgSize > 5 * 1024 * 1024){
					AndroidUtil.showShortToast(ImagePreviewActivity.this, R.string.image_size_is_too_big); // 添加大于5M不发送的提示
					return;
				}
				needToSend = true;
				Intent intent = new Intent();
				intent.putExtra("path", sourceImgPath);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	dialog.show();
 }

    private void initSkin() {
    }

    private class PreviewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!isInClickEvent) {
                // Guards against a second click while one is being handled; every branch that
                // leaves early must clear the flag, as the size check below does.
                isInClickEvent = true;
                switch (v.getId()) {
                    case R.id.common_titlebar_leftBtn:
                        finish();
                        break;
                    case R.id.common_titlebar_rightBtn:
                        imagePopwin = new ImageBottomPopwin(ImagePreviewActivity.this);
                        imagePopwin.showAtLocation(mainView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						break;
					case R.id.image_bottom_complete_btn:/*最终点击发送按钮，做图片发送的最终操作*/
						// Checks the size of the file actually sent, which is the compressed copy
						// unless isUnCompressed is set.
						if(ImageSize > 5 * 1024 * 1024){
							AndroidUtil.showShortToast(ImagePreviewActivity.this, R.string.image_size_is_too_big); // 添加大于5M不发送的提示
							isInClickEvent = false;
							return;
						}
						
						completeBtn
								.setVisibility(View.GONE);
						// Marks the file as handed to the caller so onDestroy does not delete it.
						needToSend = true;
						Intent intent1 = new Intent();
						intent1.putExtra("path", path);
						
						setResult(RESULT_OK, intent1);
						finish();
						break;
                    default:
                        break;
                }
                isInClickEvent = false;
            }
        }
    }
    
    //删除临时图片
  private void deleteThumbnail(){
    
	  // GIFs are never compressed, so there is no temporary file to remove for them.
	  if (!isGif) {
        	try {
				if (mode == PHOTO_SEND) { /*删除源图*/
					File fileSource = new File(sourceImgPath);
					fileSource.delete();
					
				}
				if(!isUnCompressed && !path.equals(sourceImgPath)){ /*删除缩略图*/
					File fileThumbnail = new File(path);
					fileThumbnail.delete();
				}
				isUnCompressed = false;
				needToSend = false;

			} catch (Exception e) {
				e.printStackTrace();
			}
        }
  }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        /*退出时删除生成的缩略图文件*/
        if(!needToSend){
        	deleteThumbnail();
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	
        super.onSaveInstanceState(outState);
        // isUnCompressed, isGif and needToSend are not saved, so after restore they keep the
        // values loadData set again in onCreate.
        outState.putString("path", path);
        outState.putString("sourceImgPath",sourceImgPath);
        outState.putLong("ImageSize",ImageSize);
        outState.putLong("sourceImgSize",sourceImgSize);
        outState.putInt("mode",mode);

    }
    
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    
      super.onRestoreInstanceState(savedInstanceState);
      // loadData in onCreate has already made a fresh copy; the saved one may have been deleted.
      if (path == null || path.length() == 0) {
          path = savedInstanceState.getString("path");
      }
      sourceImgPath = savedInstanceState.getString("sourceImgPath");
      ImageSize = savedInstanceState.getLong("ImageSize");
      sourceImgSize = savedInstanceState.getLong("sourceImgSize");
      mode = savedInstanceState.getInt("mode");
  }

}
