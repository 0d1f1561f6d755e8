/*
 * Wraps the shared GenericStatusRequest in a listener that renames one status code before passing
 * the reply on, so the same sender serves a screen that waits for a different opcode.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * The SP-DMR beneficiary delete request. It is sent and read as GenericStatusRequest does; the
 * server's status code "23" (with the OTCReferenceCode of the one-time code that confirms the
 * delete) is reported as opcode "DEL", the one BeneficiaryAdapter listens for.
 */
public class BeneficiaryRequester {

    private static BeneficiaryRequester instance;
    private final Context context;

    private BeneficiaryRequester(Context context) {
        this.context = context;
    }

    /**
     * The Context passed on the first call is the one kept; later calls return the same instance
     * and ignore their Context.
     */
    public static BeneficiaryRequester getInstance(Context context) {
        if (instance == null) {
            instance = new BeneficiaryRequester(context);
        }
        return instance;
    }

    public void send(final OpcodeListener callback, String url, Map<String, String> params) {
        GenericStatusRequest.getInstance(context).send(new OpcodeListener() {
            @Override
            public void onOpcodeUpdate(String code, String message) {
                // Only "23" is renamed; every other code, errors included, reaches the caller
                // unchanged with its message.
                callback.onOpcodeUpdate(code.equals("23") ? "DEL" : code, message);
            }
        }, url, params);
    }
}
