/*
 * Text helpers for chat display: full-width to half-width folding, comma-list edits and suffix
 * extraction. It also finds emails, URLs and phone numbers and marks them as clickable spans that
 * never overlap.
 */
package com.ixvitro.bqpublic.util;

import android.text.SpannableString;
import android.text.Spanned;

import com.ixvitro.bqpublic.custom.linkspan.ClickableEmailSpan;
import com.ixvitro.bqpublic.custom.linkspan.ClickablePhoneSpan;
import com.ixvitro.bqpublic.custom.linkspan.ClickableURLSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    /** 末尾的句号、逗号等标点不算网址的一部分 */
    private static final Pattern URL = Pattern.compile("(?i)(?:https?://|www\\.)[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]*[A-Za-z0-9\\-_~/#=&%]");
    /**
     * Digits may be split by hyphens and have an optional prefix; the look-arounds stop a match
     * from starting or ending inside a longer digit run.
     */
    private static final Pattern PHONE = Pattern.compile("(?<![0-9])(?:\\+?[0-9]{2,4}-)?[0-9]{3,4}-?[0-9]{3,4}-?[0-9]{0,4}(?![0-9])");

    /** 全角转半角，避免TextView因全角字符提前换行 */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                // Full-width forms U+FF01..U+FF5E sit 65248 (0xFEE0) above ASCII, so U+FF21
                // becomes 'A' (U+0041).
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /** 从逗号分隔的接收者列表中去掉personId */
    public static String deletePersonStr(String ids, long personId) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            // Example: " 3, 5 ,3" with personId 3 gives "5"; empty items and surrounding spaces
            // are dropped.
            if (id.trim().length() > 0 && !id.trim().equals(String.valueOf(personId))) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(id.trim());
            }
        }
        return sb.toString();
    }

    /** 非空元素个数 */
    public static int getSplitStrArrayLen(String[] strs) {
        int len = 0;
        for (String s : strs) {
            if (s != null && s.trim().length() > 0) {
                len++;
            }
        }
        return len;
    }

    /** 文件后缀（不含点），无后缀时返回"" */
    public static String getFileNameSuffix(String name) {
        // Uses the last dot, so "a.tar.gz" gives "gz".
        int index = name == null ? -1 : name.lastIndexOf('.');
        return index < 0 ? "" : name.substring(index + 1);
    }

    /**
     * 为消息内容中的网址、邮箱和电话号码加上可点击的链接，直接修改并返回ss
     */
    public static CharSequence getChatContentWithSpan(String content, SpannableString ss) {
        boolean[] used = new boolean[content.length()];
        Matcher m = EMAIL.matcher(content);
        while (m.find()) {
            if (mark(used, m)) {
                ss.setSpan(new ClickableEmailSpan(m.group()), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        m = URL.matcher(content);
        while (m.find()) {
            if (mark(used, m)) {
                String url = m.group();
                String href = url.toLowerCase().startsWith("www.") ? "http://" + url : url;
                ss.setSpan(new ClickableURLSpan(href, url), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        m = PHONE.matcher(content);
        while (m.find()) {
            // Requires at least 7 digits, so "123-456" is not linked. The length test comes first,
            // so a rejected match claims no characters.
            if (m.group().replace("-", "").length() >= 7 && mark(used, m)) {
                ss.setSpan(new ClickablePhoneSpan(m.group()), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }

    /** 区间未被占用时占用它并返回true */
    private static boolean mark(boolean[] used, Matcher m) {
        // Checks the whole range before marking any of it, so a rejected match leaves no flags
        // behind.
        for (int i = m.start(); i < m.end(); i++) {
            if (used[i]) {
                return false;
            }
        }
        for (int i = m.start(); i < m.end(); i++) {
            used[i] = true;
        }
        return true;
    }
}
