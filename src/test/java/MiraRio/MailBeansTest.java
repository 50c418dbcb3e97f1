/*
 * Checks small mail and message beans: charset and file name parsing in MimePart, the fallback
 * name in MailAttachment, value equality and deep cloning in PrefixSuffixKey, the text forms of
 * ErrorInfo and RemotingException, and the empty state of TextPair.
 */
package MiraRio;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Test;

public class MailBeansTest {
    @Test
    public void mimePartAndAttachmentNames() {
        MimePart part = new MimePart();
        // The charset is found despite a quoted ';' in an earlier parameter and a capitalised
        // parameter name, and its quotes are stripped. A type without charset gives null.
        part.setContentType("text/plain; format=\"a;b\"; Charset=\"ISO-8859-1\"");
        assertEquals("ISO-8859-1", part.getCharset());
        part.setContentType("application/octet-stream");
        assertNull(part.getCharset());
        // The file name is the last path element, and setFileName strips surrounding quotes.
        part.setFilePath(new File("in", "data.edi").getPath());
        assertEquals("data.edi", part.getFileName());
        part.setFileName("\"quoted.x12\"");
        assertEquals("quoted.x12", part.getFileName());

        String path = new File("out", "report.pdf").getPath();
        // An empty display name falls back to the file name of the path.
        assertEquals("report.pdf", new MailAttachment(path, "", new ByteArrayInputStream(new byte[1]), "c1").getDisplayName());
        assertEquals("shown.pdf", new MailAttachment(path, "shown.pdf", null, "").getDisplayName());
    }

    @Test
    public void prefixSuffixKeyComparesByValueAndClonesDeep() throws Exception {
        // The clone is independent, so changing it leaves the original intact. Equality and
        // hashCode follow prefix, suffix and version.
        PrefixSuffixKey a = new PrefixSuffixKey();
        a.setPrefix("ISA");
        a.setSuffix("IEA");
        PrefixSuffixKey b = (PrefixSuffixKey) a.clone();
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        b.setPrefix("UNB");
        assertEquals("ISA", a.getPrefix());
        assertNotEquals(a, b);
        b.setPrefix("ISA");
        b.setVersion(3);
        assertNotEquals(a, b);
    }

    @Test
    public void errorTexts() {
        // Severity 1 prints "failure" and 0 prints "warning". toString shows ShortDescription when
        // it is set and Description otherwise. RemotingException puts its code in brackets.
        ErrorInfo error = new ErrorInfo("EBMS:0004", 1, "ebMS", "Other");
        assertEquals("errorCode: EBMS:0004, severity: failure, ShortDescription: Other", error.toString());
        error.setShortDescription("");
        error.setDescription("Unknown error");
        error.setSeverity(0);
        assertEquals("errorCode: EBMS:0004, severity: warning, Description: Unknown error", error.toString());
        assertEquals("[42] timed out", new RemotingException(42, "timed out").toString());

        // A pair is empty until either part is set, and clear makes it empty again.
        TextPair pair = new TextPair();
        assertTrue(pair.isEmpty());
        pair.setSecond("x");
        assertFalse(pair.isEmpty());
        pair.clear();
        assertTrue(pair.isEmpty());
    }
}
