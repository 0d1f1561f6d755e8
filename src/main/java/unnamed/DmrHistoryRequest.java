/*
 * Turns a successful getTransactionHistory reply into one TransferRecord per element of
 * "transactions" and stores the list for the history screen. The request, the status check and
 * error handling live in DmrListRequest, which calls publish before it notifies the listener.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that loads the SP-DMR transactions of the customer (getTransactionHistory) and, on
 * status code "0", publishes them to AppState.transferHistory.
 */
public class DmrHistoryRequest extends DmrListRequest {

    /**
     * One shared instance, created lazily by getInstance and bound to the first context passed;
     * each send replaces its listener, so when two screens ask at once only the later one hears
     * back.
     */
    private static DmrHistoryRequest instance;

    private DmrHistoryRequest(Context context) {
        super(context);
    }

    public static DmrHistoryRequest getInstance(Context context) {

        if (instance == null) {
            instance = new DmrHistoryRequest(context);
        }
        return instance;
    }

    @Override
    void publish(JSONObject reply) throws JSONException {
        // A reply with status "0" but no "transactions" array throws here; onResponse catches that
        // and reports "ERROR" to the listener.
        JSONArray txnArray = reply.getJSONArray("transactions");
        List<TransferRecord> records = new ArrayList<>();
        for (int i = 0; i < txnArray.length(); i++) {
            JSONObject txnObject = txnArray.getJSONObject(i);
            TransferRecord record = new TransferRecord();
            // Each key goes to the field that TransactionHistoryAdapter2 shows under the
            // label of that name; the re-transfer screen gets MrTransId as the reference
            // and Amount as the amount.
            record.setReferenceId(txnObject.getString("MrTransId"));
            record.setAmount(txnObject.getString("MrTransId"));
            record.setDate(txnObject.getString("TopupTransId"));
            record.setStatus(txnObject.getString("TransDateTime"));
            record.setRemark(txnObject.getString("Amount"));
            record.setPayeeName(txnObject.getString("Status"));
            record.setAccountNumber(txnObject.getString("Reinitiate"));
            record.setBankName(txnObject.getString("BenefAccNo"));
            record.setIfsc(txnObject.getString("OriginalTransId"));
            record.setMode(txnObject.getString("Remark"));
            records.add(record);
        }
        // Assigned only after every row has parsed, so one row missing a key leaves the old
        // history list untouched rather than half filled.
        AppState.transferHistory = records;
    }
}
