/*
 * Appends tagged log lines to one file under external storage, but only for tags on an allow list
 * and only after logging is enabled. A single lazily created instance opens the file in its
 * constructor, names it from the creation time, and keeps the stream open. Callers get the
 * instance through getInstance, call setEnable(true), may add tags, and then call saveLog. If the
 * file cannot be opened, the stream stays null and saveLog writes nothing.
 */
package com.ixvilio.netdiscsdk.webdav.log;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class LogcatHelper {

    private static volatile LogcatHelper sLogcatHelper = null;
    private static String LOG_SAVE_DIR =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/G-SmartRouter/Log/";
    private FileOutputStream mOutputStream = null;
    private boolean mEnable = false;

    private List<String> mFilter = new ArrayList<String>();

    private ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();

    /**
     * Seeds the allow list with one tag, then creates the directory and creates or truncates a
     * file named from the current time to the second.
     */
    private LogcatHelper() {
        addFilter("ProtocolClient");

        try {
            new File(LOG_SAVE_DIR).mkdirs();
            mOutputStream = new FileOutputStream(new File(LOG_SAVE_DIR, getLogFileName()), false);
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking; because the field is volatile, other threads see a fully constructed
     * instance once it is published.
     */
    public static LogcatHelper getInstance() {
        if(sLogcatHelper == null) {
            synchronized (LogcatHelper.class) {
                if(sLogcatHelper == null) {
                    sLogcatHelper = new LogcatHelper();
                }
            }
        }
        return sLogcatHelper;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    /**
     * Ignores null, empty and already present tags, so each tag is held once.
     */
    public void addFilter(String logTag) {
        if (logTag != null && logTag.length() > 0) {
            boolean found = false;
            for (String filter : mFilter) {
                if (filter.equals(logTag)) {
                    found = true;
                }
            }

            if (found == false) {
                mFilter.add(logTag);
            }
        }
    }

    private boolean checkFilter(String logTag) {
        boolean result = false;
        for (String filter : mFilter) {
            if (filter.equals(logTag)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Writes nothing unless logging is enabled, the stream exists and the tag is allowed; the
     * write lock keeps lines from concurrent callers from interleaving.
     */
    public void saveLog(String logTag, String logMessage) {
        if (mEnable && mOutputStream != null && checkFilter(logTag)) {
            rwl.writeLock().lock();
            // The tag is left-aligned and padded to 23 characters, so ProtocolClient (14
            // characters) gets nine trailing spaces, and each line ends with a newline.
            String message = String.format("[%s]  [%-23s]  %s\n", getTimestamp(), logTag, logMessage);
            try {
                mOutputStream.write(message.getBytes(Charset.forName("UTF-8")));
            }catch (IOException e) {
                e.printStackTrace();
            }finally {
                rwl.writeLock().unlock();
            }
        }
    }

    private String getLogFileName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
        return sdf.format(new Date(System.currentTimeMillis())) + ".log";
    }

    private String getTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date(System.currentTimeMillis()));
    }
}
