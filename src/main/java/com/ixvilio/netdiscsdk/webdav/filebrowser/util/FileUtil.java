/*
 * Works out a file name's lower-case suffix and sorts it into a FileCategory by looking it up in
 * fixed suffix lists.
 */
package com.ixvilio.netdiscsdk.webdav.filebrowser.util;

import com.ixvilio.netdiscsdk.webdav.filebrowser.FileCategory;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 文件名工具: suffix and category of a file name.
 */
public class FileUtil {

    /**
     * The lists hold lower-case suffixes without dots, matching what getSuffix returns.
     */
    private static final List<String> VIDEO = Arrays.asList("mp4", "mkv", "avi", "rmvb", "rm", "mov", "wmv", "flv", "3gp", "ts", "m4v", "mpg", "mpeg");
    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "wma", "aac", "flac", "ape", "ogg", "m4a", "amr");
    private static final List<String> PICTURE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> DOCUMENT = Arrays.asList("txt", "text", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "json", "xml", "html", "htm");

    /**
     * Lower-case text after the last '.', without a trailing '/'; "" when there is none.
     */
    public static String getSuffix(String name) {
        if (name == null) {
            return "";
        }
        if (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        int dot = name.lastIndexOf('.');
        // A dot at index 0 (".bashrc"), no dot at all or a trailing dot ("a.") all give "".
        if (dot <= 0 || dot == name.length() - 1) {
            return "";
        }
        // Locale.US keeps the lower-casing independent of the device language: "Movie.MP4" gives
        // "mp4".
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static FileCategory filterFileCategory(String name) {
        String suffix = getSuffix(name);
        // Lists are checked in order; anything unlisted, including "", falls through to OTHER.
        if (VIDEO.contains(suffix)) {
            return FileCategory.VIDEO;
        } else if (AUDIO.contains(suffix)) {
            return FileCategory.AUDIO;
        } else if (PICTURE.contains(suffix)) {
            return FileCategory.PICTURE;
        } else if (DOCUMENT.contains(suffix)) {
            return FileCategory.DOCUMENT;
        }
        return FileCategory.OTHER;
    }
}
