package com.ixvitro.bqpublic.entity;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bqpublic.custom.gifview.GifTextView;

public class ChatHolder {

	public ImageView headPicIv;//消息头像
	/**
	 * Children are drawn in this order: header layout first, then the content layout, then the
	 * send-failed mark.
	 */
	public ViewGroup contentLayout;//总根父容器，层次需显示为：最前总布局——头部总布局在最前——中间夹着内容总布局——最后发送失败标识
	/**
	 * Shown for the first message of a day, or when the configured number of minutes has passed
	 * since the previous message.
	 */
	public TextView dateTv;//带 “左箭头” 的时间 (用于显示当日第一条聊天记录 或者 超过各自定义的分钟时间后 出现的消息,注意 聊天时间是显示在单条消息的头部总布局)
	/**
	 * A plain TextView is used because the header layout does not suit the GifTextView style.
	 */
	public TextView headerTitleTv;//专门用于头部总布局 发送消息的用户信息。因为 头部总布局TextView不适应GifTextView的样式
	public GifTextView textGifTv;//内容布局,显示为带图片的文字，专门用于显示gif图和 类似：文字[小红心][微笑] 显示小图标的文字
	public TextView textTv;//内容布局,普通文字,用于TextView显示文字
	public TextView summaryTv;//内容布局，图文消息 摘要
	public TextView timeTv;//内容布局，自定义显示的 时间
	public TextView audioTimeTv;//内容布局，播放时间(语音消息)
	public TextView videoDurationTv;//内容布局，播放时间(视频消息)
	public ImageView sendFlagIv;//发送失败标识
	//消息头部头像及title信息
	public ImageView headerPicIv;// 读取网络图片时显示的头像
	//--图片---------------------
	public ImageView picIv;//内容布局，第一张大图 类型type==TYPE_SINGLE_PIC_MESSAGE 适应显示
	public LinearLayout morePicMsgLayout;//多图消息 子View
	public ImageView imageIv;//内容布局，聊天消息中的大图  类型type==TYPE_IMAGE_MESSAGE 适应显示
	//显示单图消息总布局
	public RelativeLayout headNewLayout;
	//未读标识(用于消息对应的文件未打开时显示)
	public ImageView unreadFileIv;
	public TextView titleTv;
	public TextView fileNameTv;
    public Button notTipButton;
    //显示原图大小标识
    public TextView SourceImgSizeTv;
    //文件原图状态
    public TextView fileStateTv;
    public TextView fileSuffixTv;
	public ProgressBar downloadPb;
	/*用于显示消息item的长按显示对话框*/
	public RelativeLayout totallayout ;

}
