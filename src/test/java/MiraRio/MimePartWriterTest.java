/*
 * MimePartWriter decodes a part's body according to its headers and saves it in a folder. The file
 * name comes from Content-Disposition, or from the time plus an extension for the content type
 * when the disposition has none. The writer calls the AttachmentListener once when it is
 * constructed. Bodies are decoded in 64 KiB chunks, and the tests place chunk edges inside an
 * encoded group to check that decoding carries across them.
 */
package MiraRio;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MimePartWriterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each listener call is recorded as "name missing changed duplicate" for the assertions.
     */
    private final List<String> started = new ArrayList<String>();
    private final AttachmentListener listener = (name, type, missing, changed, duplicate) ->
        started.add(name + " " + missing + " " + changed + " " + duplicate);

    @Test
    public void base64PartsAreSavedUnderTheDispositionName() throws Exception {
        File dir = tmp.newFolder();
        byte[] body = new byte[100000];
        new Random(5).nextBytes(body);
        // 72-character lines: the 64 KiB chunks then split a base64 group
        byte[] encoded = Base64.getMimeEncoder(72, "\r\n".getBytes()).encode(body);
        // The filename parameter is folded onto a second header line. The Windows path is cut to
        // its last element and the '<' and '>' are dropped, so the file is saved as order.x12.
        String headers = "Content-Type: application/edi-x12\r\nContent-Transfer-Encoding: BASE64\r\n"
            + "Content-Disposition: attachment;\r\n\tfilename=\"C:\\in\\ord<er>.x12\"";
        // Saving the same part twice gives the second copy "-duplicate-1" before the extension,
        // and the listener's duplicate flag turns true.
        for (int i = 0; i < 2; i++) {
            MimePartWriter writer = new MimePartWriter(dir.getPath(), headers, false, null, null, listener, null, 0);
            writer.write(encoded);
            writer.close();
        }
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "order.x12").toPath()));
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "order-duplicate-1.x12").toPath()));
        assertEquals(Arrays.asList("order.x12 false true false", "order.x12 false true true"), started);

        // A listener that throws at construction stops the part before any file is made, so the
        // folder still holds two files.
        AttachmentListener refusing = (name, type, missing, changed, duplicate) -> {
            throw new ApiException(1, "refused");
        };
        try {
            new MimePartWriter(dir.getPath(), headers, false, null, null, refusing, null, 0);
            fail();
        } catch (ApiException ex) {
            assertEquals(2, dir.list().length);
        }
    }

    @Test
    public void quotedPrintablePartWithoutNameGetsTimeNameAndTypeExtension() throws Exception {
        File dir = tmp.newFolder();
        String headers = "Content-Type: application/xml; charset=utf-8\r\nContent-Transfer-Encoding: quoted-printable";
        // With no filename, the name is a timestamp plus .xml from the content type, and the
        // listener receives an empty name.
        MimePartWriter writer = new MimePartWriter(dir.getPath(), headers, true, null, null, listener, null, 2);
        char[] fill = new char[65535];
        Arrays.fill(fill, 'a');
        // the first 64 KiB chunk ends inside "=C3"
        writer.write((new String(fill) + "=C3=A9 <b x=3D\"1\">long =\r\nline</b>\r\n").getBytes());
        writer.close();
        String[] names = dir.list();
        assertEquals(1, names.length);
        assertTrue(names[0], names[0].matches("\\d{4}(-\\d\\d){5}-\\d{3}\\.xml"));
        // =C3=A9 decodes to é across the chunk edge, =3D becomes '=', and the soft break "=\r\n"
        // is removed.
        assertEquals(new String(fill) + "\u00e9 <b x=\"1\">long line</b>\r\n",
            new String(Files.readAllBytes(new File(dir, names[0]).toPath()), StandardCharsets.UTF_8));
        assertEquals(Arrays.asList(" true false false"), started);
    }

    @Test
    public void closeReportsAFailedLastWrite() throws Exception {
        OutputStream tee = new OutputStream() {
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }
        };
        // The write does not throw; the tee's failure surfaces at close as an IOException with the
        // tee's message.
        MimePartWriter writer = new MimePartWriter("", "Content-Type: text/plain", false, tee, null, null, null, 0);
        writer.write("abc".getBytes());
        try {
            writer.close();
            fail();
        } catch (IOException ex) {
            assertEquals("disk full", ex.getMessage());
        }
    }
}
