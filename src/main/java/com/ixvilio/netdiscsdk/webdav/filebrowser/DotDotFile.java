package com.ixvilio.netdiscsdk.webdav.filebrowser;

/**
 * The ".." entry of a listing: the parent directory. Every DotDotFile equals every other.
 */
public class DotDotFile extends DotFile {

    @Override
    protected String name() {
        return "..";
    }
}
