package MiraRio;

import java.util.Vector;

/** Looks up the fields HeaderParser read. */
class HeaderFields {
    /** The value of the first field of that name (any case), "" when there is none. */
    static String getValue(Vector<ContentTypeHeader> fields, String name) {
        // The lookup rules are those of ContentTypeHeader.getParam.
        return ContentTypeHeader.getParam(fields, name);
    }
}
