/*
 * Declares a shell-style command set for a disc's file tree: changing and printing a working
 * directory, listing entries as FileInfo, and creating, copying, moving, renaming and removing
 * files or directories. Each mutating command returns a boolean and also declares the checked
 * exceptions for its own failure cases. Callers must handle those per call.
 */
package com.ixvilio.netdiscsdk.webdav.filebrowser;

import com.ixvilio.netdiscsdk.webdav.filebrowser.exception.AccessViolationException;
import com.ixvilio.netdiscsdk.webdav.filebrowser.exception.DirectoryAlreadyExistsException;
import com.ixvilio.netdiscsdk.webdav.filebrowser.exception.FileAlreadyExistsException;
import com.ixvilio.netdiscsdk.webdav.filebrowser.exception.IllegalDirectoryPathException;
import com.ixvilio.netdiscsdk.webdav.filebrowser.exception.NoSuchFileException;
import com.ixvilio.netdiscsdk.webdav.filebrowser.exception.PathNotFoundException;

import java.security.InvalidParameterException;
import java.util.List;

/**
 * 网盘文件操作接口
 */
public interface FileExplorer {

    FileInfo getRootPath();

    void cd(String args)
            throws IllegalDirectoryPathException, PathNotFoundException, AccessViolationException;

    /**
     * The flag is a boxed Boolean, so null can be passed; its meaning is left to implementations.
     */
    String pwd(Boolean absolute);

    String getCurrentDir();

    /**
     * Varargs, so it may be called with no arguments at all; InvalidParameterException is
     * unchecked, so callers need not catch it.
     */
    List<FileInfo> ls(String... args) throws InvalidParameterException, AccessViolationException;

    boolean mkdir(String dirPath) throws DirectoryAlreadyExistsException, AccessViolationException;

    boolean touch(String filePath) throws FileAlreadyExistsException, AccessViolationException;

    /**
     * The second argument names a destination directory rather than a new file path, hence the
     * directory exceptions.
     */
    boolean cp(String srcPath, String destDirPath)
            throws AccessViolationException, IllegalDirectoryPathException, PathNotFoundException, NoSuchFileException, DirectoryAlreadyExistsException;

    boolean mv(String srcPath, String destDirPath)
            throws IllegalDirectoryPathException, AccessViolationException, PathNotFoundException, NoSuchFileException, DirectoryAlreadyExistsException;

    boolean renameFileOrDir(String oldName, String newName) throws AccessViolationException, PathNotFoundException, IllegalDirectoryPathException, NoSuchFileException;

    /**
     * Only an access failure is declared here, unlike the move and copy commands.
     */
    boolean rm(String path) throws AccessViolationException;

    boolean isRoot();
}
