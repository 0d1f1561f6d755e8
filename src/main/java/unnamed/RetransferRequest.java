/*
 * Lazily created singleton that forwards each call to TransactionRequest and renames one result
 * code on the way back.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * The SP-DMR re-transfer (reInitialize) call. It is sent and read as TransactionRequest does; the
 * successful reply ("TRANS", with the new transaction's id) is reported as opcode "RETRANS", the one
 * SPReTransferActivity listens for.
 */
public class RetransferRequest {

    private static RetransferRequest instance;
    private final Context context;

    private RetransferRequest(Context context) {
        this.context = context;
    }

    public static RetransferRequest getInstance(Context context) {
        // The first caller's context is kept in the static field for the life of the process;
        // later getInstance calls ignore their context argument.
        if (instance == null) {
            instance = new RetransferRequest(context);
        }
        return instance;
    }

    public void send(final OpcodeListener callback, String url, Map<String, String> params) {
        TransactionRequest.getInstance(context).send(new OpcodeListener() {
            @Override
            public void onOpcodeUpdate(String code, String message) {
                // Only "TRANS" is renamed: it reaches the caller as "RETRANS". Any other code,
                // such as an error code, passes through unchanged, and the message is passed
                // through as is.
                callback.onOpcodeUpdate(code.equals("TRANS") ? "RETRANS" : code, message);
            }
        }, url, params);
    }
}
