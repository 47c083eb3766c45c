/*
 * Groups fixed app settings into nested static classes: company account, the client's platform
 * user and site ids with the API base address, a browser-mode switch, and image preview markers.
 */
package com.ixvitro.bqpublic.common;

public class Constants {
	
	public static class Company{
		public static String COMPANY_ACCOUNT="Demo-Account";	
	}

	public static class AppUser {
		
		//客户端在平台上自己的id
		public static final int USER_ID = 466;
		
		
		//代表站点自己的id  （ 图片路径 ）
		public static final int SITE_ID = 465;
		
		//平台的地址
		public static final String WEB_API = "http://main.platform.example/api/";
		
		//IS_OPEN=1代表开启浏览器模式 点击蓝色聊吧图标可以跳转到浏览器模式登陆页面，否则为关闭 无法跳转，默认关闭
		public static int IS_OPEN=0;
	}
	
	/**
	 * 预览图片常量
	 */
	public static class ImagePreview{
		
		public static final String THUMBTH_SUFF = "_small";	
		
		/**图片加载失败标志*/
		public static final String IMAGE_PREVIEW_LOAD_FAILURE = "image_preview_load_failure";
		/**图片预览等待标志*/
		public static final String IMAGE_PREVIEW_LOAD_WAIT = "image_preview_load_wait";
	}
}
