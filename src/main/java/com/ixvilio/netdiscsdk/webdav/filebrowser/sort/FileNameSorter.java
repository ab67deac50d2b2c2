/*
 * Comparator that orders file lists by name. Entries equal to DotFile and then DotDotFile are
 * placed first, and directories come before files. Only two directories or two files fall through
 * to the name comparison. The direction flag affects just that last step, and the marker objects
 * are built anew for each comparison.
 */
package com.ixvilio.netdiscsdk.webdav.filebrowser.sort;

import com.ixvilio.netdiscsdk.webdav.filebrowser.DotDotFile;
import com.ixvilio.netdiscsdk.webdav.filebrowser.DotFile;
import com.ixvilio.netdiscsdk.webdav.filebrowser.FileInfo;

import java.util.Comparator;

/**
 * 按文件名称排序
 * 
 * [文件名称asc] [文件名称desc]
 *  
 */

public class FileNameSorter implements Comparator<FileInfo> {

    private final boolean mIsAscending;

    /**
     * 按文件名称排序
     * @param isAscending true 按文件夹名称[升序]排序<br>false 按文件夹名称[降序]排序
     */
    public FileNameSorter(boolean isAscending) {
        this.mIsAscending = isAscending;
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
            // String.compareTo is case-sensitive by UTF-16 code, so Zebra sorts before apple in
            // ascending order.
            ret = lhs.getName().compareTo(rhs.getName());
            if (!mIsAscending) {
                ret = -ret;
            }
        }

        return ret;
    }
}
