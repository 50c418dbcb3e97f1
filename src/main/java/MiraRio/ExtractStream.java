package MiraRio;

import java.io.Closeable;

/**
 * The stream an archive is extracted from.
 */
public interface ExtractStream extends Closeable {
}
