/*
 * Tests the static FtpFileListing helpers against a temporary folder: directory listings in the
 * NLST, MLSD, LIST and MLST formats, formatting of entries a caller supplies, mapping virtual
 * paths onto a root directory, unique names for STOU, and setting modification times. Results come
 * back through one-element arrays that serve as out-parameters for the listing text, status code,
 * message and error text.
 */
package MiraRio;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.Vector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FtpFileListingTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Supplies the owner and permission strings that LIST prints; the empty group leaves only
     * padding between owner and size.
     */
    static final FtpListingInfo INFO = new FtpListingInfo() {
        public String getOwner() { return "ftp"; }
        public String getGroup() { return ""; }
        public String getFilePermissions() { return "-rw-r--r--"; }
        public String getDirectoryPermissions() { return "drwxr-xr-x"; }
    };

    /**
     * Returns the listing while the code stays 0, and otherwise "code message", so a refusal
     * compares as one string.
     */
    String list(File dir, String path, String command) {
        String[] out = {null}, msg = {null};
        int[] code = {0};
        FtpFileListing.listDirectory(dir.getPath(), path, command, "\n", out, INFO, -1, code, msg);
        return code[0] == 0 ? out[0] : code[0] + " " + msg[0];
    }

    @Test
    public void listsAFolderInEachFormat() throws Exception {
        File pub = tmp.newFolder("pub"), a = new File(pub, "a.txt"), sub = new File(pub, "sub");
        Files.write(a.toPath(), "abc".getBytes());
        assertTrue(sub.mkdir());
        String[] err = {null};
        // A fixed modification time makes the MLSD and LIST lines reproducible, and the subfolder
        // copies it.
        assertTrue(FtpFileListing.setModifiedTime(a.getPath(), "20200102030405", err));
        sub.setLastModified(a.lastModified());

        // NLST order is not assumed, so the names are sorted before comparing.
        String[] names = list(pub, "/pub", "NLST").split("\n");
        Arrays.sort(names);
        assertArrayEquals(new String[] {"a.txt", "sub"}, names);
        assertEquals("type=file;size=3;modify=20200102030405; a.txt\n", list(new File(pub, "*.txt"), "/pub/*.txt", "MLSD"));
        assertEquals("-rw-r--r-- 1 ftp" + " ".repeat(22) + "3 Jan 02  2020 a.txt\n", list(new File(pub, "[a]*"), "/pub/[a]*", "LIST"));
        assertEquals("250-Listing /pub/sub\n type=dir;modify=20200102030405; /pub/sub\n250 End", list(sub, "/pub/sub", "MLST"));
        assertEquals("303 The \"" + a + "\" is a file, not a directory.", list(a, "/pub/a.txt", "LIST"));

        // a caller's DirEntry list: facts name a link; an entry with a bad mode is logged and left out
        Vector<String> entries = new Vector<>(Arrays.asList("ln", "9", "20200102030405", "true", "777", "linkname=a.txt;owner=bob",
                "bad", "1", "20200102030405", "true", "rw", ""));
        // Entries are flat, six consecutive strings each. The proxy stores the second argument of
        // every LogSink call, so logged counts the messages: one for the entry with mode "rw".
        Vector<Object> logged = new Vector<>();
        LogSink log = (LogSink) java.lang.reflect.Proxy.newProxyInstance(LogSink.class.getClassLoader(), new Class<?>[] {LogSink.class},
                (p, m, args) -> logged.add(args[1]));
        // The linkname fact makes the entry type l and appends "-> a.txt", and the owner fact
        // replaces INFO's owner.
        assertEquals("lrwxrwxrwx 1 bob" + " ".repeat(22) + "9 Jan 02  2020 ln -> a.txt\n",
                FtpFileListing.formatListing("LIST", "/pub", "\n", INFO, entries, -1, log));
        assertEquals(1, logged.size());
    }

    @Test
    public void pathsOutsideTheVirtualRootAreRefused() {
        String root = tmp.getRoot().getPath();
        // The virtual prefix /pub maps onto the root folder, and a trailing slash on both maps to
        // the root itself. An empty string means refused: a path that climbs out with .., a
        // sibling that only shares the prefix text (/public), or an unrelated path.
        assertEquals(new File(root, "x/y").getAbsolutePath(), FtpFileListing.resolvePathUnderRoot(root, "/pub", "/pub/x/y"));
        assertEquals(new File(root).getAbsolutePath(), FtpFileListing.resolvePathUnderRoot(root, "/pub/", "/pub/"));
        assertEquals("", FtpFileListing.resolvePathUnderRoot(root, "/pub", "/pub/../etc"));
        assertEquals("", FtpFileListing.resolvePathUnderRoot(root, "/pub", "/public/x"));
        assertEquals("", FtpFileListing.resolvePathUnderRoot(root, "/pub", "/other"));
        assertTrue(FtpFileListing.isDirectoryInRoot(root, "", "/")); // an empty virtual root holds every path
        // STOU: the number goes before the file name's extension, never into a dotted folder name
        String[] ext = {null}, count = {null};
        // ext and count are out arrays, and the first free name gets 0 appended.
        assertEquals(new File(root, "d.x/data0"), FtpFileListing.uniqueFile(new File(root, "d.x/data").getPath(), ext, count));
        assertEquals(new File(root, "d.x/data0.txt"), FtpFileListing.uniqueFile(new File(root, "d.x/data.txt").getPath(), ext, count));
    }

    @Test
    public void modifiedTimeIsSetAsUtc() throws Exception {
        // London is on UTC in winter and one hour ahead in summer, so parsing as local time would
        // shift the second stamp by an hour. The expected millis are the UTC readings, and ".500"
        // adds 500 ms. The finally block restores the default zone for later tests.
        File f = tmp.newFile("f");
        String[] err = {null};
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        try {
            assertTrue(FtpFileListing.setModifiedTime(f.getPath(), "20200102030405", err));
            assertEquals(1577934245000L, f.lastModified());
            assertTrue(FtpFileListing.setModifiedTime(f.getPath(), "20200702030405.500", err));
            assertEquals(1593659045500L, f.lastModified());
        } finally {
            TimeZone.setDefault(zone);
        }
        // A month field of 13 is refused: the call returns false and the parser's message lands in
        // err.
        assertFalse(FtpFileListing.setModifiedTime(f.getPath(), "20201302030405", err));
        assertEquals("Unparseable date: \"20201302030405\"", err[0]);
    }
}
