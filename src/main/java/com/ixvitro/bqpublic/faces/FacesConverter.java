/*
 * Keeps the table of face tags and their drawables and turns tagged chat text into image spans.
 * The first getInstance call loads the tag strings and names from resources and maps each tag to
 * the drawable at the same index in faces, so the static getters return null until then.
 * getFacesSpannableString splits text on '/', matches a 2-, 1- or 3-character tag at the start of
 * each segment, and records each match in faceList. The page methods cut the fixed arrays into
 * pages of 18, and custom faces into pages of 8 with one fewer on the first page.
 */
package com.ixvitro.bqpublic.faces;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.ixvitro.bqpublic.bitmap.BitmapUtil;
import com.ixvitro.bqpublic.common.GlobalData;
import com.dorlarex.bqpublic.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 表情管理类，（单例模式）
 * 
 */
public class FacesConverter
{

	/**
	 * Custom pages hold CUSTOM_FACE_PER_PAGE_NUM × CUSTOM_ONE_PAGE_LINE_COUNT = 8 slots, which
	 * getCustomFacesByPage slices by.
	 */
	public static final int CUSTOM_FACE_PER_PAGE_NUM = 4; // 自定义表情的每页的数量
	public static final int SYS_FACE_PER_PAGE_NUM = 6; // 系统表情每页的数量
	public static final int CUSTOM_ONE_PAGE_LINE_COUNT = 2; // 自定义表情的每页的总行数
	public static final int ONE_PAGE_LINE_COUNT = 3; // 系统表情的每页的总行数
	/**
	 * System pages hold ONE_LINE_COUNT × ONE_PAGE_LINE_COUNT = 18 slots, so every page offset
	 * below is page × 18.
	 */
	public static final int ONE_LINE_COUNT = 6; // 表情每行的数量
	public static final int MAX_FACE_PAGE_NUM = 24; // 最大页数
	public static final int MAX_CUSTOM_FACE_NUM = 191; // 最大自定义表情数
	public static int LENG_OF_FACESSTR = 2; // 一个表情标示的长度
	private static FacesConverter converter;
	/**
	 * Matches a slash followed by one or more characters in the CJK Unified Ideographs range;
	 * getNotifyString replaces each such run.
	 */
	public static String splitFaceStr = "\\/[\u4e00-\u9fa5]+"; // 切割文字表情的正则表达式
	private static HashMap<String, Integer> mFaceHash; // 装表情map
	private static String[] facesStr; // 装所有表情标示的数组
	private static String[] facesName;
	/**
	 * Integer division drops a last page of fewer than 18 entries; faces is static, so it is
	 * already set when an instance is built.
	 */
	private int pageCount = faces.length / ONE_LINE_COUNT / ONE_PAGE_LINE_COUNT; // 这里你设置显示菜单的页数

	public List<FacePos> faceList = new ArrayList<FacePos>();

	/**
	 * Indexed in parallel with the bqFaces tag array and with FaceGifIds; a 0 entry marks a slot
	 * with no drawable.
	 */
	private static int[] faces = { // 表情
			R.drawable.f_weixiao, R.drawable.f_piezui, R.drawable.f_se, R.drawable.f_fadai, R.drawable.f_deyi,
			R.drawable.f_liulei, R.drawable.f_haixiu, R.drawable.f_bizui, R.drawable.f_shui, R.drawable.f_daku,
			R.drawable.f_ganga, R.drawable.f_fanu, R.drawable.f_tiaopi, R.drawable.f_ziya, R.drawable.f_jingya,
			R.drawable.f_nanguo, R.drawable.f_ku, 0, R.drawable.f_lenghan, R.drawable.f_zhuakuang, R.drawable.f_tu,
			R.drawable.f_touxiao, R.drawable.f_keai, R.drawable.f_baiyan, R.drawable.f_aoman, R.drawable.f_jie,
			R.drawable.f_kun, R.drawable.f_jingkong, R.drawable.f_liuhan, R.drawable.f_hanxiao, R.drawable.f_dabing,
			R.drawable.f_fendou, R.drawable.f_zhouma, R.drawable.f_yiwen, R.drawable.f_xu, 0, R.drawable.f_yun,
			R.drawable.f_zhemo, R.drawable.f_shuai, R.drawable.f_kulou, R.drawable.f_qiaoda, R.drawable.f_zaijian,
			R.drawable.f_cahan, R.drawable.f_koubi, R.drawable.f_guzhang, R.drawable.f_xiudale, R.drawable.f_huaixiao,
			R.drawable.f_zuohengheng, R.drawable.f_youhengheng, R.drawable.f_haqian, R.drawable.f_bishi,
			R.drawable.f_weiqu, R.drawable.f_kuaikule, 0, R.drawable.f_yinxian, R.drawable.f_qinqin, R.drawable.f_xia,
			R.drawable.f_kelian, R.drawable.f_caidao, R.drawable.f_xigua, R.drawable.f_pijiu, R.drawable.f_lanqiu,
			R.drawable.f_pinpang, R.drawable.f_kafei, R.drawable.f_fan, R.drawable.f_zhutou, R.drawable.f_meigui,
			R.drawable.f_diaoxie, R.drawable.f_shiai, R.drawable.f_aixin, R.drawable.f_xinsui, 0, R.drawable.f_dangao,
			R.drawable.f_shandian, R.drawable.f_zhadan, R.drawable.f_dao, R.drawable.f_zuqiu, R.drawable.f_piaochong,
			R.drawable.f_bianbian, R.drawable.f_yueliang, R.drawable.f_taiyang, R.drawable.f_liwu, R.drawable.f_yongbao,
			R.drawable.f_qiang, R.drawable.f_ruo, R.drawable.f_woshou, R.drawable.f_shengli, R.drawable.f_baoqian,
			R.drawable.f_gouyin, 0, R.drawable.f_quantou, R.drawable.f_chajin, R.drawable.f_aini, R.drawable.f_no,
			R.drawable.f_ok, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	private static int[] FaceGifIds = { // 表情GIF

	R.drawable.gif_weixiao, R.drawable.gif_piezui, R.drawable.gif_se, R.drawable.gif_fadai, R.drawable.gif_deyi,
			R.drawable.gif_liulei, R.drawable.gif_haixiu, R.drawable.gif_bizui, R.drawable.gif_shui,
			R.drawable.gif_daku, R.drawable.gif_ganga, R.drawable.gif_fanu, R.drawable.gif_tiaopi,
			R.drawable.gif_ziya, R.drawable.gif_jingya, R.drawable.gif_nanguo, R.drawable.gif_ku, 0,
			R.drawable.gif_lenghan, R.drawable.gif_zhuakuang, R.drawable.gif_tu, R.drawable.gif_touxiao,
			R.drawable.gif_keai, R.drawable.gif_baiyan, R.drawable.gif_aoman, R.drawable.gif_jie, R.drawable.gif_kun,
			R.drawable.gif_jingkong, R.drawable.gif_liuhan, R.drawable.gif_hanxiao, R.drawable.gif_dabing,
			R.drawable.gif_fendou, R.drawable.gif_zhouma, R.drawable.gif_yiwen, R.drawable.gif_xu, 0,
			R.drawable.gif_yun, R.drawable.gif_zhemo, R.drawable.gif_shuai, R.drawable.gif_kulou,
			R.drawable.gif_qiaoda, R.drawable.gif_zaijian, R.drawable.gif_cahan, R.drawable.gif_koubi,
			R.drawable.gif_guzhang, R.drawable.gif_xiudale, R.drawable.gif_huaixiao, R.drawable.gif_zuohengheng,
			R.drawable.gif_youhengheng, R.drawable.gif_haqian, R.drawable.gif_bishi, R.drawable.gif_weiqu,
			R.drawable.gif_kuaikule, 0, R.drawable.gif_yinxian, R.drawable.gif_qinqin, R.drawable.gif_xia,
			R.drawable.gif_kelian, R.drawable.gif_caidao, R.drawable.gif_xigua, R.drawable.gif_pijiu,
			R.drawable.gif_lanqiu, R.drawable.gif_pinpang, R.drawable.gif_kafei, R.drawable.gif_fan,
			R.drawable.gif_zhutou, R.drawable.gif_meigui, R.drawable.gif_diaoxie, R.drawable.gif_shiai,
			R.drawable.gif_aixin, R.drawable.gif_xinsui, 0, R.drawable.gif_dangao, R.drawable.gif_shandian,
			R.drawable.gif_zhadan, R.drawable.gif_dao, R.drawable.gif_zuqiu, R.drawable.gif_piaochong,
			R.drawable.gif_bianbian, R.drawable.gif_yueliang, R.drawable.gif_taiyang, R.drawable.gif_liwu,
			R.drawable.gif_yongbao, R.drawable.gif_qiang, R.drawable.gif_ruo, R.drawable.gif_woshou,
			R.drawable.gif_shengli, R.drawable.gif_baoqian, R.drawable.gif_gouyin, 0, R.drawable.gif_quantou,
			R.drawable.gif_chajin, R.drawable.gif_aini, R.drawable.gif_no, R.drawable.gif_ok, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0 };

	private FacesConverter()
	{
	}

	/**
	 * The first call builds the instance and loads the tables; later calls return the same
	 * instance without reloading.
	 */
	public static FacesConverter getInstance()
	{
		if (converter == null)
		{
			converter = new FacesConverter();
			initFacesStr(); // 加载表情
		}
		return converter;
	}

	public static String[] getFaceNames()
	{
		return facesStr;
	}

	public static int[] getFaceGifIds()
	{
		return FaceGifIds;
	}

	/**
	 * 加载表情，填充HashMap
	 */
	private static void initFacesStr()
	{
		// GlobalData.applicationContext must already be set, or this first load fails.
		facesStr = GlobalData.applicationContext.getResources().getStringArray(R.array.bqFaces);
		facesName = GlobalData.applicationContext.getResources().getStringArray(R.array.bqFacesName);
		mFaceHash = new HashMap<String, Integer>();
		// Tag i is paired with faces[i], so the tag array must not be longer than faces; a
		// duplicate tag keeps the id of its last occurrence.
		for (int i = 0; i < facesStr.length; i++)
		{
			mFaceHash.put(facesStr[i], faces[i]);
		}
	}

	public int[] getFacesByPage(int page)
	{
		int[] faces = new int[ONE_LINE_COUNT * ONE_PAGE_LINE_COUNT];
		// The local array shadows the static one and this.faces reads the static table; page 2
		// copies indices 36–53, and a page past the end throws.
		System.arraycopy(this.faces, page * ONE_LINE_COUNT * ONE_PAGE_LINE_COUNT, faces, 0, ONE_LINE_COUNT
				* ONE_PAGE_LINE_COUNT);
		return faces;
	}

	public int[] getGifFacesByPage(int page)
	{
		int[] faces = new int[ONE_LINE_COUNT * ONE_PAGE_LINE_COUNT];
		// Same slicing as getFacesByPage, over the GIF ids, so page p of both arrays shows the
		// same faces.
		System.arraycopy(FaceGifIds, page * ONE_LINE_COUNT * ONE_PAGE_LINE_COUNT, faces, 0, ONE_LINE_COUNT
				* ONE_PAGE_LINE_COUNT);
		return faces;
	}

	public static List<CustomFaceData> getCustomFacesByPage(int page, List<CustomFaceData> list)
	{
		List<CustomFaceData> faceList;
		// Page 0 holds 7 items; if the list has fewer than 7, the list itself is returned rather
		// than a sublist.
		if (page == 0)
		{
			// 第一页少显示一个表情
			if (list.size() < CUSTOM_FACE_PER_PAGE_NUM * CUSTOM_ONE_PAGE_LINE_COUNT - 1)
			{
				faceList = list;
			}
			else
			{
				faceList = list.subList(0, CUSTOM_FACE_PER_PAGE_NUM * CUSTOM_ONE_PAGE_LINE_COUNT - 1);
			}
		}
		else
		{

			// The end bound is page × 8 + 7, capped at list.size(); page 1 of a 20-item list
			// yields items 7–14.
			if (list.size() < page * CUSTOM_FACE_PER_PAGE_NUM * CUSTOM_ONE_PAGE_LINE_COUNT
					+ CUSTOM_FACE_PER_PAGE_NUM * CUSTOM_ONE_PAGE_LINE_COUNT - 1)
			{

				// Page n starts at n × 8 − 1, just after the 7 items of page 0; if list.size() is
				// below that start, subList throws.
				faceList = list.subList(page * CUSTOM_FACE_PER_PAGE_NUM * CUSTOM_ONE_PAGE_LINE_COUNT - 1, list.size());
			}
			else
			{
				faceList = list.subList(page * CUSTOM_FACE_PER_PAGE_NUM * CUSTOM_ONE_PAGE_LINE_COUNT - 1, page
						* CUSTOM_FACE_PER_PAGE_NUM * CUSTOM_ONE_PAGE_LINE_COUNT + CUSTOM_FACE_PER_PAGE_NUM
						* CUSTOM_ONE_PAGE_LINE_COUNT - 1);
			}
		}
		return faceList;
	}

	public SpannableString getFacesSpannableString(Context context, String text, int limitHeight)
	{
		// Only the clear is locked; the adds further down are not, so faceList is rebuilt on every
		// call.
		synchronized (faceList)
		{
			faceList.clear();
		}
		SpannableString spannableString = new SpannableString(text);
		String[] vars = text.split("/");
		// msgStr holds the text seen so far, so its length is the offset of the slash that begins
		// the current segment.
		String msgStr = vars[0];
		if (vars.length > 1)
		{
			for (int x = 1; x < vars.length; x++)
			{
				// 从字符串第一位起取2位，判断是否有表情图片
				String str2 = vars[x];
				int len = -1;
				int resId = -1;
				String faceStr = "";
				if (!str2.equals(""))
				{ // 依次尝试2位、1位、3位的表情标示
					try
					{
						// A missing tag makes get return null and unboxing throws, and a segment
						// shorter than the prefix throws from subSequence; both are caught,
						// leaving resId at -1 for the next try.
						faceStr = str2.subSequence(0, 2).toString();
						resId = mFaceHash.get(faceStr);
					} catch (Exception e)
					{
					}
					// len counts the slash as well as the tag: a 2-character tag spans 3, a
					// 1-character tag spans 2 and a 3-character tag spans 4.
					if (resId < 0)
					{
						try
						{
							faceStr = str2.subSequence(0, 1).toString();
							resId = mFaceHash.get(str2.subSequence(0, 1));
						} catch (Exception e)
						{
						}
						if (resId < 0)
						{
							try
							{
								faceStr = str2.subSequence(0, 3).toString();
								resId = mFaceHash.get(str2.subSequence(0, 3));
							} catch (Exception e)
							{
							}
							if (resId >= 0)
							{
								len = 4;
							}
						}
						else
						{
							len = 2;
						}
					}
					else
					{
						len = 3;
					}
				}
				if (resId >= 0)
				{
					int imageId = resId;
					try
					{
						Bitmap bitmap = BitmapUtil.decodeResource(imageId, context, limitHeight);
						ImageSpan imageSpan = new ImageSpan(GlobalData.applicationContext, bitmap);
						// For "hi/ab/c" with tag "ab", msgStr is "hi", so the span covers offsets
						// 2 to 5, which is "/ab".
						spannableString.setSpan(imageSpan, msgStr.length(), msgStr.length() + len,
								Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						// The index of the matched tag is found by a linear scan, so FacePos can
						// refer back to the tag and name arrays.
						for (int j = 0; j < facesStr.length; j++)
						{
							if (faceStr.equals(facesStr[j]))
							{
								faceList.add(new FacePos(msgStr.length(), msgStr.length() + len, j));
								break;
							}
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				// The offset advances even when no face matched or decoding failed; after "ab",
				// msgStr becomes "hiab/", length 5, which is the slash before "c".
				msgStr += vars[x] + "/";
			}
		}
		return spannableString;
	}

	public int getPageCount()
	{
		return pageCount;
	}

	private int getFaceResByPos(int page, int pos)
	{
		// pos is expected in 0–17, the slot within the page.
		return faces[page * ONE_LINE_COUNT * ONE_PAGE_LINE_COUNT + pos];
	}

	public String getFaceStringName(int page, int pos)
	{
		return facesName[page * ONE_LINE_COUNT * ONE_PAGE_LINE_COUNT + pos];
	}

	public SpannableString getFaceSpannableString(int page, int pos)
	{
		int faceResId = getFaceResByPos(page, pos);
		ImageSpan imageSpan = new ImageSpan(GlobalData.applicationContext, faceResId);
		// The text is the face's display name, and the image span covers all of it, so the name is
		// what remains when the span is dropped.
		SpannableString spannalbleString = new SpannableString(getFaceStringName(page, pos));
		spannalbleString.setSpan(imageSpan, 0, spannalbleString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannalbleString;
	}

	public String getNotifyString(String str)
	{
		if (str == null)
			return "";
		// Null yields an empty string; each slash-plus-ideograph run becomes the chat face
		// placeholder string.
		return str.replaceAll(splitFaceStr, GlobalData.applicationContext.getString(R.string.chat_face_msg_content));
	}

}
