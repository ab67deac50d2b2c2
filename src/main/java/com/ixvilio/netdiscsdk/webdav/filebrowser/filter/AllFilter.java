/*
 * Accepts every entry unconditionally; the argument is never read, so even null passes.
 */
package com.ixvilio.netdiscsdk.webdav.filebrowser.filter;

import com.ixvilio.netdiscsdk.webdav.filebrowser.FileInfo;

public class AllFilter implements FileFilter {
    @Override
    public boolean accept(FileInfo file) {
        return true;
    }
}
