/*
 * Browses and edits a WebDAV folder tree over plain HTTP with basic credentials. It keeps a
 * current folder URL that starts at the root and moves only when cd confirms the target is a
 * folder. User paths are turned into normalized URLs ending in "/" by resolve or
 * PathUtil.retrieve, and isPathValid and checkedUrl keep them at or below the root. propfind and
 * info turn URLs into PROPFIND lookups, and toInfo builds JackrabbitFileInfo entries from the
 * answers. Changes go out as MKCOL, PUT, COPY, MOVE and DELETE through execute, with files
 * addressed without a trailing "/" and folders with it.
 */
package com.ixvilio.netdiscsdk.webdav.filebrowser.impl.jackrabbit;

import com.ixvilio.netdiscsdk.webdav.filebrowser.DotDotFile;
import com.ixvilio.netdiscsdk.webdav.filebrowser.DotFile;
import com.ixvilio.netdiscsdk.webdav.filebrowser.FileExplorer;
import com.ixvilio.netdiscsdk.webdav.filebrowser.FileInfo;
import com.ixvilio.netdiscsdk.webdav.filebrowser.exception.AccessViolationException;
import com.ixvilio.netdiscsdk.webdav.filebrowser.exception.DirectoryAlreadyExistsException;
import com.ixvilio.netdiscsdk.webdav.filebrowser.exception.FileAlreadyExistsException;
import com.ixvilio.netdiscsdk.webdav.filebrowser.exception.IllegalDirectoryPathException;
import com.ixvilio.netdiscsdk.webdav.filebrowser.exception.NoSuchFileException;
import com.ixvilio.netdiscsdk.webdav.filebrowser.exception.PathNotFoundException;
import com.ixvilio.netdiscsdk.webdav.filebrowser.util.PathUtil;
import com.ixvilio.netdiscsdk.webdav.log.MKLog;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.apache.jackrabbit.webdav.DavConstants;
import org.apache.jackrabbit.webdav.DavException;
import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.client.methods.HttpCopy;
import org.apache.jackrabbit.webdav.client.methods.HttpDelete;
import org.apache.jackrabbit.webdav.client.methods.HttpMkcol;
import org.apache.jackrabbit.webdav.client.methods.HttpMove;
import org.apache.jackrabbit.webdav.client.methods.HttpPropfind;

/**
 * FileExplorer over a WebDAV folder (jackrabbit-webdav client). As with the samba explorer, every
 * path is resolved against the current folder ("/..." against the root) and must stay at or below
 * the root.
 */
public final class JackrabbitFileExplorer implements FileExplorer {

    /**
     * One pooled client is shared by every request; in this class it is closed only when
     * construction fails.
     */
    private final CloseableHttpClient mClient;
    /**
     * Ends in "/" as JackrabbitPath builds it; isPathValid and pwd depend on that.
     */
    private final String mRootUrl;
    /**
     * Assigned only after the root check and checkDirectory have both passed, so a failed cd
     * leaves it unchanged.
     */
    private String mCurrentUrl;

    public JackrabbitFileExplorer(JackrabbitPath rootPath)
            throws PathNotFoundException, IllegalDirectoryPathException {
        CredentialsProvider credentials = new BasicCredentialsProvider();
        // AuthScope.ANY offers the same user and password to any host and realm that challenges.
        credentials.setCredentials(AuthScope.ANY,
                new UsernamePasswordCredentials(rootPath.getUser(), rootPath.getPassword()));
        // Only http: Android's own org.apache.http.conn.ssl classes clash with httpclient's SSL factory.
        Registry<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
        // The pooling manager knows only the http scheme registered above.
        mClient = HttpClients.custom().setDefaultCredentialsProvider(credentials)
                .setConnectionManager(new PoolingHttpClientConnectionManager(schemes)).build();
        mRootUrl = rootPath.getUrl();
        try {
            // The root must exist and be a folder before the explorer is usable.
            checkDirectory(mRootUrl);
        } catch (PathNotFoundException | IllegalDirectoryPathException | RuntimeException e) {
            try {
                // The client is closed before rethrowing so a failed constructor leaves no open
                // pool; the multi-catch rethrow keeps the exact checked types.
                mClient.close();
            } catch (IOException ignored) {
                // nothing more to release
            }
            throw e;
        }
        mCurrentUrl = mRootUrl;
    }

    private static String encode(String url) {
        try {
            URL u = new URL(url);
            return new URI(u.getProtocol(), null, u.getHost(), u.getPort(), u.getPath(), null, null).toASCIIString();
        } catch (IOException | URISyntaxException e) {
            throw new IllegalArgumentException(url + " is illegal!", e);
        }
    }

    private static String pathOf(String url) {
        try {
            return new URL(url).getPath();
        } catch (IOException e) {
            return url;
        }
    }

    private String hostPart() {
        return mRootUrl.substring(0, mRootUrl.length() - pathOf(mRootUrl).length());
    }

    private boolean isPathValid(String url) {
        return (url.endsWith("/") ? url : url + "/").startsWith(mRootUrl);
    }

    private String resolve(String path) {
        return PathUtil.retrieve(path.startsWith("/") ? mRootUrl : mCurrentUrl, path);
    }

    /**
     * PROPFIND of url; null when it does not exist.
     */
    private MultiStatusResponse[] propfind(String url, int depth) throws IOException {
        HttpPropfind propfind = new HttpPropfind(encode(url), DavConstants.PROPFIND_ALL_PROP, depth);
        HttpResponse response = mClient.execute(propfind);
        try {
            // 404 is turned into null so callers can tell a missing entry from a failure.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {
                return null;
            }
            // checkSuccess throws DavException on any other non-success status, which is rewrapped
            // as IOException below.
            propfind.checkSuccess(response);
            return propfind.getResponseBodyAsMultiStatus(response).getResponses();
        } catch (DavException e) {
            throw new IOException(url + ": " + e.getMessage(), e);
        } finally {
            // The body is consumed in every case so the pooled connection is handed back.
            EntityUtils.consumeQuietly(response.getEntity());
        }
    }

    /**
     * The entry at url, file or folder; null when there is none. It is asked for without a
     * trailing "/", which servers refuse for a file.
     */
    private FileInfo info(String url) throws IOException {
        String u = url.endsWith("/") && pathOf(url).length() > 1 ? url.substring(0, url.length() - 1) : url;
        MultiStatusResponse[] responses = propfind(u, DavConstants.DEPTH_0);
        // At depth 0 the first response is the entry itself.
        return responses == null || responses.length == 0 ? null : toInfo(responses[0]);
    }

    private JackrabbitFileInfo toInfo(MultiStatusResponse response) {
        // The href may be absolute or relative; getPath keeps only the path, percent-decoded, and
        // the URL is rebuilt from the root's host part.
        String path = URI.create(response.getHref()).getPath();
        return new JackrabbitFileInfo(hostPart() + path, path, response);
    }

    private void checkDirectory(String url) throws PathNotFoundException, IllegalDirectoryPathException {
        FileInfo info;
        try {
            info = info(url);
        } catch (IOException e) {
            // A failed lookup is reported as an illegal directory, with the I/O error as cause.
            throw new IllegalDirectoryPathException(url + " is error!", e);
        }
        if (info == null) {
            throw new PathNotFoundException("Cannot found directory " + url);
        }
        if (!info.isDir()) {
            throw new IllegalDirectoryPathException(url + " is not directory!");
        }
    }

    /** Status code of a request; the body is dropped. */
    private int execute(HttpRequestBase request) throws IOException {
        HttpResponse response = mClient.execute(request);
        // The body is dropped before the status is read so the connection returns to the pool.
        EntityUtils.consumeQuietly(response.getEntity());
        return response.getStatusLine().getStatusCode();
    }

    private static boolean succeeded(int status) {
        return status >= 200 && status < 300;
    }

    @Override
    public FileInfo getRootPath() {
        try {
            // I/O errors are logged and give null instead of an exception.
            return info(mRootUrl);
        } catch (IOException e) {
            MKLog.e(JackrabbitFileExplorer.class, e.getMessage());
            return null;
        }
    }

    @Override
    public void cd(String path) throws IllegalDirectoryPathException, PathNotFoundException, AccessViolationException {
        // Null, empty and "." leave the current folder as it is.
        if (path == null || path.length() == 0 || path.trim().equals(".")) {
            return;
        }
        String url;
        if (path.trim().equals("~")) {
            url = mRootUrl;
        } else if (path.trim().equals("..") && isRoot()) {
            return;
        } else {
            // A full http URL is only normalized (retrieve with "." adds the trailing "/" and
            // folds dots); anything else is resolved against the current folder or the root.
            url = path.startsWith("http://") ? PathUtil.retrieve(path, ".") : resolve(path);
        }
        if (!isPathValid(url)) {
            throw new AccessViolationException("Illegal path, you cannot access " + url);
        }
        // Only after this check passes is the current folder replaced.
        checkDirectory(url);
        mCurrentUrl = url;
    }

    @Override
    public String pwd(Boolean withoutBaseUrl) {
        if (Boolean.TRUE.equals(withoutBaseUrl)) {
            return mCurrentUrl.substring(mRootUrl.length() - 1);
        }
        return mCurrentUrl;
    }

    @Override
    public String getCurrentDir() {
        // The folder name keeps its trailing "/": "/dav/a/" gives "a/".
        return PathUtil.getLastComponent(pathOf(mCurrentUrl));
    }

    /**
     * Same parameters as the samba explorer: "" (no hidden), "-l" (with hidden), "-a" (".", "..",
     * no hidden), "-al" (".", "..", with hidden). Hidden names start with ".".
     */
    @Override
    public List<FileInfo> ls(String... parameters) throws InvalidParameterException, AccessViolationException {
        // No more than one flag is accepted; an unknown flag fails below.
        if (parameters == null || parameters.length > 1) {
            throw new InvalidParameterException("Parameter is invalid!");
        }
        String p = parameters.length == 0 ? "" : parameters[0];
        boolean withDot = p.equals("-a") || p.equals("-al");
        boolean withHidden = p.equals("-l") || p.equals("-al");
        if (!withDot && !withHidden && p.length() > 0) {
            throw new InvalidParameterException("Parameter is invalid!");
        }

        MultiStatusResponse[] responses;
        try {
            // Depth 1 returns the folder itself plus its direct children.
            responses = propfind(mCurrentUrl, DavConstants.DEPTH_1);
        } catch (IOException e) {
            // A lookup error and a missing folder (null) are both reported as an access failure.
            throw new AccessViolationException("Cannot list files in current directory!");
        }
        if (responses == null) {
            throw new AccessViolationException("Cannot list files in current directory!");
        }

        List<FileInfo> list = new ArrayList<FileInfo>(responses.length + 2);
        if (withDot) {
            // The two dot entries come first, before the server's entries.
            list.add(new DotFile());
            list.add(new DotDotFile());
        }
        String current = pathOf(mCurrentUrl);
        for (MultiStatusResponse response : responses) {
            JackrabbitFileInfo info = toInfo(response);
            String path = info.getPath();
            // Skips the folder's own entry, whose path may arrive with or without the trailing
            // "/": current "/dav/a/" matches both "/dav/a/" and "/dav/a".
            if (path.equals(current) || (path + "/").equals(current)) {
                continue;
            }
            // Hidden entries are dropped unless "-l" or "-al" was given.
            if (!withHidden && info.getName().startsWith(".")) {
                continue;
            }
            list.add(info);
        }
        return list;
    }

    private String checkedUrl(String path, String what) throws AccessViolationException {
        // Same normalization as cd, but the root itself is also refused, so nothing can create,
        // copy from or remove it.
        String url = path.startsWith("http://") ? PathUtil.retrieve(path, ".") : resolve(path);
        if (!isPathValid(url) || url.equals(mRootUrl)) {
            throw new AccessViolationException("Illegal path, you cannot " + what + " " + url);
        }
        return url;
    }

    @Override
    public boolean mkdir(String dirPath) throws DirectoryAlreadyExistsException, AccessViolationException {
        if (dirPath == null || dirPath.length() == 0) {
            return false;
        }
        String url = checkedUrl(dirPath, "make directory");
        try {
            // The URL keeps its trailing "/", which is how a collection is named.
            int status = execute(new HttpMkcol(encode(url)));
            // WebDAV answers MKCOL with 405 when something already exists at the URL.
            if (status == HttpStatus.SC_METHOD_NOT_ALLOWED) {
                throw new DirectoryAlreadyExistsException(url + " is already exists!");
            }
            return succeeded(status);
        } catch (IOException e) {
            MKLog.e(JackrabbitFileExplorer.class, "Cannot make directory %s", url);
            return false;
        }
    }

    @Override
    public boolean touch(String filePath) throws FileAlreadyExistsException, AccessViolationException {
        if (filePath == null || filePath.length() == 0) {
            return false;
        }
        String url = checkedUrl(filePath, "make file");
        url = url.substring(0, url.length() - 1);
        try {
            // The existence check comes first because the PUT below would otherwise replace an
            // existing file.
            if (info(url) != null) {
                throw new FileAlreadyExistsException(url + " is already exists!");
            }
            HttpPut put = new HttpPut(encode(url));
            // An empty body creates a zero-length file.
            put.setEntity(new ByteArrayEntity(new byte[0]));
            return succeeded(execute(put));
        } catch (IOException e) {
            MKLog.e(JackrabbitFileExplorer.class, "Cannot make file %s", url);
            return false;
        }
    }

    /**
     * COPY or MOVE of src into the folder dest (a name is appended when dest ends in "/"), never
     * over an existing target.
     */
    private boolean transfer(String src, String dest, boolean move, boolean intoFolder)
            throws AccessViolationException, PathNotFoundException, NoSuchFileException,
            DirectoryAlreadyExistsException {
        if (src == null || src.length() == 0 || dest == null || dest.length() == 0) {
            return false;
        }
        String srcUrl = checkedUrl(src, "copy");
        // "~" names the root, which is allowed as a destination although not as a source.
        String destUrl = dest.trim().equals("~") ? mRootUrl
                : dest.startsWith("http://") ? PathUtil.retrieve(dest, ".") : resolve(dest);
        if (!isPathValid(destUrl)) {
            throw new AccessViolationException("Illegal dest, you cannot copy things to " + destUrl);
        }
        try {
            FileInfo srcInfo = info(srcUrl);
            if (srcInfo == null) {
                throw new NoSuchFileException("Cannot found source " + srcUrl);
            }
            if (intoFolder) {
                FileInfo destDir = info(destUrl);
                if (destDir == null) {
                    throw new PathNotFoundException("Cannot found destination " + destUrl);
                }
                destUrl = destUrl + PathUtil.getLastComponent(srcUrl);
            }
            if (!srcInfo.isDir()) {
                srcUrl = srcUrl.substring(0, srcUrl.length() - 1);
                destUrl = destUrl.substring(0, destUrl.length() - 1);
            }
            // An existing target is refused up front, whether it is a file or a folder.
            if (info(destUrl) != null) {
                throw new DirectoryAlreadyExistsException(destUrl + " is already exists!");
            }
            // Both requests carry overwrite false, so the server should also refuse an existing
            // target; the copy is deep, not shallow.
            int status = execute(move ? new HttpMove(encode(srcUrl), encode(destUrl), false)
                    : new HttpCopy(encode(srcUrl), encode(destUrl), false, false));
            return succeeded(status);
        } catch (IOException e) {
            MKLog.e(JackrabbitFileExplorer.class, e.getMessage());
            return false;
        }
    }

    @Override
    public boolean cp(String srcPath, String destDirPath) throws AccessViolationException,
            IllegalDirectoryPathException, PathNotFoundException, NoSuchFileException, DirectoryAlreadyExistsException {
        // Copies the source into the destination folder under the same name.
        return transfer(srcPath, destDirPath, false, true);
    }

    @Override
    public boolean mv(String srcPath, String destDirPath) throws IllegalDirectoryPathException,
            AccessViolationException, PathNotFoundException, NoSuchFileException, DirectoryAlreadyExistsException {
        // Moves the source into the destination folder under the same name.
        return transfer(srcPath, destDirPath, true, true);
    }

    @Override
    public boolean renameFileOrDir(String oldName, String newName) throws AccessViolationException,
            PathNotFoundException, IllegalDirectoryPathException, NoSuchFileException {
        try {
            // Without intoFolder, newName is the full target path, so this is a move under a new
            // name; a taken name gives false instead of an exception.
            return transfer(oldName, newName, true, false);
        } catch (DirectoryAlreadyExistsException e) {
            return false;
        }
    }

    @Override
    public boolean rm(String path) throws AccessViolationException {
        if (path == null || path.length() == 0) {
            return false;
        }
        String p = path.trim();
        // Dot names and "~" are refused before resolving, so they can never delete the current,
        // parent or root folder.
        if (p.equals(".") || p.equals("..") || p.equals("~")) {
            throw new AccessViolationException("Illegal path, you cannot remove directory " + path);
        }
        String url = checkedUrl(path, "remove");
        try {
            FileInfo info = info(url);
            if (info == null) {
                // A missing entry counts as already removed.
                return true;
            }
            // Folders are deleted with the trailing "/" and files without it.
            return succeeded(execute(new HttpDelete(encode(info.isDir() ? url : url.substring(0, url.length() - 1)))));
        } catch (IOException e) {
            MKLog.e(JackrabbitFileExplorer.class, "Cannot remove %s", url);
            return false;
        }
    }

    @Override
    public boolean isRoot() {
        // Compares the exact strings, so it depends on both URLs carrying the same trailing "/".
        return mCurrentUrl.equals(mRootUrl);
    }
}
