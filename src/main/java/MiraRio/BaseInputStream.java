package MiraRio;

import java.io.InputStream;

/**
 * Base of the component input streams.
 */
abstract class BaseInputStream extends InputStream {
}
