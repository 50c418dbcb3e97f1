package MiraRio;

import java.util.ArrayList;

/**
 * A list of strings.
 */
public class StringList extends ArrayList<String> {
    public void removeAt(int index) {
        remove(index);
    }
}
