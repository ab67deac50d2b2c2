/*
 * Tests SambaFileExplorer's shell-like commands against the local SMB server from NetdiscServers.
 * explorerIn makes sure the server is up, removes and recreates a folder named after the test in
 * the share, and returns an explorer rooted there. onDisk maps a share path to its local file, so
 * results can be checked, or contents set up, without going through the explorer. The tests cover
 * ls options, cd and pwd staying inside the root, file operations and their exceptions, and how
 * the sorters order dot entries, folders and files.
 */
package com.ixvilio.netdiscsdk.webdav.filebrowser.impl.samba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixvilio.netdiscsdk.NetdiscServers;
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
import com.ixvilio.netdiscsdk.webdav.filebrowser.filter.AllFilter;
import com.ixvilio.netdiscsdk.webdav.filebrowser.sort.FileDateSorter;
import com.ixvilio.netdiscsdk.webdav.filebrowser.sort.FileNameSorter;
import com.ixvilio.netdiscsdk.webdav.filebrowser.sort.FileSizeSorter;
import com.ixvilio.netdiscsdk.webdav.filebrowser.sort.FileSuffixSorter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * SambaFileExplorer against Debian's smbd on 127.0.0.1 (SMB1), each test in its own folder of
 * the share, which is the explorer's root.
 */
@RunWith(RobolectricTestRunner.class)
public class SambaFileExplorerTest {

    static SambaPath sambaPath(String dir) {
        return new SambaPath("127.0.0.1", "/share/" + dir, NetdiscServers.SMB_USER, NetdiscServers.SMB_PASSWORD);
    }

    /** An explorer rooted at a new, empty folder of the share; returns it with the folder on disk. */
    static FileExplorer explorerIn(String dir) throws Exception {
        // Called for its side effect: it starts the server on first use and returns at once after
        // that.
        NetdiscServers.sambaShare();
        FileExplorer share = new SambaFileExplorer(sambaPath(""));
        // The result of rm is ignored. Leftovers from an earlier run are cleared before mkdir,
        // which must succeed.
        share.rm(dir);
        assertTrue(share.mkdir(dir));
        // A second explorer is rooted at the fresh folder, so the test's root is that folder and
        // not the whole share.
        return new SambaFileExplorer(sambaPath(dir + "/"));
    }

    static File onDisk(String path) throws Exception {
        return new File(NetdiscServers.sambaShare(), path);
    }

    /**
     * Names as FileInfo reports them, with a trailing "/" on folders.
     */
    private static List<String> names(List<FileInfo> list) {
        List<String> names = new ArrayList<>();
        for (FileInfo info : list) {
            names.add(info.getName());
        }
        return names;
    }

    /**
     * A sorted copy, for comparing listings whose order the server decides.
     */
    private static List<String> sortedNames(List<FileInfo> list) {
        List<String> names = names(list);
        Collections.sort(names);
        return names;
    }

    @Test
    public void lsListsHiddenFilesWithLAndDotEntriesWithA() throws Exception {
        FileExplorer explorer = explorerIn("ls");
        assertTrue(explorer.mkdir("sub"));
        assertTrue(explorer.touch("b.txt"));
        assertTrue(explorer.touch(".hidden"));

        // Plain ls hides dot files; "-l" adds them.
        assertEquals(Arrays.asList("b.txt", "sub/"), sortedNames(explorer.ls()));
        assertEquals(Arrays.asList(".hidden", "b.txt", "sub/"), sortedNames(explorer.ls("-l")));

        // "-a" puts DotFile and then DotDotFile first, followed by the entries, and "-al" combines
        // both effects. Only the first two entries are compared by position; the rest are sorted.
        List<FileInfo> all = explorer.ls("-a");
        assertEquals(new DotFile(), all.get(0));
        assertEquals(new DotDotFile(), all.get(1));
        assertEquals(Arrays.asList("b.txt", "sub/"), sortedNames(all.subList(2, all.size())));
        List<FileInfo> allHidden = explorer.ls("-al");
        assertEquals(Arrays.asList(".hidden", "b.txt", "sub/"), sortedNames(allHidden.subList(2, allHidden.size())));

        try {
            // An unknown option throws java.security's InvalidParameterException.
            explorer.ls("-x");
            fail("unknown option listed");
        } catch (InvalidParameterException expected) {
        }
    }

    @Test
    public void cdAndPwdStayInsideTheRoot() throws Exception {
        FileExplorer explorer = explorerIn("cd");
        explorer.mkdir("a/b");
        explorer.touch("f.txt");
        assertTrue(explorer.isRoot());

        explorer.cd("a");
        explorer.cd("./b");
        // pwd(true) gives the path relative to the root, pwd(false) and pwd(null) give the full
        // smb URL, and getCurrentDir gives only the last folder.
        assertEquals("/a/b/", explorer.pwd(true));
        assertEquals("smb://127.0.0.1/share/cd/a/b/", explorer.pwd(false));
        assertEquals("smb://127.0.0.1/share/cd/a/b/", explorer.pwd(null));
        assertEquals("b/", explorer.getCurrentDir());
        explorer.cd("..");
        assertEquals("/a/", explorer.pwd(true));
        explorer.cd("/a/b");
        assertEquals("/a/b/", explorer.pwd(true));
        // "~" returns to the root, and ".." at the root stays there instead of failing.
        explorer.cd("~");
        assertTrue(explorer.isRoot());
        explorer.cd("..");
        assertTrue(explorer.isRoot());

        // Each way out is refused: a relative climb to a sibling folder, an absolute path through
        // "..", and a URL naming the share above the root.
        for (String outside : new String[]{"../ls", "/../ls/", "smb://127.0.0.1/share/"}) {
            try {
                explorer.cd(outside);
                fail("left the root by " + outside);
            } catch (AccessViolationException expected) {
            }
        }
        try {
            // A missing folder and a file raise different exceptions, and neither moves the
            // current folder, which is still the root afterwards.
            explorer.cd("missing");
            fail("entered a missing folder");
        } catch (PathNotFoundException expected) {
        }
        try {
            explorer.cd("f.txt");
            fail("entered a file");
        } catch (IllegalDirectoryPathException expected) {
        }
        assertTrue(explorer.isRoot());
    }

    @Test
    public void mkdirTouchCpMvRenameRm() throws Exception {
        FileExplorer explorer = explorerIn("ops");
        assertTrue(explorer.mkdir("dir"));
        assertTrue(explorer.touch("a.txt"));
        // The content is written on disk directly, so the copy and move checks below can compare
        // bytes the explorer did not write.
        Files.write(onDisk("ops/a.txt").toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        try {
            explorer.mkdir("dir");
            fail("made an existing folder");
        } catch (DirectoryAlreadyExistsException expected) {
        }
        try {
            explorer.touch("a.txt");
            fail("made an existing file");
        } catch (FileAlreadyExistsException expected) {
        }

        assertTrue(explorer.cp("a.txt", "dir/"));
        assertEquals("abc", new String(Files.readAllBytes(onDisk("ops/dir/a.txt").toPath()), StandardCharsets.UTF_8));
        // Copying onto an existing target raises DirectoryAlreadyExistsException, even though the
        // target is a file.
        try {
            explorer.cp("a.txt", "dir/");
            fail("copied over an existing file");
        } catch (DirectoryAlreadyExistsException expected) {
        }
        try {
            explorer.cp("none.txt", "dir/");
            fail("copied a missing file");
        } catch (NoSuchFileException expected) {
        }

        assertTrue(explorer.renameFileOrDir("a.txt", "c.txt"));
        assertTrue(explorer.mkdir("dir2"));
        explorer.cd("dir");
        // From inside dir, "/c.txt" resolves from the root and "../dir2/" from the current folder.
        // The file leaves the root folder and arrives with its content intact.
        assertTrue(explorer.mv("/c.txt", "../dir2/"));
        assertFalse(onDisk("ops/c.txt").exists());
        assertEquals("abc", new String(Files.readAllBytes(onDisk("ops/dir2/c.txt").toPath()), StandardCharsets.UTF_8));

        // With dir as the current folder, "a.txt" is the copy made above. "/dir2" names a folder
        // at the root, and rm removes it together with the file inside.
        assertTrue(explorer.rm("a.txt"));
        assertFalse(onDisk("ops/dir/a.txt").exists());
        assertTrue(explorer.rm("/dir2"));
        assertFalse(onDisk("ops/dir2").exists());
        // The current folder, the home and the root are all refused as rm targets.
        for (String refused : new String[]{".", "~", "/"}) {
            try {
                explorer.rm(refused);
                fail("removed " + refused);
            } catch (AccessViolationException expected) {
            }
        }
        try {
            explorer.mkdir("../../escape");
            fail("made a folder outside the root");
        } catch (AccessViolationException expected) {
        }
        try {
            explorer.touch("/../escape.txt");
            fail("made a file outside the root");
        } catch (AccessViolationException expected) {
        }
        // The folder that the refused mkdir aimed at was not created in the share.
        assertFalse(onDisk("escape").exists());
    }

    @Test
    public void sortersPutDotsThenFoldersThenFilesByKey() throws Exception {
        FileExplorer explorer = explorerIn("sort");
        explorer.mkdir("d1");
        explorer.mkdir("d2");
        // The sizes and times are chosen so the keys disagree: size and time both give b, c, a;
        // name gives a, b, c; and suffix order mp3, mp4, txt gives b, a, c.
        String[] files = {"a.mp4", "b.mp3", "c.txt"};
        int[] sizes = {30, 10, 20};
        long[] times = {2000000000000L, 1000000000000L, 1500000000000L};
        for (int i = 0; i < files.length; i++) {
            File f = onDisk("sort/" + files[i]);
            Files.write(f.toPath(), new byte[sizes[i]]);
            // Times are epoch milliseconds set on the local file, and they reach the sorters only
            // through what the server reports in ls.
            f.setLastModified(times[i]);
        }
        List<FileInfo> list = explorer.ls("-a");
        List<FileInfo> filtered = new ArrayList<>();
        AllFilter filter = new AllFilter();
        for (FileInfo info : list) {
            if (filter.accept(info)) {
                filtered.add(info);
            }
        }
        // AllFilter accepted every entry, the dot entries included.
        assertEquals(list.size(), filtered.size());

        // For every sorter "." and ".." come first and folders come before files. Only the name
        // sorter fixes the order of d1 and d2, and descending names also reverse the folders; for
        // the other sorters, null marks the folder slots.
        assertOrder(filtered, new FileNameSorter(true), ".", "..", "d1/", "d2/", "a.mp4", "b.mp3", "c.txt");
        assertOrder(filtered, new FileNameSorter(false), ".", "..", "d2/", "d1/", "c.txt", "b.mp3", "a.mp4");
        assertOrder(filtered, new FileSizeSorter(true), ".", "..", null, null, "b.mp3", "c.txt", "a.mp4");
        assertOrder(filtered, new FileSizeSorter(false), ".", "..", null, null, "a.mp4", "c.txt", "b.mp3");
        assertOrder(filtered, new FileSuffixSorter(true), ".", "..", null, null, "b.mp3", "a.mp4", "c.txt");
        assertOrder(filtered, new FileDateSorter(true), ".", "..", null, null, "b.mp3", "c.txt", "a.mp4");
        assertOrder(filtered, new FileDateSorter(false), ".", "..", null, null, "a.mp4", "c.txt", "b.mp3");
    }

    /** null stands for either folder: their order is not the sorter's key. */
    private static void assertOrder(List<FileInfo> list, Comparator<FileInfo> sorter, String... expected) {
        List<FileInfo> sorted = new ArrayList<>(list);
        // Shuffling first means a pass cannot come from the input already being in the right
        // order.
        Collections.shuffle(sorted);
        Collections.sort(sorted, sorter);
        List<String> names = names(sorted);
        for (int i = 0; i < expected.length; i++) {
            // A null slot accepts either folder, checked only by its name starting with "d".
            if (expected[i] == null) {
                assertTrue(sorter + ": " + names, names.get(i).startsWith("d"));
            } else {
                assertEquals(sorter + ": " + names, expected[i], names.get(i));
            }
        }
    }
}
