/*
 * Rebuilds the Log4J root configuration. It clears the existing appenders, sets the level from
 * GlobalData.isDebug and always logs to the console. When the log directory can be created, it
 * also writes a size-rolling file.
 */
package com.ixvitro.bqpublic.util;

import android.content.Context;

import com.ixvitro.bqpublic.common.GlobalData;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

import java.io.File;
import java.io.IOException;

/**
 * 配置Log4J：输出到控制台（Android上即logcat），SD卡可用时同时写入 BqPublic/log/bqpublic.log
 */
public class ConfigureLog4J {

    public static void configure(Context context) {
        Logger root = Logger.getRootLogger();
        // Clearing first keeps repeated calls from duplicating every log line.
        root.removeAllAppenders();
        root.setLevel(GlobalData.isDebug ? Level.DEBUG : Level.INFO);
        // the HTTP library's wire log would drown the app's own
        Logger.getLogger("org.apache.http").setLevel(Level.WARN);
        PatternLayout layout = new PatternLayout("%d %-5p [%c{1}] %m%n");
        root.addAppender(new ConsoleAppender(layout));
        String dir = FileUtil.mkDirs("log");
        // An empty path means the directory could not be made, and only console logging remains.
        if (dir.length() > 0) {
            try {
                RollingFileAppender file = new RollingFileAppender(layout, dir + File.separator + "bqpublic.log");
                file.setMaxFileSize("1MB");
                // At most three files are kept, the active one and two backups, about 3 MB in all.
                file.setMaxBackupIndex(2);
                root.addAppender(file);
            } catch (IOException e) {
                root.warn("log file not available", e);
            }
        }
    }
}
