/*
 * Computes MD5 digests of strings, read as UTF-8, and of file contents. Both go through toHex to
 * give uppercase hex.
 */
package com.ixvitro.bqpublic.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，结果为32位大写十六进制字符串
 */
public class MD5 {

    public String getMD5ofStr(String str) {
        try {
            // A fixed encoding gives the same digest for the same text on any device, whatever the
            // platform default.
            return toHex(digest().digest(str.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not expected; it is rethrown
            // unchecked rather than swallowed.
            throw new IllegalStateException(e);
        }
    }

    /** 文件内容的MD5 */
    public static String getFileMD5(File file) throws IOException {
        MessageDigest md = digest();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            // Reads 8 KB at a time so the file never sits in memory whole, and hashes only the len
            // bytes actually read.
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return toHex(md.digest());
    }

    private static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // High nibble first: byte 0xA7 gives "A7". The mask drops the sign bits that a
            // negative byte brings into the shift.
            sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        }
        return sb.toString();
    }
}
