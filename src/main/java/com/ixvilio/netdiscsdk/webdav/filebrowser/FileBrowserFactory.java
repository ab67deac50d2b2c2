package com.ixvilio.netdiscsdk.webdav.filebrowser;

import android.content.Context;

import com.ixvilio.netdiscsdk.webdav.filebrowser.exception.IllegalDirectoryPathException;
import com.ixvilio.netdiscsdk.webdav.filebrowser.exception.PathNotFoundException;
import com.ixvilio.netdiscsdk.webdav.filebrowser.impl.jackrabbit.JackrabbitFileExplorer;
import com.ixvilio.netdiscsdk.webdav.filebrowser.impl.jackrabbit.JackrabbitPath;

/**
 * Makes the FileExplorer of a remote disk.
 */
public class FileBrowserFactory {

    /**
     * A WebDAV explorer rooted at the path's URL; the root must exist and be a folder.
     */
    public static FileExplorer createJackrabbitFileExplorer(JackrabbitPath path, Context context)
            throws PathNotFoundException, IllegalDirectoryPathException {
        return new JackrabbitFileExplorer(path);
    }
}
