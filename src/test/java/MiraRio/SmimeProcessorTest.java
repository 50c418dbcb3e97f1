/*
 * Checks SmimeProcessor's config strings, where "Name" reads a setting and "Name=value" sets it
 * and returns "". It also checks format validation and logging: reports at or below LogLevel go to
 * the log file and to the owner's sendResult, and writeBytes writes a slice of bytes next to the
 * log.
 */
package MiraRio;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SmimeProcessorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void settingsFormatAndLogFile() throws Exception {
        final StringBuilder results = new StringBuilder();
        ResultWriter owner = new ResultWriter() {
            // Only sendResult records anything; the other callbacks are left empty.
            public void sendStatus(int code, String message) {}
            public void sendRow(String table, String column, String type, String value) {}
            public void sendBinaryRow(String table, String column, String type, byte[] data) {}
            public void sendResult(int code, String message, String detail) {
                results.append(code).append(' ').append(message).append(';');
            }
        };
        SmimeProcessor smime = new SmimeProcessor(owner, null);
        assertEquals("1.2.840.113549.1.7.1", smime.config("ContentTypeOID"));
        assertEquals("true", smime.config("IncludeHeaders"));
        assertEquals("", smime.config("IncludeHeaders=false"));
        // Names are matched regardless of case, and a set returns "".
        assertEquals("false", smime.config("includeheaders"));
        // Spaces around "=" are trimmed, so the stored value is "2".
        smime.config("LogLevel = 2");
        assertEquals("2", smime.config("LogLevel"));

        // A format with surrounding spaces is accepted, while "XML" throws ApiException with code
        // 10220.
        smime.setFormat(" der ");
        try {
            smime.setFormat("XML");
            fail();
        } catch (ApiException ex) {
            assertEquals(10220, ex.getCode());
        }

        File dir = tmp.newFolder();
        smime.config("LogDirectory=" + dir.getPath());
        smime.config("LogFileName=run1");
        smime.reportStatus(2, "signed", "Info");
        smime.reportStatus(3, "verbose", "Debug");
        // Offset 1 and length 2 of "abc" give "bc", written to LogFileName plus ".out" in
        // LogDirectory.
        smime.writeBytes(".out", "abc".getBytes(), 1, 2);
        String log = new String(Files.readAllBytes(new File(dir, "run1.log").toPath()));
        // Each line is a bracketed prefix, then the level, the category and the message, ended by
        // CRLF. The level 3 report is dropped under LogLevel 2.
        assertTrue(log, log.startsWith("[") && log.endsWith("] [2] [Info] signed\r\n") && !log.contains("verbose"));
        assertEquals("bc", new String(Files.readAllBytes(new File(dir, "run1.out").toPath())));
        assertEquals("2 signed;", results.toString());
    }
}
