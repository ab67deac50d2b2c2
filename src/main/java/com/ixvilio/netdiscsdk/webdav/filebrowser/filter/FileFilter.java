/*
 * Single-method predicate over FileInfo; true means the entry is accepted.
 */
package com.ixvilio.netdiscsdk.webdav.filebrowser.filter;

import com.ixvilio.netdiscsdk.webdav.filebrowser.FileInfo;

public interface FileFilter {
    boolean accept(FileInfo file);
}
