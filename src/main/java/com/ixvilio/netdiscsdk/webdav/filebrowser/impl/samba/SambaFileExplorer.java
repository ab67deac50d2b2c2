/*
 * Shell-like file explorer over an SMB share using jcifs, with a root directory fixed at
 * construction and a current directory that cd moves and that ls lists. Each command classifies
 * its argument with diagnosePathType, resolves relative and root-relative forms against the
 * current or root URL through PathUtil, and checks with isCurrentPathValid that the result stays
 * under the root before touching the server. The jcifs work itself always uses the one
 * NtlmPasswordAuthentication taken from the root SambaPath. SmbException statuses for invalid or
 * missing paths are turned into this package's exceptions or a false return, and other statuses
 * become a RuntimeException or false, depending on the method. Relative paths in later calls
 * depend on earlier cd calls, because mCurrentDir is the only state that changes after
 * construction.
 */
package com.ixvilio.netdiscsdk.webdav.filebrowser.impl.samba;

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

import java.net.MalformedURLException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileFilter;

/**
 * Holds two SmbFile handles: mRootDir, fixed by the constructor, is the boundary that path checks
 * compare against, and mCurrentDir, which starts equal to it, is the base for relative paths.
 */
public final class SambaFileExplorer implements FileExplorer {
    // NT status codes reported by SmbException
    private static final int NT_STATUS_OBJECT_PATH_INVALID = 0xC0000039;
    private static final int NT_STATUS_OBJECT_PATH_NOT_FOUND = 0xC000003A;

    /**
     * Credentials of the root path, reused for every SmbFile built after construction, so all
     * operations run as the same user.
     */
    private final NtlmPasswordAuthentication mAuth;

    /**
     * Written only through updatePwd; cd and the constructor are the only paths that reach it.
     */
    private SmbFile mCurrentDir;
    private final SmbFile mRootDir;

    /**
     * Fails fast: the root must parse as an SMB URL, exist and not be a file, otherwise no
     * explorer is created.
     */
    public SambaFileExplorer(SambaPath rootPath)
            throws IllegalDirectoryPathException, PathNotFoundException {
        if (rootPath == null) {
            throw new NullPointerException("Illegal parameter, rootPath cannot be null!");
        }

        final String url = rootPath.getUrl();
        final NtlmPasswordAuthentication auth = rootPath.getAuth();

        // check if root exist
        SmbFile file;
        try {
            // Creating the SmbFile only parses the URL; exists() and isFile() are the calls that
            // contact the server and can raise SmbException.
            file = new SmbFile(url, auth);
            // jcifs answers isFile() false for a missing path, without the not-found status
            if (!file.exists()) {
                throw new PathNotFoundException("Cannot found directory " + url);
            }
            if (file.isFile()) {
                throw new IllegalDirectoryPathException(url + " is not directory!");
            }
        } catch (final MalformedURLException e) {
            throw new IllegalDirectoryPathException(url + " is illegal!", e);
        } catch (final SmbException e) {
            // Maps the two known statuses to checked exceptions the caller can handle; any other
            // status, such as an authentication failure, becomes an unchecked RuntimeException
            // with the cause attached.
            switch (e.getNtStatus()) {
                case NT_STATUS_OBJECT_PATH_INVALID:
                    throw new IllegalDirectoryPathException(url + " is not directory!", e);
                case NT_STATUS_OBJECT_PATH_NOT_FOUND:
                    throw new PathNotFoundException("Cannot found directory " + url);
                default:
                    throw new RuntimeException(url + " is error!", e);
            }
        }

        mAuth = auth;
        mRootDir = file;

        // The explorer starts at the root, so the first relative path resolves against the share
        // directory given to the constructor.
        mCurrentDir = mRootDir;
    }

    private boolean isCurrentPathValid(String current) {
        final String root = mRootDir.getCanonicalPath();
        final String path;
        try {
            path = new SmbFile(current, mAuth).getCanonicalPath();
        } catch (MalformedURLException e) {
            return false;
        }
        final String base = root.endsWith("/") ? root : root + "/";
        return path.equals(root) || (path + "/").equals(base) || path.startsWith(base);
    }

    private boolean isRootUrl(String url) {
        final String root = mRootDir.getCanonicalPath();
        final String path;
        try {
            path = new SmbFile(url, mAuth).getCanonicalPath();
        } catch (MalformedURLException e) {
            return false;
        }
        final String base = root.endsWith("/") ? root : root + "/";
        return (path.endsWith("/") ? path : path + "/").equals(base);
    }

    /**
     * Buckets that decide how each command resolves its argument: the first three are symbolic
     * moves, SMB is a full URL, and the three *_BASE forms go through retrieveUrlByBase.
     */
    private enum PathType {
        CURRENT, // .
        PARENT, // ..
        HOME, // ~
        SMB, // smb://abc/xyz
        ROOT_BASE, // /xxx/yyy
        PARENT_BASE, // ../../xxx/yyy
        CURRENT_BASE, // ./xxx/yyy
        INVALID
    }

    /**
     * The order of checks matters: the CURRENT_BASE pattern matches any non-empty string, so ".",
     * ".." and "~" must be tested first. After trimming, "/a" gives ROOT_BASE, "../a" gives
     * PARENT_BASE and "a/b" gives CURRENT_BASE; INVALID is reached only by strings every pattern
     * rejects, such as one that is blank after trimming.
     */
    private static PathType diagnosePathType(String path) {
        final String s = path.trim();
        if (s.equals("."))
            return PathType.CURRENT;
        else if (s.equals(".."))
            return PathType.PARENT;
        else if (s.equals("~"))
            return PathType.HOME;
        else if (s.matches("^smb://\\d*(.\\d*){3}/.*"))
            return PathType.SMB;
        else if (s.matches("^/.*"))
            return PathType.ROOT_BASE;
        else if (s.matches("^(../)+(.+(/.+)*)*"))
            return PathType.PARENT_BASE;
        else if (s.matches("^.+(/.+)*"))
            return PathType.CURRENT_BASE;

        return PathType.INVALID;
    }

    /**
     * Single write point for the current directory; callers invoke it only after their checks
     * pass, so a failed command leaves the current directory unchanged.
     */
    private void updatePwd(SmbFile file) {
        mCurrentDir = file;
    }

    @Override
    public boolean isRoot() {
        // Compares by canonical URL through isRootUrl rather than by object identity, so a current
        // directory reached by a different spelling of the root still counts as root.
        return isRootUrl(mCurrentDir.getPath());
    }

    @Override
    public FileInfo getRootPath() {
        return SambaFileInfo.create(mRootDir);
    }

    /**
     * A leading "/" is taken relative to the share root, not the server, so "/x" and "x" differ
     * only in their base; the joining itself is left to PathUtil.retrieve.
     */
    private String retrieveUrlByBase(String path) {
        final String root = mRootDir.getPath();
        final String current = mCurrentDir.getPath();

        String base;
        if (path.startsWith("/")) {
            base = root;
        } else {
            base = current;
        }

        return PathUtil.retrieve(base, path);
    }

    private void changeDirToRoot() {
        updatePwd(mRootDir);
    }

    /**
     * At the root this is a no-op, which keeps ".." from leaving the share; elsewhere it moves to
     * jcifs getParent() without checking that the parent exists.
     */
    private void changeDirToParent() throws AccessViolationException {
        if (!isRoot()) {
            final String parent = mCurrentDir.getParent();
            SmbFile file;
            try {
                file = new SmbFile(parent, mAuth);
            } catch (MalformedURLException e) {
                // A parent string from jcifs should always parse; if it does not, the error is
                // unchecked rather than one of the declared exceptions.
                throw new RuntimeException("Strange! Current path's parent : " + parent + ", is not directory!", e);
            }

            updatePwd(file);
        }
    }

    /**
     * Applies the same existence and directory checks as the constructor, and only then updates
     * the current directory.
     */
    private void changeDirToAbsoluteUrl(String url) throws IllegalDirectoryPathException,
            PathNotFoundException {
        // check if url is valid
        SmbFile file;
        try {
            file = new SmbFile(url, mAuth);
            if (!file.exists()) {
                throw new PathNotFoundException("Cannot found directory " + url);
            }
            if (file.isFile()) {
                throw new IllegalDirectoryPathException(url + " is not directory!");
            }
        } catch (MalformedURLException e) {
            throw new IllegalDirectoryPathException(url + " is illegal!", e);
        } catch (SmbException e) {
            switch (e.getNtStatus()) {
                case NT_STATUS_OBJECT_PATH_INVALID:
                    throw new IllegalDirectoryPathException(url + " is invalid!");
                case NT_STATUS_OBJECT_PATH_NOT_FOUND:
                    throw new PathNotFoundException("Cannot found directory " + url);
                default:
                    throw new RuntimeException(url + " is error!", e);
            }
        }

        updatePwd(file);
    }

    @Override
    public void cd(String path) throws IllegalDirectoryPathException,
            PathNotFoundException, AccessViolationException {
        // Null or empty input is ignored silently, leaving the current directory where it was.
        if (path == null || path.length() == 0) {
            return;
        }

        switch (diagnosePathType(path)) {
            case CURRENT:
                return;
            case PARENT:
                changeDirToParent();
                return;
            case HOME:
                changeDirToRoot();
                return;
            case SMB:
                // Containment is checked before any server call, so a URL outside the root is
                // rejected even if it exists.
                if (!isCurrentPathValid(path)) {
                    throw new AccessViolationException("Illegal path, you cannot access " + path);
                }

                changeDirToAbsoluteUrl(path);
                return;
            case ROOT_BASE:
            case PARENT_BASE:
            case CURRENT_BASE:
                // Relative forms are resolved to a full URL first so the same containment check
                // and cd logic apply to every spelling of a path.
                final String url = retrieveUrlByBase(path);
                if(!isCurrentPathValid(url)) {
                    throw new AccessViolationException("Illegal path, you cannot access " + url);
                } else {
                    changeDirToAbsoluteUrl(url);
                    return;
                }
            default:
                throw new IllegalDirectoryPathException(path + " is illegal path!");
        }
    }

    @Override
    public String getCurrentDir() {
        // Returns only the jcifs name of the current directory, not its full URL; use pwd for the
        // path.
        return mCurrentDir.getName();
    }

    @Override
    public String pwd(Boolean withoutBaseUrl) {
        String root = mRootDir.getPath();
        String curPath = mCurrentDir.getPath();

        if (Boolean.TRUE.equals(withoutBaseUrl)) {
            if (root.endsWith("/")) {
                root = root.substring(0, root.length() - 1);
            }

            curPath = curPath.replace(root, "");
        }

        return curPath;
    }

    /**
     * Lists the current directory; withHiddenFile skips the hidden-file filter, and withDot puts
     * the "." and ".." entries first, with capacity sized for them. A listing failure from the
     * server is reported as AccessViolationException.
     */
    private List<FileInfo> listFiles(boolean withDot, boolean withHiddenFile) throws AccessViolationException {
        SmbFile currentDir = mCurrentDir;
        SmbFile[] files;

        try {
            if (withHiddenFile) {
                files = currentDir.listFiles();
            } else {
                final SmbFileFilter filter = new SmbFileFilter() {
                    @Override
                    public boolean accept(SmbFile f) throws SmbException {
                        // isHidden may itself query the server, so the filter can raise the
                        // SmbException caught below.
                        return !f.isHidden();
                    }
                };

                files = currentDir.listFiles(filter);
            }
        } catch (SmbException e){
            throw new AccessViolationException("Cannot list files in current directory!");
        }

        List<FileInfo> fileList;

        if (withDot) {
            fileList = new ArrayList<FileInfo>(files.length + 2);
            fileList.add(new DotFile());
            fileList.add(new DotDotFile());
        } else {
            fileList = new ArrayList<FileInfo>(files.length);
        }

        for (SmbFile f : files) {
            SambaFileInfo info = SambaFileInfo.create(f);
            fileList.add(info);
        }

        return fileList;
    }

    @Override
    public List<FileInfo> ls(String... parameters) throws InvalidParameterException, AccessViolationException {
        // At most one flag is accepted; an empty call lists visible entries only.
        if (parameters == null || parameters.length > 1) {
            throw new InvalidParameterException("Parameter is invalid!");
        }

        List<FileInfo> list;

        if (parameters.length == 0) {
            list = listFiles(false, false);
        } else if (parameters[0].equals("-l")) {
            list = listFiles(false, true);
        } else if (parameters[0].equals("-a")) {
            list = listFiles(true, false);
        } else if (parameters[0].equals("-al")) {
            list = listFiles(true, true);
        } else {
            throw new InvalidParameterException("Parameter is invalid!");
        }

        return list;
    }

    /**
     * Refuses an existing path, then uses mkdirs so missing intermediate directories are created
     * too. Invalid or not-found statuses and malformed URLs return false after logging; any other
     * status is rethrown unchecked.
     */
    private boolean makeDirWithAbsoluteUrl(String url) throws DirectoryAlreadyExistsException {
        boolean result = true;

        try {
            SmbFile dir = new SmbFile(url, mAuth);
            if (dir.exists()) {
                throw new DirectoryAlreadyExistsException(url + " is already exists!");
            } else {
                dir.mkdirs();
            }
        } catch (final MalformedURLException e) {
            MKLog.e(SambaFileExplorer.class, "%s is not directory!", url);
            return false;
        } catch (final SmbException e) {
            switch (e.getNtStatus()) {
                case NT_STATUS_OBJECT_PATH_INVALID:
                    MKLog.e(SambaFileExplorer.class, "%s is invalid!", url);
                    return false;
                case NT_STATUS_OBJECT_PATH_NOT_FOUND:
                    MKLog.e(SambaFileExplorer.class, "Cannot found directory %s", url);
                    return false;
                default:
                    MKLog.e(SambaFileExplorer.class, "Throw nt status = %d", e.getNtStatus());
                    throw new RuntimeException(url + " is error!", e);
            }
        }

        return result;
    }

    @Override
    public boolean mkdir(String dir) throws DirectoryAlreadyExistsException, AccessViolationException {
        // Null or empty names return false without contacting the server.
        if (dir == null || dir.length() == 0) {
            return false;
        }

        boolean result = false;

        // ".", "..", "~" and INVALID fall to the default branch and return false, since they name
        // directories that already exist.
        switch (diagnosePathType(dir)) {
            case SMB:
                if (!isCurrentPathValid(dir)) {
                    throw new AccessViolationException("Illegal dir, you cannot make directory in " + dir);
                }
                result = makeDirWithAbsoluteUrl(dir);
                break;
            case ROOT_BASE:
            case PARENT_BASE:
            case CURRENT_BASE:
                final String url = retrieveUrlByBase(dir);
                if (!isCurrentPathValid(url)) {
                    throw new AccessViolationException("Illegal dir, you cannot make directory in " + url);
                } else {
                    result = makeDirWithAbsoluteUrl(url);
                }
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Same pattern as makeDirWithAbsoluteUrl, but creates a single empty file with createNewFile
     * and reports an existing path as FileAlreadyExistsException.
     */
    private boolean makeFileWithAbsoluteUrl(String url) throws FileAlreadyExistsException {
        boolean result = true;

        try {
            SmbFile file = new SmbFile(url, mAuth);
            if (file.exists()) {
                throw new FileAlreadyExistsException(url + " is already exists!");
            } else {
                file.createNewFile();
            }
        } catch (final MalformedURLException e) {
            MKLog.e(SambaFileExplorer.class, "%s is not a file.", url);
            return false;
        } catch (final SmbException e) {
            switch (e.getNtStatus()) {
                case NT_STATUS_OBJECT_PATH_INVALID:
                    MKLog.e(SambaFileExplorer.class, "%s is invalid!", url);
                    return false;
                case NT_STATUS_OBJECT_PATH_NOT_FOUND:
                    MKLog.e(SambaFileExplorer.class, "Cannot found directory %s", url);
                    return false;
                default:
                    MKLog.e(SambaFileExplorer.class, "Throw nt status = %d", e.getNtStatus());
                    throw new RuntimeException(url + " is error!", e);
            }
        }

        return result;
    }

    @Override
    public boolean touch(String name) throws FileAlreadyExistsException, AccessViolationException {
        if (name == null || name.length() == 0) {
            return false;
        }

        boolean result = false;

        switch (diagnosePathType(name)) {
            case SMB:
                // For a full URL the containment check runs on the URL PathUtil.retrieve(name,
                // "..") produces, while the relative forms below check the resolved URL itself.
                if (!isCurrentPathValid(PathUtil.retrieve(name, ".."))) {
                    throw new AccessViolationException("Illegal name, you cannot make file in " + name);
                }
                result = makeFileWithAbsoluteUrl(name);
                break;
            case ROOT_BASE:
            case PARENT_BASE:
            case CURRENT_BASE:
                final String url = retrieveUrlByBase(name);
                if(!isCurrentPathValid(url)) {
                    throw new AccessViolationException("Illegal name, you cannot make file " + url);
                } else {
                    result = makeFileWithAbsoluteUrl(url);
                }
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * A path that does not exist is not an error: the delete is skipped and true is returned, and
     * a not-found status from the server likewise ends in true after logging. Only malformed URLs
     * and invalid-path statuses give false; other statuses are rethrown unchecked.
     */
    private boolean removeDirOrFile(String url) {
        boolean result = true;

        try {
            SmbFile file = new SmbFile(url, mAuth);
            if (file.exists()) {
                // jcifs delete removes a directory together with its contents, so this one call
                // also serves recursive removal.
                file.delete();
            }
        } catch (final MalformedURLException e) {
            MKLog.e(SambaFileExplorer.class, "%s is invalid!", url);
            return false;
        } catch (final SmbException e) {
            switch (e.getNtStatus()) {
                case NT_STATUS_OBJECT_PATH_INVALID:
                    MKLog.e(SambaFileExplorer.class, "%s is invalid!", url);
                    return false;
                case NT_STATUS_OBJECT_PATH_NOT_FOUND:
                    MKLog.e(SambaFileExplorer.class, "Cannot not found %s", url);
                    break;
                default:
                    MKLog.e(SambaFileExplorer.class, "Throw nt status = %s", e.getNtStatus());
                    throw new RuntimeException(url + " is error!", e);
            }
        }

        return result;
    }

    @Override
    public boolean rm(String path) throws AccessViolationException {
        if (path == null || path.length() == 0) {
            return false;
        }

        boolean result = false;

        switch (diagnosePathType(path)) {
            case CURRENT:
            case PARENT:
            case HOME:
                throw new AccessViolationException("Illegal path, you cannot remove directory " + path);
            case SMB:
                // As in touch, a full URL is checked through the URL PathUtil.retrieve(path, "..")
                // produces rather than through the URL itself.
                if (!isCurrentPathValid(PathUtil.retrieve(path, ".."))) {
                    throw new AccessViolationException("Illegal path, you cannot remove directory " + path);
                } else {
                    result = removeDirOrFile(path);
                }
                break;
            case ROOT_BASE:
            case PARENT_BASE:
            case CURRENT_BASE:
                final String url = retrieveUrlByBase(path);
                // Beyond staying under the root, relative forms may not name the root itself, so
                // "/" resolves to the root and is refused.
                if(!isCurrentPathValid(url) || isRootUrl(url)) {
                    throw new AccessViolationException("Illegal path, you cannot remove directory " + url);
                } else {
                    result = removeDirOrFile(url);
                }
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Three stages in a fixed order: the source must exist, the destination must not, then copyTo
     * runs and, for a move, the source is deleted. A failed delete after a good copy is only
     * logged, so the result stays true and both copies remain.
     */
    private boolean moveWithAbsoluteUrl(String srcUrl, String destUrl, boolean delete) throws IllegalDirectoryPathException,
            PathNotFoundException, NoSuchFileException, DirectoryAlreadyExistsException {
        boolean result = true;

        SmbFile srcFile;

        try {
            srcFile = new SmbFile(srcUrl, mAuth);
            if (!srcFile.exists()) {
                throw new NoSuchFileException("Cannot found source " + srcUrl);
            }
        } catch (final MalformedURLException e) {
            throw new IllegalDirectoryPathException(srcUrl + " is illegal!");
        } catch (final SmbException e) {
            switch (e.getNtStatus()) {
                case NT_STATUS_OBJECT_PATH_INVALID:
                    throw new IllegalDirectoryPathException(srcUrl + " is illegal!");
                case NT_STATUS_OBJECT_PATH_NOT_FOUND:
                    throw new PathNotFoundException("Cannot found directory " + srcUrl);
                default:
                    // Statuses other than the two mapped ones end the operation with false instead
                    // of an exception.
                    return false;
            }
        }

        SmbFile destFile;

        try {
            destFile = new SmbFile(destUrl, mAuth);
            // Any existing destination, file or directory, is reported as
            // DirectoryAlreadyExistsException, so copying never overwrites.
            if (destFile.exists()) {
                throw new DirectoryAlreadyExistsException(destUrl + " is already exists!");
            }
        } catch (MalformedURLException e) {
            throw new IllegalDirectoryPathException(destUrl + " is illegal!");
        } catch (SmbException e) {
            MKLog.d(SambaFileExplorer.class, e.getMessage());
            return false;
        }

        try {
            srcFile.copyTo(destFile);
            if (delete) {
                try {
                    srcFile.delete();
                } catch (SmbException e) {
                    MKLog.e(SambaFileExplorer.class, "Cannot delete the src file!(%s)", srcUrl);
                }
            }
        } catch (SmbException e) {
            switch (e.getNtStatus()) {
                case NT_STATUS_OBJECT_PATH_INVALID:
                    throw new IllegalDirectoryPathException(destUrl + " is illegal!");
                case NT_STATUS_OBJECT_PATH_NOT_FOUND:
                    throw new PathNotFoundException("Cannot found destination " + destUrl);
                default:
                    return false;
            }
        }

        return result;
    }

    /**
     * Resolves src and dest to full URLs, each limited to the root, then hands them to
     * moveWithAbsoluteUrl. A source of "." or "..", or an INVALID string, returns false without
     * contacting the server, and "~" is refused as copying the root.
     */
    private boolean moveSrcToDest(String src, String dest, boolean delete) throws AccessViolationException,
            PathNotFoundException, IllegalDirectoryPathException, NoSuchFileException, DirectoryAlreadyExistsException {
        boolean result = false;
        String srcUrl;
        String destUrl;

        switch (diagnosePathType(src)) {
            case HOME:
                throw new AccessViolationException("Illegal src, you cannot copy the root to anywhere!");
            case SMB:
                if (!isCurrentPathValid(PathUtil.retrieve(src, ".."))) {
                    throw new AccessViolationException("Illegal src, you cannot copy " + src + " to anywhere!");
                } else {
                    srcUrl = src;
                }
                break;
            case ROOT_BASE:
            case PARENT_BASE:
            case CURRENT_BASE:
                srcUrl = retrieveUrlByBase(src);
                if(!isCurrentPathValid(srcUrl)) {
                    throw new AccessViolationException("Illegal src, you cannot copy " + srcUrl + " to anywhere!");
                }
                break;
            default:
                return result;
        }

        // Destinations may also be the symbolic forms: "." is the current directory, ".." its
        // parent, which must still be inside the root, and "~" the root.
        switch (diagnosePathType(dest)) {
            case CURRENT:
                destUrl = mCurrentDir.getPath();
                break;
            case PARENT:
                destUrl = mCurrentDir.getParent();
                if (!isCurrentPathValid(destUrl)) {
                    throw new AccessViolationException("Illegal dest, you cannot copy things to " + destUrl);
                }
                break;
            case HOME:
                destUrl = mRootDir.getPath();
                break;
            case SMB:
                if (!isCurrentPathValid(PathUtil.retrieve(dest, ".."))) {
                    throw new AccessViolationException("Illegal dest, you cannot copy things to " + dest);
                } else {
                    destUrl = dest;
                }
                break;
            case ROOT_BASE:
            case PARENT_BASE:
            case CURRENT_BASE:
                destUrl = retrieveUrlByBase(dest);
                if (!isCurrentPathValid(destUrl)) {
                    throw new AccessViolationException("Illegal dest, you cannot copy things to " + destUrl);
                }
                break;
            default:
                return result;
        }

        // A destination URL ending in "/" is treated as a target directory, and the component
        // PathUtil.getLastComponent takes from srcUrl is appended, so the copy goes inside that
        // directory rather than replacing it.
        if (destUrl.endsWith("/")) {
            String lastComponent = PathUtil.getLastComponent(srcUrl);
            destUrl = destUrl.concat(lastComponent);
        }

        result = moveWithAbsoluteUrl(srcUrl, destUrl, delete);

        return result;
    }

    @Override
    public boolean cp(String src, String dest) throws AccessViolationException, IllegalDirectoryPathException,
            PathNotFoundException, NoSuchFileException, DirectoryAlreadyExistsException {
        // Empty or null arguments return false before any path handling.
        if (src == null || src.length() == 0 || dest == null || dest.length() == 0) {
            return false;
        }

        return moveSrcToDest(src, dest, false);
    }

    @Override
    public boolean mv(String src, String dest) throws IllegalDirectoryPathException, AccessViolationException,
            PathNotFoundException, NoSuchFileException, DirectoryAlreadyExistsException {
        // A move is a copy followed by deleting the source, not a server-side rename; see
        // renameFileOrDir for that.
        if (src == null || src.length() == 0 || dest == null || dest.length() == 0) {
            return false;
        }

        return moveSrcToDest(src, dest, true);
    }

    @Override
    public boolean renameFileOrDir(String old, String newName) throws AccessViolationException,
            PathNotFoundException, IllegalDirectoryPathException, NoSuchFileException {
        boolean result = false;
        String srcUrl;
        String destUrl;

        switch (diagnosePathType(old)) {
            case HOME:
                throw new AccessViolationException("Illegal src, you cannot copy the root to anywhere!");
            case SMB:
                if (!isCurrentPathValid(PathUtil.retrieve(old, ".."))) {
                    throw new AccessViolationException("Illegal src, you cannot copy " + old + " to anywhere!");
                } else {
                    srcUrl = old;
                }
                break;
            case ROOT_BASE:
            case PARENT_BASE:
            case CURRENT_BASE:
                srcUrl = retrieveUrlByBase(old);
                if(!isCurrentPathValid(srcUrl)) {
                    throw new AccessViolationException("Illegal src, you cannot copy " + srcUrl + " to anywhere!");
                }
                break;
            default:
                return result;
        }

        switch (diagnosePathType(newName)) {
            case CURRENT:
                destUrl = mCurrentDir.getPath();
                break;
            case PARENT:
                destUrl = mCurrentDir.getParent();
                if (!isCurrentPathValid(destUrl)) {
                    throw new AccessViolationException("Illegal dest, you cannot copy things to " + destUrl);
                }
                break;
            case HOME:
                destUrl = mRootDir.getPath();
                break;
            case SMB:
                if (!isCurrentPathValid(PathUtil.retrieve(newName, ".."))) {
                    throw new AccessViolationException("Illegal dest, you cannot copy things to " + newName);
                } else {
                    destUrl = newName;
                }
                break;
            case ROOT_BASE:
            case PARENT_BASE:
            case CURRENT_BASE:
                destUrl = retrieveUrlByBase(newName);
                if (!isCurrentPathValid(destUrl)) {
                    throw new AccessViolationException("Illegal dest, you cannot copy things to " + destUrl);
                }
                break;
            default:
                return result;
        }

        MKLog.d(SambaFileExplorer.class, "srcUrl:" + srcUrl);
        MKLog.d(SambaFileExplorer.class, "destUrl:" + destUrl);

        SmbFile srcFile;

        try {
            // The source is checked for existence first so a missing source surfaces as
            // NoSuchFileException rather than as a rename failure.
            srcFile = new SmbFile(srcUrl, mAuth);
            if (!srcFile.exists()) {
                throw new NoSuchFileException("Cannot found source " + srcUrl);
            }
        } catch (final MalformedURLException e) {
            throw new IllegalDirectoryPathException(srcUrl + " is illegal!");
        } catch (final SmbException e) {
            switch (e.getNtStatus()) {
                case NT_STATUS_OBJECT_PATH_INVALID:
                    throw new IllegalDirectoryPathException(srcUrl + " is illegal!");
                case NT_STATUS_OBJECT_PATH_NOT_FOUND:
                    throw new PathNotFoundException("Cannot found directory " + srcUrl);
                default:
                    return result;
            }
        }

        SmbFile destFile;

        try {
            destFile = new SmbFile(destUrl, mAuth);
        } catch (MalformedURLException e) {
            throw new IllegalDirectoryPathException(destUrl + " is illegal!");
        }

        try {
            // result becomes true only if renameTo returns without an exception; statuses other
            // than the two mapped ones leave it false.
            srcFile.renameTo(destFile);
            result = true;
        } catch (SmbException e) {
            switch (e.getNtStatus()) {
                case NT_STATUS_OBJECT_PATH_INVALID:
                    throw new IllegalDirectoryPathException(destUrl + " is illegal!");
                case NT_STATUS_OBJECT_PATH_NOT_FOUND:
                    throw new PathNotFoundException("Cannot found destination " + destUrl);
                default:
                    break;
            }
        }

        return result;
    }
}
