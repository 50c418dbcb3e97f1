/*
 * Tests RsbItem, which holds one or more values per attribute name. A "name#n" suffix sets the
 * n-th value counting from 1, and a bare "name#" appends a value. getValue with index -1 fails
 * with code rsb:item when a name has several values. The tests also check that meta names and
 * malformed indexes are refused, that the case-sensitivity mode decides which spellings are found,
 * and that namespace prefixes resolve lookups and filter collectMatches.
 */
package MiraRio;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Vector;
import org.junit.Test;

public class RsbItemTest {
    @Test
    public void indexedNamesSetAndAppendValues() throws Exception {
        RsbItem item = new RsbItem(false);
        // Setting "mail#2" on an empty item pads the first place with "". The suffix counts from 1
        // but getValue counts from 0, so "#2" is read back at index 1.
        item.setValue("mail#2", "b@x", false);
        assertEquals("", item.getValue("mail", 0));
        assertEquals("b@x", item.getValue("mail", 1));
        // A bare "#" appends after the two existing values, which makes three.
        item.setValue("mail#", "c@x", false);
        assertEquals(3, item.getValues("mail").size());
        assertEquals("c@x", item.getValue("mail", 2));
        try {
            item.getValue("mail", -1);
            fail("several values need an explicit index");
        } catch (DataSourceException ex) {
            assertEquals("rsb:item", ex.getCode());
        }
        // Setting "#1" to null removes that value instead of storing null, so "b@x" shifts down to
        // index 0.
        item.setValue("mail#1", null, false);
        assertEquals("b@x", item.getValue("mail", 0));
    }

    @Test
    public void metaAndInvalidNamesAreRefusedOnSet() throws Exception {
        RsbItem item = new RsbItem(false);
        try {
            // A name ending in "*" is a meta name, and setting one throws with a message that
            // names a meta attribute.
            item.setValue("mail*", "x", false);
            fail("a meta name cannot be set");
        } catch (DataSourceException ex) {
            assertTrue(ex.getMessage().contains("meta attribute"));
        }
        // With the last flag true, a non-numeric index makes setValue return false. The empty
        // attribute map at the end shows nothing was stored.
        assertFalse(item.setValue("mail#x", "x", true));
        try {
            // addValue takes only plain names, and an indexed one throws rsb:item.
            item.addValue("mail#2", "x");
            fail("an indexed name cannot be added to");
        } catch (DataSourceException ex) {
            assertEquals("rsb:item", ex.getCode());
        }
        assertTrue(item.getAttributes().isEmpty());
    }

    @Test
    public void caseSensitivityDecidesTheStoredName() throws Exception {
        RsbItem insensitive = new RsbItem(false);
        insensitive.setValue("UserId", "u1", false);
        assertEquals("u1", insensitive.getValue("USERID", -1));
        try {
            // The switch is refused once any attribute is stored, even though this item is already
            // case-insensitive.
            insensitive.setCaseSensitive(false);
            fail("an item with attributes cannot become case-insensitive");
        } catch (DataSourceException expected) {
        }
        RsbItem sensitive = new RsbItem(true);
        sensitive.setValue("UserId", "u1", false);
        assertNull(sensitive.getValue("userid", -1));
        // The copy keeps "UserId" from the sensitive item, and the merge adds the insensitive
        // item's stored name, so both spellings are found below.
        RsbItem copy = RsbItem.copy(sensitive, true);
        copy.mergeItem(insensitive);
        assertEquals("u1", copy.getValue("UserId", -1));
        assertEquals("u1", copy.getValue("userid", -1));
    }

    @Test
    public void namespacesResolveAndMatch() throws Exception {
        RsbItem item = new RsbItem(false);
        item.setValue("rss:title", "t", false);
        item.setValue("other:title", "o", false);
        item.setValue("name", "n", false);
        // With "rss" listed, the plain "title" resolves to "rss:title" and not "other:title".
        item.getNamespaces().add("rss");
        assertEquals("t", item.getValue("title", -1));

        HashMap all = new HashMap();
        // "*" matches every attribute, prefixed or not, which gives three.
        item.collectMatches(FeedUtils.parseAttributeName("*", false), all, false);
        assertEquals(3, all.size());
        HashMap rss = new HashMap();
        item.collectMatches(FeedUtils.parseAttributeName("rss:*", false), rss, false);
        assertEquals(1, rss.size());
        assertTrue(rss.containsKey("rss:title"));
        HashMap plain = new HashMap();
        // A plain name matches only itself, so "title" finds nothing even though "rss" is listed.
        item.collectMatches(FeedUtils.parseAttributeName("title", false), plain, false);
        assertTrue(plain.isEmpty());

        item.addValue("name", "m");
        HashMap indexed = new HashMap();
        // "name#" gives one entry per value, each keyed by its position from 1: "n" and "m" give
        // name#1 and name#2.
        item.collectMatches(FeedUtils.parseAttributeName("name#", false), indexed, false);
        assertEquals(2, indexed.size());
        assertTrue(indexed.containsKey("name#2"));
        Vector remove = new Vector();
        remove.add("name");
        // After removal, getValues returns null rather than an empty list.
        item.removeAttributes(remove);
        assertNull(item.getValues("name"));
    }
}
