/*
 * Wraps a jcifs SmbFile as a FileInfo so Samba entries can be listed, sorted and played like other
 * sources. Every query except category goes to the SmbFile when called. On an SmbException the
 * error is logged and a default is returned instead: false, 0 or a null Calendar. The category is
 * worked out once from the name at construction. Instances come only from the two create
 * factories, and getPlayUrl turns the smb URL into a request on the local FileServer.
 */
package com.ixvilio.netdiscsdk.webdav.filebrowser.impl.samba;

import android.net.Uri;

import com.ixvilio.netdiscsdk.webdav.filebrowser.FileCategory;
import com.ixvilio.netdiscsdk.webdav.filebrowser.FileInfo;
import com.ixvilio.netdiscsdk.webdav.filebrowser.exception.IllegalDirectoryPathException;
import com.ixvilio.netdiscsdk.webdav.filebrowser.util.FileUtil;
import com.ixvilio.netdiscsdk.webdav.log.MKLog;
import com.ixvilio.netdiscsdk.webdav.play.server.FileServer;

import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Calendar;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * Samba文件信息类
 *
 */
public class SambaFileInfo implements FileInfo {

    /** SMB文件对象 */
    private final SmbFile mFile;

    /** 文件类别 */
    private final FileCategory mCategory;

    /**
     * The category is fixed here from the name, so category() never reaches the server.
     */
    private SambaFileInfo(SmbFile file) {
        mFile = file;
        mCategory = FileUtil.filterFileCategory(file.getName());
    }
    public SmbFile getSmbFile()
    {
        return mFile;
    }

    @Override
    public String getName()
    {
		return mFile.getName();
    }

	@Override
    public String getPath() {
		return mFile.getURL().getPath();
    }

    @Override
    public String getParent() {
        return Uri.parse(mFile.getParent()).getPath();
    }

    @Override
    public boolean isDir() {
        // Same pattern as the queries below: on SmbException the error is logged and the initial
        // value is returned, so false can mean either no or unknown.
        boolean result = false;
        try {
			result = mFile.isDirectory();
		}
        catch (SmbException e)
        {
            MKLog.e(SambaFileInfo.class,e.getMessage());
		}
        return result;
    }

    @Override
    public boolean isFile() {
        boolean result = false;
        try {
			result = mFile.isFile();
		}
        catch (SmbException e)
        {
            MKLog.e(SambaFileInfo.class,e.getMessage());
		}
        return result;
    }

    @Override
    public Calendar createTime() {
        // Stays null if the remote call fails, so callers get null rather than an exception.
        Calendar calendar = null;
        try {
			long time = mFile.createTime();
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
		}
        catch (SmbException e)
        {
            MKLog.e(SambaFileInfo.class,e.getMessage());
		}
        return calendar;
    }

    @Override
    public Calendar lastModified() {
        Calendar calendar = null;
        try {
			long time = mFile.lastModified();
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
		}
        catch (SmbException e)
        {
            MKLog.e(SambaFileInfo.class,e.getMessage());
		}
		return calendar;
    }

    @Override
    public long size() {
        long length = 0;
        try {
			length = mFile.length();
		}
        catch (SmbException e)
        {
            MKLog.e(SambaFileInfo.class,e.getMessage());
		}
        return length;
    }

    @Override
    public boolean canRead() {
        boolean result = false;
        try {
			result = mFile.canRead();
		}
        catch (SmbException e)
        {
            MKLog.e(SambaFileInfo.class,e.getMessage());
		}
        return result;
    }

    @Override
    public boolean canWrite() {
        boolean result = false;
        try {
			result = mFile.canWrite();
		}
        catch (SmbException e)
        {
            MKLog.e(SambaFileInfo.class,e.getMessage());
		}
        return result;
    }

    @Override
    public boolean exists() {
        boolean result = false;
        try {
			result = mFile.exists();
		}
        catch (SmbException e)
        {
            MKLog.e(SambaFileInfo.class,e.getMessage());
		}
        return result;
    }

    @Override
    public String getUri() {
		// The full smb URL with scheme and host, unlike getPath, which keeps only the path.
		return mFile.getURL().toString();
    }

    @Override
    public String suffix() {
        return FileUtil.getSuffix(getName());
    }

    @Override
    public FileCategory category() {
        return mCategory;
    }

    @Override
    public String getPlayUrl() {

        Uri fileUri = Uri.parse(getUri());
        String httpReq = "http://localhost:" + FileServer.PORT + "/smb";
        String url = null;

        try {
            String path = URLEncoder.encode(fileUri.getPath(), "UTF-8");
            String domain = fileUri.getHost();

            url = httpReq
                    .concat("?")
                    .concat("domain")
                    .concat("=")
                    .concat(domain)
                    .concat("&")
                    .concat("path")
                    .concat("=")
                    .concat(path);
        } catch (Exception e) {
            // Any failure, including an encoding error or a null host passed to concat, leaves url
            // null.
            e.printStackTrace();
        }

        return url;
    }

    /**
     * 以文件路径实例化
     */
    public static SambaFileInfo create(String path, NtlmPasswordAuthentication auth)
            throws IllegalDirectoryPathException {
        try {
            return new SambaFileInfo(new SmbFile(path, auth));
        }
        catch (MalformedURLException e){
            // A malformed path surfaces as the SDK's own exception type instead of the jcifs one.
            throw new IllegalDirectoryPathException(e.getMessage());
        }
    }

    /**
     * 以SmbFile实例化
     */
    public static SambaFileInfo create(SmbFile file) {
        return new SambaFileInfo(file);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (o != this) {
            if (!(o instanceof FileInfo)) {
                result = false;
            } else {
                FileInfo file = (FileInfo) o;
                // Any FileInfo implementation can be equal to this one. A null path on either side
                // makes them unequal unless o is this object. Each accessor may reach the server.
                // The sorters use this check to spot entries equal to DotFile and DotDotFile.
                if (file.exists() != exists()
                        || (!((file.isDir() == isDir()) && (file.isFile() == isFile())))
                        || file.getPath() == null || getPath() == null
                        || !file.getPath().equals(getPath())
                        || file.size() != size()
                        || file.canRead() != canRead()
                        || file.canWrite() != canWrite()) result = false;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals except isFile. The size is folded from 64 to 32 bits by
        // XOR of its high and low halves, as Long.hashCode does.
        int result = 17;
        result = 31 * result + (exists() ? 1 : 0);
        result = 31 * result + (isDir() ? 1 : 0);
        result = 31 * result + (getPath() == null ? 0 : getPath().hashCode());
        result = 31 * result + (int) (size() ^ (size() >>> 32));
        result = 31 * result + (canRead() ? 1 : 0);
        result = 31 * result + (canWrite() ? 1 : 0);
        return result;
    }

}
