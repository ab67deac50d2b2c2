/*
 * Comparator that orders file lists by size. The entry matching DotFile goes first, the one
 * matching DotDotFile second, and folders precede files. Byte sizes decide only between two
 * folders or two files. Descending mode reverses that size result alone, and each call creates new
 * marker objects for the equals checks.
 */
package com.ixvilio.netdiscsdk.webdav.filebrowser.sort;

import com.ixvilio.netdiscsdk.webdav.filebrowser.DotDotFile;
import com.ixvilio.netdiscsdk.webdav.filebrowser.DotFile;
import com.ixvilio.netdiscsdk.webdav.filebrowser.FileInfo;

import java.util.Comparator;

/**
 * 按文件大小排序
 *
 * [大小asc] [大小desc]
 *  
 */

public class FileSizeSorter implements Comparator<FileInfo> {

    private final boolean mIsAscending;

    /**
     * 按文件大小排序
     * @param isAscending true 按文件大小[升序]排序<br>false 按文件大小[降序]排序
     */
    public FileSizeSorter(boolean isAscending) {
        mIsAscending = isAscending;
    }

    @Override
    public int compare(FileInfo lhs, FileInfo rhs) {
        int ret = 0;
       
        DotFile dot = new DotFile();
        DotDotFile dotDot = new DotDotFile();
        
        if (lhs.equals(dot)) {
            ret = rhs.equals(dot) ? 0 : -1;
        }
        else if (rhs.equals(dot)) {
            ret = 1;
        }
        else if (lhs.equals(dotDot)) {
            ret = rhs.equals(dotDot) ? 0 : -1;
        }
        else if (rhs.equals(dotDot)) {
            ret = lhs.equals(dotDot) ? 0 : 1;
        } 
        else if (lhs.isDir() && rhs.isFile()) {
            ret = -1;
        }
        else if (lhs.isFile() && rhs.isDir()) {
            ret = 1;
        }
        else {
            long lsize = lhs.size();
            long rsize = rhs.size();
            // An explicit three-way comparison avoids narrowing a long difference to int; for
            // sizes 10 and 3, ret is 1, and descending turns it into -1.
            ret = lsize < rsize ? -1 : (lsize > rsize) ? 1 : 0;
            if (!mIsAscending) {
                ret = -ret;
            }
        }

        return ret;
    }
}
