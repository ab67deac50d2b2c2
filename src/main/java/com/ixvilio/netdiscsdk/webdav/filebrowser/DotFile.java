/*
 * Lists "." as a fixed folder entry with constant attributes: it exists, is readable but not
 * writable, has size 0 and no dates, parent or play URL. DotDotFile changes only name(), so both
 * entries share everything else.
 */
package com.ixvilio.netdiscsdk.webdav.filebrowser;

import java.util.Calendar;

/**
 * The "." entry of a listing: the current directory. Every DotFile equals every other.
 */
public class DotFile implements FileInfo {

    /**
     * Every textual value comes from this one hook: getName, getUri, getPath, toString and
     * hashCode all return or hash it.
     */
    protected String name() {
        return ".";
    }

    @Override
    public boolean isDir() {
        return true;
    }

    @Override
    public boolean isFile() {
        return false;
    }

    @Override
    public boolean exists() {
        return true;
    }

    @Override
    public Calendar lastModified() {
        return null;
    }

    @Override
    public long size() {
        return 0;
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    public boolean canWrite() {
        return false;
    }

    @Override
    public boolean canRead() {
        return true;
    }

    @Override
    public String suffix() {
        return "";
    }

    @Override
    public FileCategory category() {
        return FileCategory.OTHER;
    }

    @Override
    public String getUri() {
        return name();
    }

    @Override
    public String getPath() {
        return name();
    }

    @Override
    public String getParent() {
        return null;
    }

    @Override
    public String getPlayUrl() {
        return null;
    }

    @Override
    public Calendar createTime() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // The runtime classes must match exactly, so a DotDotFile never equals a DotFile even
        // though it is a subclass.
        return o != null && o.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since every instance of one class has the same name.
        return name().hashCode();
    }

    @Override
    public String toString() {
        return name();
    }
}
