/*
 * Exercises several component classes through their behaviour: XmlNode path selection, namespace
 * prefix lookup, OFTP EERP and NERP records with CMS signing, and Box connection settings,
 * requests, error codes and upload fragments. It also covers progress events of an input source
 * and the interrupt handling of CoreUtils.waitFor. The helpers build child nodes, run path
 * queries, assert ApiException codes and pad fixed-width fields. The Box request test runs a local
 * HttpServer that echoes the request path back as the error code.
 */
package MiraRio;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSCompressedData;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.ZlibExpanderProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

public class ComponentClassesTest {
    /**
     * The index argument is the parent's child count taken before the append, so siblings get 0,
     * 1, 2 in insertion order.
     */
    private static XmlNode child(XmlNode parent, String name, String text) {
        XmlNode node = new XmlNode(parent, name, parent.getChildCount());
        node.setText(text);
        parent.appendChild(node);
        return node;
    }

    private static XmlNode select(XmlNode root, String path, boolean isJson) {
        return root.selectPath(new StringTokenizer(path, "/"), true, isJson);
    }

    /**
     * No throw fails the test. A wrong code fails with the exception's message as the assertion
     * text.
     */
    private static void expectCode(int code, Runnable action) {
        try {
            action.run();
            fail("expected error " + code);
        } catch (ApiException ex) {
            assertEquals(ex.getMessage(), code, ex.getCode());
        }
    }

    /**
     * Right-pads with spaces to the record's field width; for example, pad("UD", 8) gives UD
     * followed by six spaces.
     */
    private static String pad(String s, int width) {
        return String.format("%-" + width + "s", s);
    }

    @Test
    public void xmlNodePathsFindNamedAndIndexedNodes() throws Exception {
        XmlNode root = new XmlNode(null, "json", 0);
        child(root, "entry", "a");
        child(root, "entry", "b");
        child(root, "entry", "c");
        XmlNode code = child(root, "code", "x");
        assertEquals("x", select(root, "/json/code", true).getText());
        // The same node b is entry[1] in JSON mode and entry[2] otherwise, so JSON indexes start
        // at 0 and the others at 1.
        assertEquals("b", select(root, "/json/entry[1]", true).getText());
        assertEquals("b", select(root, "/json/entry[2]", false).getText());
        // With three entries, last() is 3 and last()-1 picks b. With a single code node, last()-1
        // finds nothing.
        assertEquals("b", select(root, "/json/entry[last()-1]", false).getText());
        assertEquals("c", root.selectNodes(new PathTokenizer("$.entry[2]")).getText());
        assertNull(select(root, "/json/entry[3]", true));
        assertNull(select(root, "/json/code[last()-1]", false));
        assertNull(root.selectNodes(new PathTokenizer("$.entry[3]")));
        // Changing the clone's text leaves the original's text alone.
        XmlNode copy = (XmlNode) code.clone();
        copy.setText("y");
        assertEquals("x", code.getText());
    }

    @Test
    public void namespacePrefixesResolveInnermostFirst() {
        XmlNamespaceStack scope = new XmlNamespaceStack();
        scope.addDeclaredNs("a", "urn:outer");
        scope.addDeclaredNs("b", "urn:b");
        // Prefix a is bound twice and the element-level binding urn:inner is found first. Prefix b
        // still resolves from the declared ones, and an unknown prefix c fails.
        scope.addElementNs("a", "urn:inner");
        TextBuffer ns = new TextBuffer();
        assertTrue(scope.matchesPrefix("a", ns));
        assertEquals("urn:inner", ns.get());
        assertTrue(scope.matchesPrefix("b", ns));
        assertEquals("urn:b", ns.get());
        assertFalse(scope.matchesPrefix("c", ns));
    }

    @Test
    public void oftpEerpAndSignedNerpHaveTheirFieldLayout() throws Exception {
        // The time 1304050001 is 13:04:05 followed by four fraction digits, 0001.
        VirtualFile file = new VirtualFile("INVOICE", "20240102", "1304050001", "UD", "ODETTEDEST", "ODETTEORIG",
                new byte[] {1, 2, 3});
        VirtualFileRecord eerp = new VirtualFileRecord();
        eerp.loadFrom(file);
        RecordBuffer buf = new RecordBuffer(false);
        eerp.writeEntry(buf, 2, null, null, false);
        // The EERP layout is E, the 26-wide name, three spaces, the date and time, then user data
        // (8), destination (25) and originator (25).
        assertEquals("E" + pad("INVOICE", 26) + "   202401021304050001" + pad("UD", 8) + pad("ODETTEDEST", 25)
                + pad("ODETTEORIG", 25), new String(buf.toByteArray(), StandardCharsets.ISO_8859_1));
        VirtualFileRecord parsed = new VirtualFileRecord();
        parsed.parseEntry(buf.toByteArray(), 0, 2);
        assertEquals("ODETTEORIG", parsed.getOriginator());
        assertEquals("2024-01-02 13:04:05.0001", parsed.formatDateTime("yyyy-MM-dd HH:mm:ss.SSSS"));

        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=oftp");
        // A self-signed EC certificate with fresh keys is built for the signing steps, and CN=oftp
        // is both subject and issuer.
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.ONE, new Date(0), new Date(4102444800000L), name, keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withECDSA").build(keys.getPrivate())));
        VirtualFileRecord nerp = new VirtualFileRecord();
        nerp.loadFrom(file);
        nerp.setReasonCode(3);
        nerp.setReasonText("bad");
        RecordBuffer notice = new RecordBuffer(false);
        nerp.writeNotice(notice, 3, new PayloadProcessor(keys.getPrivate(), cert), null, false);
        byte[] record = notice.toByteArray();
        // The first 134 bytes are text fields, ending with reason code 3 written as 03, then 003
        // and the three-letter text bad.
        assertEquals("N" + pad("INVOICE", 26) + "      202401021304050001" + pad("ODETTEDEST", 25)
                + pad("ODETTEORIG", 25) + pad("ODETTEORIG", 25) + "03003bad",
                new String(record, 0, 134, StandardCharsets.ISO_8859_1));
        // After the text come 0 and 3, then the three primary-data bytes.
        assertArrayEquals(new byte[] {0, 3, 1, 2, 3}, Arrays.copyOfRange(record, 134, 139));
        parsed.parseNotice(record, 0, 3);
        assertEquals("bad", parsed.getReasonText());
        assertEquals(3, parsed.getReasonCode());
        // The signature that the parser reads as secondary data is verified over toHeaderBytes(3)
        // of the sending record, so writer and parser must agree on those bytes.
        CMSSignedData signature = new CMSSignedData(new CMSProcessableByteArray(nerp.toHeaderBytes(3)),
                parsed.getSecondaryData());
        assertTrue(signature.getSignerInfos().iterator().next().verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));

        RecordBuffer firstEdition = new RecordBuffer(true); // 9 reserved bytes, 6-byte date and time
        nerp.writeNotice(firstEdition, 1, null, null, false);
        parsed.parseNotice(firstEdition.toByteArray(), 0, 1);
        assertEquals("ODETTEDEST bad", parsed.getDestination() + " " + parsed.getReasonText());
        // A 256-byte hash, written with the last writeEntry flag true, round-trips at full length
        // through a version 3 entry.
        eerp.loadFrom(new VirtualFile("BIG", "20240102", "1304050001", "", "D", "O", new byte[256]));
        RecordBuffer entry = new RecordBuffer(false);
        eerp.writeEntry(entry, 3, null, null, true);
        parsed.parseEntry(entry.toByteArray(), 0, 3);
        assertEquals(256, parsed.getPrimaryData().length);

        MessageEncoder encoder = new MessageEncoder(null, null);
        encoder.setProcessor(new PayloadProcessor(keys.getPrivate(), cert));
        encoder.setInput(record);
        encoder.setCompress(true);
        // Compression happens inside the signature: the signed content, once zlib-expanded, equals
        // the NERP record byte for byte.
        encoder.encode();
        CMSSignedData signed = new CMSSignedData(encoder.getOutput());
        assertTrue(signed.getSignerInfos().iterator().next().verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
        assertArrayEquals(record, new CMSCompressedData((byte[]) signed.getSignedContent().getContent())
                .getContent(new ZlibExpanderProvider()));
    }

    @Test
    public void boxSettingsAreCheckedWithTheirErrorCodes() {
        BoxConnection box = new BoxConnection(null, null);
        // An unset MaxResults reads as -1, and names match regardless of case, since maxresults
        // reads back 1000.
        assertEquals("-1", box.config("MaxResults"));
        box.config("MaxResults=1000");
        assertEquals("1000", box.config("maxresults"));
        for (String bad : new String[] {"MaxResults=0", "MaxSearchResults=201", "CreateLinkAccess=3",
                "ThumbnailFormat=2", "ThumbnailSize=7"}) {
            // Each out-of-range value, such as MaxResults=0 or MaxSearchResults=201, is refused
            // with code 202.
            expectCode(202, () -> box.config(bad));
        }
        // An indexed name gives code 605 instead.
        expectCode(605, () -> box.config("ResourcePurgeTime[0]"));
    }

    @Test
    public void boxRequestsCarryTokenAndQueryAndErrorRepliesBecomeCodes() throws Exception {
        // Port 0 lets the system pick a free port. The handler records the raw query and the
        // Authorization header, then replies 400 with the path, minus its slash, as the code.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> seen = new ArrayList<String>();
        server.createContext("/", exchange -> {
            seen.add(exchange.getRequestURI().getRawQuery() + " " + exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] reply = ("{\"code\":\"" + exchange.getRequestURI().getPath().substring(1) + "\",\"message\":\"no\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(400, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            BoxConnection box = new BoxConnection(null, null);
            box.config("OAuthAccessToken=tok");
            // The space in fields=a b goes out as +, the OAuthAccessToken setting becomes a Bearer
            // header, and unauthorized maps to code 603.
            expectCode(603, () -> box.sendRequest(base + "unauthorized?fields=a b&x=", 0, new byte[0], -1, true));
            assertEquals("fields=a+b&x= Bearer tok", seen.get(0));
            // An explicit authorization replaces the bearer token. The query-less request records
            // null, and trashed maps to 702.
            box.setAuthorization("Basic u");
            expectCode(702, () -> box.sendRequest(base + "trashed", 0, new byte[0], -1, true));
            assertEquals("null Basic u", seen.get(1));
            try {
                box.sendRequest(base + "not_found", 0, new byte[0], -1, true);
                fail();
            } catch (ApiException ex) {
                // An unmapped code such as not_found gives 600, with the server's code and message
                // in the text.
                assertEquals(600, ex.getCode());
                assertEquals("Server Error [not_found]: no", ex.getMessage());
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void boxUploadFragmentSendsItsRangeAndSha1Digest() {
        List<String> sent = new ArrayList<String>();
        // Overriding the header and send hooks captures what each fragment would send, without any
        // network.
        BoxConnection box = new BoxConnection(null, null) {
            @Override
            public void setOtherHeaders(String headers) {
                sent.add(headers);
            }

            @Override
            protected void sendRequest(String url, int method, byte[] body, int length, boolean checkStatus) {
                sent.add(method + " " + new String(body, 0, length, StandardCharsets.UTF_8));
            }
        };
        ByteData part = new ByteData();
        part.writeBytes("hello".getBytes(StandardCharsets.UTF_8));
        // Two 5-byte fragments of a 12-byte file cover bytes 0-4 and then 5-9, so the offset
        // advances by each fragment's length.
        box.uploadFragment(part, 12);
        box.uploadFragment(part, 12);
        // Both fragments carry the same bytes, so both get the same digest header; each send is
        // recorded as method value 5 and the five body bytes.
        String digest = "Digest: sha=qvTGHdzF6KLavt4PO0gs2a6pQ00=\r\n";
        assertEquals(Arrays.asList("Content-Range: bytes 0-4/12\r\n" + digest, "5 hello",
                "Content-Range: bytes 5-9/12\r\n" + digest, "5 hello"), sent);
    }

    @Test
    public void progressingInputHandsWrittenDataToTheProgressEvent() {
        List<String> got = new ArrayList<String>();
        ProgressListener listener = new ProgressListener() {
            public void onStart(int eventType) {
            }

            public void onProgress(int eventType, String text, byte[] data) {
                got.add(new String(data, StandardCharsets.UTF_8));
            }
        };
        ProgressingInputSource input = new ProgressingInputSource(null, listener);
        byte[] data = "xxabc".getBytes(StandardCharsets.UTF_8);
        // Without WriteToProgressEvent no progress event fires. Once it is set, offset 2 with
        // length 3 arrives as abc.
        input.writeBuffer(data, 2, 3);
        assertTrue(got.isEmpty());
        input.config("WriteToProgressEvent=true");
        assertEquals("true", input.config("writetoprogressevent"));
        input.writeBuffer(data, 2, 3);
        assertEquals(Arrays.asList("abc"), got);
    }

    @Test
    public void coreUtilsWaitKeepsTheInterrupt() {
        Object lock = new Object();
        // The thread is interrupted before the wait. waitFor must return and leave the flag set,
        // which Thread.interrupted then reads and clears.
        Thread.currentThread().interrupt();
        synchronized (lock) {
            CoreUtils.waitFor(lock, 5000);
        }
        assertTrue(Thread.interrupted());
    }
}
