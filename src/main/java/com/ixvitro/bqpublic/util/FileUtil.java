/*
 * Static helpers for reading, writing, copying and deleting files, mostly under a "BqPublic"
 * folder on external storage. Most path builders first check that external storage is mounted;
 * when it is not, they return an empty string and some also show a toast. The stream writers share
 * the chunk size BUFFER_SIZE and accept an optional ICompress, which is applied to each chunk
 * separately. Other methods report free space, format byte counts for display, resolve a picked
 * file's path from an Intent and build non-clashing file names.
 */
package com.ixvitro.bqpublic.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.ixvitro.bqpublic.activity.iupdate.ICompress;
import com.dorlarex.bqpublic.R;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileUtil {

    public static String getBQPUBLICSDcardPath() {
        // The mount check keeps the call below from returning null. An unmounted card gives ""
        // instead, so callers that append sub-folders get a relative path unless they check
        // mounting themselves.
        if (isSDCardMounted()) {
            return getExternalStorageDirectory()
                + File.separator
                + "BqPublic";
        } else {
            return "";
        }
    }

    public static void uploadFile(OutputStream out, String uploadFile,
            ICompress compress) throws IOException {
        File f = new File(uploadFile);
        // getInputStream returns null for a missing file, and that case is reported here as a
        // plain IOException.
        InputStream in = getInputStream(f);
        if (in == null) {
            throw new IOException();
        }
        // The buffer size is read on each call, so changing BUFFER_SIZE changes the chunk
        // boundaries and therefore the compressed output.
        byte[] buffer = new byte[BUFFER_SIZE];
        int temp;
        while ((temp = in.read(buffer)) != -1) {
            if (compress == null) {
                out.write(buffer, 0, temp);
            } else {
                // Only the temp bytes just read are compressed, and the whole compressed array is
                // written.
                out.write(compress.compress(Arrays.copyOf(buffer, temp)));
            }
        }
        // The caller's out is flushed but not closed, so it stays usable after the upload.
        out.flush();
        in.close();
    }

    public static void saveToMobile(Context context, String oldPath)
            throws IOException {
        if (isSDCardMounted()) {
            File oldFile = new File(oldPath);
            // The copy lands in BqPublic/picture/<currentMillis>.jpg. copyFile creates the picture
            // folder if it is missing.
            String newDir = FileUtil.getBQPUBLICSDcardPath() + File.separator
                    + "picture";
            long time = System.currentTimeMillis();
            String newFileName = time + ".jpg";
            FileUtil.copyFile(oldFile, newDir, newFileName);
            // The toast text is the localized prefix followed directly by the full new path.
            String BQPUBLICPath = context.getString(R.string.image_has_save_to_album)
                + newDir
                + File.separator
                + newFileName;
            AndroidUtil.showShortToastNotUi(BQPUBLICPath);
        } else {
            AndroidUtil.showShortToastNotUi(R.string.sdcard_is_unmount);
        }
    }

    public static String getImagePath() {
        String path = "";
        if (isSDCardMounted()) {
            String folderName = "image";
            // 判断目录是否存在
            path = FileUtil.getBQPUBLICSDcardPath() + File.separator
                + folderName + File.separator;
            // This creates the same BqPublic/image folder whose path was just built.
            FileUtil.mkDirs(folderName);
        } else {
            path = "";
            AndroidUtil.showShortToastNotUi(R.string.sdcard_is_unmount);
        }
        return path;
    }

    public static String getCustomFacePath() {
        String path = "";
        if (isSDCardMounted()) {
            String folderName = "customEmotion";
            // 判断目录是否存在
            path = FileUtil.getBQPUBLICSDcardPath() + File.separator
                + "other" + File.separator + folderName
                + File.separator;
            FileUtil.mkOtherDirs(folderName);
        } else {
            path = "";
            AndroidUtil.showShortToastNotUi(R.string.sdcard_is_unmount);
        }
        return path;
    }

    /**
     * 创建其他文件目录，位于应用SD卡目录的 other/folderName 下
     */
    public static String mkOtherDirs(String folderName) {
        String otherPath = "";
        try {
            if (isSDCardMounted()) {
                otherPath = getBQPUBLICSDcardPath() + File.separator
                    + "other" + File.separator + folderName
                    + File.separator;
                // 判断目录是否存在
                File destDir = new File(otherPath);

                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                // java.io.File drops the trailing separator, so the returned absolute path ends
                // with the folder name.
                otherPath = destDir.getAbsolutePath();
            } else {
                otherPath = "";
                AndroidUtil.showShortToastNotUi(R.string.sdcard_is_unmount);
            }
        } catch (Exception err) {
            err.printStackTrace();
            otherPath = "";
        }
        return otherPath;
    }

    /**
     * 在应用SD卡目录下创建目录
     * @param folderPath
     */
    public static String mkDirs(String folderPath) {
        String destPath = "";
        if (!isSDCardMounted()) {
            return destPath;
        }
        try {
            // folderPath may contain several levels, for example "a/b", because mkdirs creates
            // every missing parent.
            File destDir = new File(getBQPUBLICSDcardPath() + File.separator + folderPath
                    + File.separator);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            // "" is returned only when the card is unmounted or an exception is caught. A failed
            // mkdirs still returns the path.
            destPath = destDir.getAbsolutePath();
        } catch (Exception err) {
            err.printStackTrace();
        }
        return destPath;
    }

    public static String getShowFileSizeString(long fileSize) {
        StringBuilder showSizeBuffer = new StringBuilder();
        // The check is strictly greater, so exactly 1073741824 bytes falls to the MB branch and
        // shows "1024.00MB".
        if (fileSize > 1073741824) {// 1024*1024*1024,单位是GB
            long temp1 = fileSize / 1024 / 1024 / 1024;
            // The remainder is divided by about a thousandth of a GB to give thousandths, which
            // are then rounded to hundredths. For 1.5 GB the remainder 536870912 / 1073741 gives
            // 500, which rounds to 50, so the result is "1.50GB".
            long temp2 = fileSize % 1073741824 / 1073741;// 1<<30=1073741824
            long temp3 = temp2 % 10;
            if (temp3 < 5) {
                temp2 = temp2 / 10;
            } else {
                temp2 = temp2 / 10 + 1;
            }

            // Rounding up near the next whole unit can reach 100. It is clamped to 99 so the
            // integer part does not have to carry, for example "1.99" rather than "1.100".
            if (temp2 == 100) {
                temp2 = 99;
            }

            String temp2Str;

            // Single-digit hundredths are zero-padded, so 5 becomes ".05" and not ".5".
            if (temp2 >= 10) {
                temp2Str = temp2 + "";
            } else {
                temp2Str = "0" + temp2;
            }

            showSizeBuffer.append(temp1).append(".").append(temp2Str)
                    .append("GB");
        } else if (fileSize > 1048576) {// 单位是MB
            long temp1 = fileSize / 1024 / 1024;
            // This uses the same thousandths-to-hundredths scheme in MB. For 1572864 bytes the
            // remainder 524288 / 1048 gives 500, so the result is "1.50MB". A remainder of 1048575
            // gives 1000, which becomes 100 and is clamped to 99.
            long temp2 = fileSize % 1048576 / 1048;// 1048576 = 1024*1024;
            long temp3 = temp2 % 10;
            if (temp3 < 5) {
                temp2 = temp2 / 10;
            } else {
                temp2 = temp2 / 10 + 1;
            }

            if (temp2 == 100) {
                temp2 = 99;
            }

            String temp2Str;

            if (temp2 >= 10) {
                temp2Str = temp2 + "";
            } else {
                temp2Str = "0" + temp2;
            }

            showSizeBuffer.append(temp1).append(".").append(temp2Str)
                    .append("MB");
        } else if (fileSize > 1024) {
            // KB values are truncated with no decimals. For example, 2047 bytes shows "1KB", and
            // exactly 1024 bytes shows "1024B".
            long temp1 = fileSize / 1024;// 1024
            showSizeBuffer.append(temp1).append("KB");
        } else {
            showSizeBuffer.append(fileSize).append("B");
        }
        return showSizeBuffer.toString();
    }

    /**
     * 将字节数组缓存数据备份在SD卡sdcardPath路径下
     *
     * @param fileBuffer
     *            文件缓冲字节数组
     * @param compress
     *            压缩接口，为null时不处理
     * @param append
     *            是否追加写
     * @param sdcardPath
     *            备份的路径目录，"/"分隔目录
     * @return int 成功返回1
     */
    public static int writeSDCardByBytes(byte fileBuffer[],
            ICompress compress, boolean append, String sdcardPath,
            String fileName) throws IOException {
        int contentLen = 0;
        OutputStream os = null;
        try {
            // The target folder and any missing parents are created first, so sdcardPath need not
            // exist.
            createDir(sdcardPath);
            File destFile = new File(sdcardPath + File.separator
                + fileName);
            // With append false, an existing file is truncated. With append true, new bytes go
            // after its current end.
            os = new FileOutputStream(destFile, append);
            if (compress != null) {
                os.write(compress.compress(fileBuffer));
            } else {
                os.write(fileBuffer);
            }

            os.flush();
            // Any IOException is rethrown after logging, so a call that returns always returns 1.
            contentLen = 1;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // The stream is closed even when writing fails. An exception thrown by close itself
            // replaces the earlier one.
            if (os != null) {
                os.close();
            }
        }
        return contentLen;
    }

    public static int writeSDCardByInput(InputStream is,
            ICompress compress, boolean append, String sdcardPath,
            String fileName) throws IOException {
        int contentLen = 0;
        OutputStream os = null;
        try {
            createDir(sdcardPath);
            File destFile = new File(sdcardPath + File.separator
                + fileName);
            // The caller's input stream is read to its end but never closed here. Closing it
            // remains the caller's job.
            os = new FileOutputStream(destFile, append);
            byte[] buffer = new byte[BUFFER_SIZE];
            int temp;
            while ((temp = is.read(buffer)) != -1) {
                if (compress == null) {
                    os.write(buffer, 0, temp);
                } else {
                    // As in uploadFile, only the bytes read are compressed and the whole result is
                    // written.
                    os.write(compress.compress(Arrays.copyOf(buffer, temp)));
                }
            }

            os.flush();

            // As with writeSDCardByBytes, the only value that can be returned is 1, because
            // failures are thrown.
            contentLen = 1;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (os != null) {
                os.close();
            }
        }
        return contentLen;
    }

    /**
     * 将输入流写入到SD卡的指定位置
     *
     * @param in
     *            文件内容的输入流
     * @param sdcardPath
     *            备份的路径
     */
    public static String writeToSDCard(String sdcardPath, InputStream in) {
        int currentLen = 0;
        File destFile = null;
        OutputStream out = null;
        try {
            // No folders are created here, so the parent of sdcardPath must already exist or the
            // open fails and null is returned.
            destFile = new File(sdcardPath);
            out = new FileOutputStream(destFile);
            byte[] tmp = new byte[4096];
            while ((currentLen = in.read(tmp)) != -1) {
                out.write(tmp, 0, currentLen);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Open or write failures are logged and null is returned. The caller's stream in is not
        // closed.
        return destFile.getAbsolutePath();
    }

    public static InputStream getInputStream(File f)
            throws FileNotFoundException {
        if (isFileExisted(f)) {
            // The caller owns the returned stream and must close it. A missing file gives null
            // instead of an exception.
            InputStream in = new FileInputStream(f);
            return in;
        }
        return null;
    }

    public static String[] getSortedFileNameList(File file,
            Comparator<File> comparator) {
        String[] temp = null;
        // null covers both a path that is not a folder and a listing that returns null. An empty
        // folder gives an empty array.
        if (!file.isDirectory()) {
            return temp;
        }
        File[] filelist = file.listFiles();
        if (filelist != null) {
            // Arrays.asList is backed by filelist, so the sort below reorders that array in place
            // before the names are copied out.
            List<File> files = Arrays.asList(filelist);
            Collections.sort(files, comparator);
            int num = files.size();
            temp = new String[num];
            for (int i = 0; i < num; i++) {
                temp[i] = files.get(i).getName();
            }
        }
        return temp;
    }

    /**
     * 删除文件夹所有文件
     * @param sPath 被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String sPath) {
        // 如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        // 删除文件夹中的所有文件包括子目录
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            } // 删除子目录
            else {
                // Subfolders are emptied depth-first through recursion before their parent is
                // deleted.
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        // 删除当前目录
        return dirFile.delete();
    }

    /**
     * 删除单个文件
     * @param sPath 被删除文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String sPath) {
        boolean flag = false;
        File file = new File(sPath);

        // 路径为文件且不为空则进行删除
        if (file.isFile() && file.exists()) {
            file.delete();
            flag = true;
        }

        return flag;
    }

    /**
     * copy file to targetFilePath
     *
     * @param sourceFile
     * @param targetFilePath
     * @param targetFileName
     */
    public static void copyFile(File sourceFile, String targetFilePath,
            String targetFileName) throws IOException {
        // The target folder is created if missing, and an existing target file is overwritten.
        createDir(targetFilePath);

        File tempFile = new File(targetFilePath + File.separator
                + targetFileName);
        InputStream is = null;

        is = new FileInputStream(sourceFile);
        DataInputStream bis = new DataInputStream(is);

        OutputStream os = new FileOutputStream(tempFile);
        DataOutputStream bos = new DataOutputStream(os);

        int len;
        byte[] buff = new byte[BUFFER_SIZE];
        while ((len = bis.read(buff)) != -1) {
            bos.write(buff, 0, len);
        }
        bos.flush();
        // Closing the Data wrappers also closes the underlying file streams.
        bos.close();
        bis.close();
    }

    public static void copyDirectory(String souceDir, String targetDir)
            throws IOException {
        // mkdirs creates targetDir and any missing parents before any copying starts.
        new File(targetDir).mkdirs();
        File file = new File(souceDir);
        File[] files = file.listFiles();
        int len = 0;
        String dir1 = "", dir2 = "";
        while (len < files.length) {
            if (files[len].isFile()) {
                file = files[len];
                copyFile(file, targetDir, files[len].getName());
            }
            if (files[len].isDirectory()) {
                // Child paths are joined with "/", while copyFile joins with File.separator.
                dir1 = souceDir + "/" + files[len].getName();
                dir2 = targetDir + "/" + files[len].getName();
                copyDirectory(dir1, dir2);
            }
            len++;
        }
    }

    public static InputStream getStringInputStream(String data) {
        // Both null and "" give null, so callers cannot tell these two cases apart from the
        // result.
        if (data == null || data.equals("")) {
            return null;
        }

        // getBytes uses the platform default charset.
        return new ByteArrayInputStream(data.getBytes());
    }

    public static File createDir(String filePath) {
        File destDir = new File(filePath);
        if (!destDir.exists()) {
            // The result of mkdirs is not checked. The same File is returned whether or not the
            // folder now exists.
            destDir.mkdirs();
        }
        return destDir;
    }

    // 判断文件是否存在
    private static boolean isFileExisted(File file) {
        return file.exists();
    }

    /**
     * 获取外部存储可用空间，未挂载或不足1MB时返回0，建议使用getExternalStorageRealSize替代它
     */
    public static long getExternalStorageSize() {
        long internalSdcardSize = 0;
        if (isSDCardMounted()) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            internalSdcardSize = availCount * blockSize;
            // Less than 1 MB of free space is reported as 0. For example, 512 KB free returns 0,
            // while 2 MB free returns 2097152.
            if (internalSdcardSize < 1048576L) {
                internalSdcardSize = 0;
            }
        }

        return internalSdcardSize;
    }

    /**
     * 获得外部存储的【真实】可用大小
     */
    public static long getExternalStorageRealSize() {
        long internalSdcardSize = 0;
        if (isSDCardMounted()) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            // The free-space value is block count times block size, both as long, with no minimum
            // applied.
            internalSdcardSize = availCount * blockSize;
        }

        return internalSdcardSize;
    }

    /**
     * 获取指定路径的可用空间
     */
    public static long getInternalStorageSizeByPath(String path) {
        // No mount check is made, so path must name an existing mounted location.
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * 获取外部存储目录，未挂载时返回null
     */
    public static File getExternalStorageDirectory() {
        return isSDCardMounted() ? Environment
            .getExternalStorageDirectory() : null;
    }

    public static File getExternalStorageDirectory_NoSpace() {
        // Unlike getExternalStorageDirectory, this returns the directory even when the card is
        // unmounted.
        return Environment.getExternalStorageDirectory();
    }

    /**
     * 判断sdcard是否已挂载
     */
    public static boolean isSDCardMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * 获取文件大小，文件不存在时返回-1
     */
    public static int getFileSize(File file) throws FileNotFoundException,
            IOException {
        if (isFileExisted(file)) {
            InputStream in = new FileInputStream(file);
            // The size is taken as available() on a freshly opened stream, which is returned as an
            // int.
            return in.available();
        }
        return -1;
    }

    /**
     * 写入SD卡的Buffer的空间大小
     */
    public static int BUFFER_SIZE = 10240;

    /**
     * 获得文件的路径
     * @param context
     * @param data
     */
    public static String getFilePath(Context context, Intent data) {
        String path = null;
        ContentResolver cr = context.getContentResolver();
        Uri uri = data.getData();
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor == null) {
            String dataPath = data.getDataString().replace("file://", "");
            try {
                path = URLDecoder.decode(dataPath);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            // Only the first row is read. Each column is tried in turn as a path, and the first
            // one naming an existing file wins.
            cursor.moveToFirst();
            // 选择文件
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                path = cursor.getString(i);
                if (path != null) {
                    File file = new File(path);
                    if (file.exists())
                        break;
                }
            }
        }
        // If no column names an existing file, the value of the last column is returned, and that
        // value may be null.
        return path;
    }

    public static String setNewFileName(String fileReName, int repeat) {
        if (fileReName != null) {
            // The counter goes before the last dot, so "photo.jpg" with 2 gives "photo(2).jpg" and
            // "a.tar.gz" with 1 gives "a.tar(1).gz". A name with no dot gets it at the end, for
            // example "README(1)".
            if (fileReName.lastIndexOf(".") != -1) {
                int temp = fileReName.lastIndexOf(".");
                fileReName = fileReName.substring(0, temp) + "(" + repeat
                        + ")" + fileReName.substring(temp);
            } else {
                fileReName = fileReName + "(" + repeat + ")";
            }
            return fileReName;
        }
        return fileReName;
    }

    public static File saveCrashReport2File(String crashReport) {
        // The file name is "crash-" followed by DateUtil's text for the current time and ".txt".
        String fileName = "crash-"
                + DateUtil.TimestampToString(new Timestamp(System
                        .currentTimeMillis())) + ".txt";
        if (FileUtil.isSDCardMounted()) {
            try {
                File dir = new File(getBQPUBLICSDcardPath()
                        + File.separator + "crash");

                // mkdir creates only the crash folder, so the write succeeds only if BqPublic
                // already exists. Otherwise the exception is logged and null is returned.
                if (!dir.exists())
                    dir.mkdir();

                File file = new File(dir, fileName);
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(crashReport.toString().getBytes());
                fos.close();
                return file;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 由于传来的文件名字会重复，需要改名字
     * @param newFileName
     * @param path
     */
    public static String getFileName (String newFileName, String path) {

        if (newFileName != null) {
            String baseName = newFileName;
            int repeat = 0;
            // 是否有重名的
            File file = new File(path + "/" + newFileName);
            // Each try derives the name from the original baseName, so names do not stack as
            // "a(1)(2)". If a.jpg and a(1).jpg exist, the result is a(2).jpg. A name that is free
            // on the first check is returned unchanged, and null is returned as null.
            while (file.exists()) {
                repeat += 1;
                newFileName = setNewFileName(baseName, repeat);
                file = new File(path + "/" + newFileName);
            }
        }
        return newFileName;
    }
}
