/*
 * Callback that receives a response string, an error string and a mode string.
 */
package unnamed;

public interface ResultCallback {
    void onResult(String response, String error, String mode);
}
