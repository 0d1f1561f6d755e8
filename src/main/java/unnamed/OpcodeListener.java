/*
 * Receives the result of an operator lookup as a response word and an error string.
 */
package unnamed;

public interface OpcodeListener {
    void onOpcodeUpdate(String response, String error);
}
