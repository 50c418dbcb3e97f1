package MiraRio;

import java.util.Vector;

/** Reads MIME header lines ("Name: value"; folded lines joined) into name/value items. */
class HeaderParser {
    static void parse(Vector<ContentTypeHeader> target, String headers) {
        for (String line : headers.replaceAll("\r?\n[ \t]+", " ").split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                target.add(new ContentTypeHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim()));
            }
        }
    }
}
