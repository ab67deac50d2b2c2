/*
 * Holds one resource's attributes, read once from the status-200 properties of a PROPFIND answer
 * entry, so later calls make no request. The explorer passes the full URL and the decoded path;
 * name, suffix, category and parent are derived from that path on each call, and whether it is a
 * folder comes from the resourcetype property.
 */
package com.ixvilio.netdiscsdk.webdav.filebrowser.impl.jackrabbit;

import com.ixvilio.netdiscsdk.webdav.filebrowser.FileCategory;
import com.ixvilio.netdiscsdk.webdav.filebrowser.FileInfo;
import com.ixvilio.netdiscsdk.webdav.filebrowser.util.FileUtil;
import com.ixvilio.netdiscsdk.webdav.filebrowser.util.PathUtil;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import org.apache.http.client.utils.DateUtils;
import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.property.DavProperty;
import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.property.DavPropertySet;
import org.w3c.dom.Node;

/**
 * WebDAV文件信息类: one entry of a PROPFIND answer. Its attributes are those the server sent.
 */
public class JackrabbitFileInfo implements FileInfo {

    /**
     * Host part plus the decoded path, with no percent-encoding.
     */
    private final String mUrl;
    private final String mPath;
    private final boolean mIsDir;
    private final long mSize;
    private final Calendar mLastModified;
    private final Calendar mCreateTime;

    JackrabbitFileInfo(String url, String path, MultiStatusResponse response) {
        // Only properties reported with status 200 are in this set; properties the server reported
        // missing are absent, so get returns null for them.
        DavPropertySet props = response.getProperties(200);
        mUrl = url;
        mPath = path;
        mIsDir = isCollection(props.get(DavPropertyName.RESOURCETYPE));
        DavProperty<?> length = props.get(DavPropertyName.GETCONTENTLENGTH);
        // A missing length property or value gives size 0, as for folders that send none.
        mSize = length == null || length.getValue() == null ? 0 : Long.parseLong(length.getValue().toString().trim());
        // getlastmodified is an HTTP date; creationdate is ISO 8601 with an offset, hence the
        // flag.
        mLastModified = toCalendar(props.get(DavPropertyName.GETLASTMODIFIED), false);
        mCreateTime = toCalendar(props.get(DavPropertyName.CREATIONDATE), true);
    }

    /**
     * The resourcetype value may be a single XML element or a collection of them; the entry is a
     * folder when any element's local name is "collection". An empty or absent resourcetype means
     * a file.
     */
    private static boolean isCollection(DavProperty<?> type) {
        Object value = type == null ? null : type.getValue();
        if (value instanceof Collection) {
            for (Object o : (Collection<?>) value) {
                if (o instanceof Node && "collection".equals(((Node) o).getLocalName())) {
                    return true;
                }
            }
        }
        return value instanceof Node && "collection".equals(((Node) value).getLocalName());
    }

    private static Calendar toCalendar(DavProperty<?> property, boolean iso) {
        if (property == null || property.getValue() == null) {
            return null;
        }
        String text = property.getValue().toString().trim();
        Date date;
        if (iso) {
            try {
                // OffsetDateTime.parse needs an offset in the text; any parse failure leaves the
                // time null rather than throwing.
                date = Date.from(java.time.OffsetDateTime.parse(text).toInstant());
            } catch (RuntimeException e) {
                date = null;
            }
        } else {
            // DateUtils.parseDate returns null when the text matches none of its HTTP date
            // patterns.
            date = DateUtils.parseDate(text);
        }
        if (date == null) {
            return null;
        }
        // The Calendar uses the default time zone and holds the parsed instant.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    @Override
    public boolean isDir() {
        return mIsDir;
    }

    @Override
    public boolean isFile() {
        return !mIsDir;
    }

    @Override
    public boolean exists() {
        // Always true, since an instance is built only from an entry the server returned.
        return true;
    }

    @Override
    public Calendar lastModified() {
        return mLastModified;
    }

    @Override
    public long size() {
        return mSize;
    }

    @Override
    public String getName() {
        // A folder's name keeps its trailing "/": "/dav/a/" gives "a/".
        return PathUtil.getLastComponent(mPath);
    }

    @Override
    public boolean canWrite() {
        return true;
    }

    @Override
    public boolean canRead() {
        return true;
    }

    @Override
    public String suffix() {
        // Folders have no suffix even when their name contains a dot.
        return mIsDir ? "" : FileUtil.getSuffix(getName());
    }

    @Override
    public FileCategory category() {
        return mIsDir ? FileCategory.OTHER : FileUtil.filterFileCategory(getName());
    }

    @Override
    public String getUri() {
        return mUrl;
    }

    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public String getParent() {
        // The path has no scheme, so retrieve folds from the path alone: "/dav/a.txt" and
        // "/dav/a/" both give "/dav/".
        return PathUtil.retrieve(mPath, "..");
    }

    /**
     * A WebDAV file plays straight from its URL.
     */
    @Override
    public String getPlayUrl() {
        // Folders have no play URL; a file returns the same URL as getUri.
        return mIsDir ? null : mUrl;
    }

    @Override
    public Calendar createTime() {
        return mCreateTime;
    }

    @Override
    public String toString() {
        return getName();
    }
}
