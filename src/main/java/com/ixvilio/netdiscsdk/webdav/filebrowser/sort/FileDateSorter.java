/*
 * Comparator that orders file lists by last-modified time. An entry equal to a DotFile comes
 * first, then one equal to a DotDotFile, then directories ahead of files. Only pairs that reach
 * the last branch are compared by time. The marker checks rely on the equals of the compared
 * FileInfo objects, and fresh marker objects are built on every call.
 */
package com.ixvilio.netdiscsdk.webdav.filebrowser.sort;

import com.ixvilio.netdiscsdk.webdav.filebrowser.DotDotFile;
import com.ixvilio.netdiscsdk.webdav.filebrowser.DotFile;
import com.ixvilio.netdiscsdk.webdav.filebrowser.FileInfo;

import java.util.Comparator;

/**
 * 按文件最后更新时间排序
 *
 * [更新时间asc] [更新时间desc]
 *  
 */

public class FileDateSorter implements Comparator<FileInfo> {

    private final boolean mIsAscending;

    /**
     * 按文件最后更新时间排序
     * @param isAscending true 按更新时间[升序]排序<br>false 按更新时间[降序]排序
     */
    public FileDateSorter(boolean isAscending) {
        this.mIsAscending = isAscending;
    }

    @Override
    public int compare(FileInfo obj1, FileInfo obj2) {
        int ret = 0;
        
        DotFile dot = new DotFile();
        DotDotFile dotDot = new DotDotFile();
        
        if (obj1.equals(dot)) {
            ret = obj2.equals(dot) ? 0 : -1;
        }
        else if (obj2.equals(dot)) {
            ret = 1;
        }
        else if (obj1.equals(dotDot)) {
            ret = obj2.equals(dotDot) ? 0 : -1;
        }
        else if (obj2.equals(dotDot)) {
            ret = obj1.equals(dotDot) ? 0 : 1;
        } 
        else if (obj1.isDir() && obj2.isFile()) {
            ret = -1;
        }
        else if (obj1.isFile() && obj2.isDir()) {
            ret = 1;
        }
        else {
            // Calendar.compareTo orders by instant. Negating it for descending leaves the dot
            // entries and the folders-first order in place; two folders swap but stay above every
            // file.
            ret = obj1.lastModified().compareTo(obj2.lastModified());
            if (!mIsAscending) {
                ret = -ret;
            }
        }

        return ret;
    }
}
