/*
 * A final IOException subclass that carries only a message string.
 */
package unnamed;

import java.io.IOException;

public final class ResponseException extends IOException {

    public ResponseException(String s) {
        super(s);
    }
}
