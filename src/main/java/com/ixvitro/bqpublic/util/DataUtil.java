/*
 * Converts IP addresses to and from integers and otherwise forwards to FileUtil for size strings,
 * directories and the custom face path.
 */
package com.ixvitro.bqpublic.util;

/**
 * 数据转换工具：IP地址与整数互转，文件大小显示，目录
 */
public class DataUtil {

    /** "a.b.c.d" 转为32位整数，第一段在高位 */
    public static long ipToLong(String ip) {
        String[] parts = ip.split("\\.");
        long result = 0;
        for (int i = 0; i < 4; i++) {
            result = result << 8 | (Long.parseLong(parts[i].trim()) & 0xFF);
        }
        return result;
    }

    /** 32位整数转为 "a.b.c.d"，高位为第一段 */
    public static String longToIP(long ip) {
        return ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + (ip & 0xFF);
    }

    public static String getShowFileSizeString(long fileSize) {
        return FileUtil.getShowFileSizeString(fileSize);
    }

    public static String getShowPhotoSizeString(long fileSize) {
        return FileUtil.getShowFileSizeString(fileSize);
    }

    /** 在应用SD卡目录下创建子目录，返回其绝对路径；SD卡不可用时返回"" */
    public static String mkDirs(String folderPath) {
        return FileUtil.mkDirs(folderPath);
    }

    public static String getCustomFacePath() {
        return FileUtil.getCustomFacePath();
    }
}
