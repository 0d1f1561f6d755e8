/*
 * Keeps one process-wide TransferParams that callers read and change in place.
 */
package unnamed;

public class TransferParamsHolder {
    public static TransferParams params = new TransferParams();
}
