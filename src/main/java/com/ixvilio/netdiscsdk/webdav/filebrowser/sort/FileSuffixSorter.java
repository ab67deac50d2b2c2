/*
 * Comparator that orders file lists by extension. Entries equal to DotFile and DotDotFile lead in
 * that order, then directories precede files. Only same-kind pairs are compared by the suffix each
 * FileInfo reports. The ascending flag only decides the sign of that final comparison, and new
 * marker instances are made on each call.
 */
package com.ixvilio.netdiscsdk.webdav.filebrowser.sort;

import com.ixvilio.netdiscsdk.webdav.filebrowser.DotDotFile;
import com.ixvilio.netdiscsdk.webdav.filebrowser.DotFile;
import com.ixvilio.netdiscsdk.webdav.filebrowser.FileInfo;

import java.util.Comparator;

/**
 * 按文件扩展名排序
 * 
 * [文件扩展名asc] [文件扩展名desc]
 *  
 */

public class FileSuffixSorter implements Comparator<FileInfo> {

    private final boolean mIsAscending;

    /**
     * 按文件扩展名排序
     * @param isAscending true 按扩展名[升序]排序<br>false 按扩展名[降序]排序
     */
    public FileSuffixSorter(boolean isAscending) {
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
            // Entries with equal suffixes compare as 0, leaving their relative order to the
            // caller's sort; the comparison is case-sensitive.
            ret = lhs.suffix().compareTo(rhs.suffix());
            if (!mIsAscending) {
                ret = -ret;
            }
        }

        return ret;
    }
}
