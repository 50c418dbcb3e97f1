package MiraRio;

import java.util.Collections;
import java.util.Map;

/**
 * The keyword tags that stand for an op (tag name -> op name), run by KeywordNode with the tag's attributes as
 * the op's input. The driver's scripts call every op through rsb:call or rsb:push, so none is defined.
 */
public class KeywordRegistry {
    public static Map<String, String> getFunctions() {
        return Collections.emptyMap();
    }
}
