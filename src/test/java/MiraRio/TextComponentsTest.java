/*
 * Checks that PatternFilter turns each character outside a regex's character class into an
 * underscore and cuts to its upper length bound, and that hash algorithm names and an OID
 * normalize to one spelling or raise ApiException 1099.
 */
package MiraRio;

import static org.junit.Assert.*;

import org.junit.Test;

public class TextComponentsTest {
    @Test
    public void patternFilterKeepsTheCharacterClassAndLength() throws Exception {
        PatternFilter filter = new PatternFilter("[a-z0-9_]{1,8}");
        // M, F, the space and the dot become _, and the {1,8} bound cuts off "txt".
        assertEquals("_y__ile_", filter.filter("My File.txt"));
        assertEquals("report", new PatternFilter("[a-z]").filter("report"));
        assertEquals("a_b_c", new PatternFilter("[^ .]{0,10}").filter("a b.c"));
    }

    @Test
    public void hashAlgorithmNamesAreNormalized() {
        assertEquals("sha-256", TextUtils.normalizeHashAlgorithm("2.16.840.1.101.3.4.2.1"));
        assertEquals("sha1", TextUtils.normalizeHashAlgorithm("SHA-1"));
        try {
            TextUtils.normalizeHashAlgorithm("crc32");
            fail();
        } catch (ApiException ex) {
            assertEquals(1099, ex.getCode());
        }
    }
}
