/*
 * Maps file name suffixes to icons through one lazily built table, and reuses that table to sort
 * received files into folders. Lookups lowercase the suffix, so the table holds lowercase keys
 * without dots. openFile instead asks the platform MIME map and hands the file to an outside
 * viewer.
 */
package com.ixvitro.bqpublic.attach;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.StringUtil;
import com.dorlarex.bqpublic.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件类型：图片后缀、文件图标、存放目录和用外部应用打开文件
 */
public class FileTypeUtil {

	/** 可选作图片的后缀（小写，带点），含GIF */
	public static String[] PIC_SUFFIX = { ".jpg", ".jpeg", ".png", ".bmp", ".gif" };
	/** 静态图片的后缀（小写，带点），不含GIF */
	public static String[] STATIC_PIC_SUFFIX = { ".jpg", ".jpeg", ".png", ".bmp" };

	private static FileTypeUtil instance;

	/** 后缀（小写，不带点）到文件图标 */
	private Map<String, Integer> suffixResIds = new HashMap<String, Integer>();

	/**
	 * Each suffix appears once; a repeat in a later put would replace the earlier icon.
	 */
	private FileTypeUtil() {
		put(R.drawable.file_image, "jpg", "jpeg", "png", "bmp", "gif");
		put(R.drawable.file_music, "amr", "mp3", "wav", "aac", "m4a", "ogg", "wma", "mid");
		put(R.drawable.file_video, "mp4", "3gp", "avi", "rm", "rmvb", "mkv", "mov", "wmv", "flv");
		put(R.drawable.file_word, "doc", "docx");
		put(R.drawable.file_wps, "wps");
		put(R.drawable.file_xls, "xls");
		put(R.drawable.file_xlsx, "xlsx");
		put(R.drawable.file_et, "et");
		put(R.drawable.file_ppt, "ppt", "pptx");
		put(R.drawable.file_pps, "pps", "ppsx");
		put(R.drawable.file_dps, "dps");
		put(R.drawable.file_pdf, "pdf");
		put(R.drawable.file_txt, "txt");
		put(R.drawable.file_rar, "rar");
		put(R.drawable.file_zip, "zip");
		put(R.drawable.file_compress, "7z", "gz", "tar", "bz2");
	}

	public static synchronized FileTypeUtil getInstance() {
		if (instance == null) {
			instance = new FileTypeUtil();
		}
		return instance;
	}

	private void put(int resId, String... suffixes) {
		for (String suffix : suffixes) {
			suffixResIds.put(suffix, resId);
		}
	}

	/**
	 * 后缀（不带点，如StringUtil.getFileNameSuffix的结果）对应的文件图标，未知类型为file_other
	 */
	public int getResIdByFileSuffix(String suffix) {
		// A null suffix, or one not in the table, falls back to file_other. For example, "XLSX"
		// gives file_xlsx and "xyz" gives file_other.
		Integer resId = suffix == null ? null : suffixResIds.get(suffix.toLowerCase());
		return resId == null ? R.drawable.file_other : resId;
	}

	/**
	 * The folder under other/ for a received file: image, audio or video by type, other for an
	 * unknown type, doc for the rest.
	 */
	public static String getDirByFileName(String name) {
		// Groups files by their icon, so the table decides the folder. For example, "song.MP3"
		// gives file_music and then audio, "a.pdf" gives doc, and "a.xyz" gives other.
		int resId = getInstance().getResIdByFileSuffix(StringUtil.getFileNameSuffix(name));
		if (resId == R.drawable.file_image) {
			return "image";
		} else if (resId == R.drawable.file_music) {
			return "audio";
		} else if (resId == R.drawable.file_video) {
			return "video";
		} else if (resId == R.drawable.file_other) {
			return "other";
		}
		return "doc";
	}

	/**
	 * Opens the file in an outside app chosen by the MIME type of its extension. A file of unknown
	 * type, or one no app can view, gives a toast instead.
	 */
	public static void openFile(File file, Context context) {
		// The platform MIME map returns null for an extension it does not know, which leads to the
		// toast below.
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				StringUtil.getFileNameSuffix(file.getName()).toLowerCase());
		if (type == null) {
			AndroidUtil.showShortToast(context, R.string.unknow_file_cannot_open);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type);
		// Needed to start an activity from a context that may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// When no installed app handles this MIME type, ActivityNotFoundException is thrown and
		// answered with the same toast.
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AndroidUtil.showShortToast(context, R.string.unknow_file_cannot_open);
		}
	}
}
