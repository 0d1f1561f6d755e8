/*
 * Turns a successful getbanks reply into name and IFSC pairs for the beneficiary form. Sending,
 * the status check and error reporting all happen in DmrListRequest, which calls publish only on
 * status code "0".
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that loads the banks the SP-DMR add-beneficiary form offers (getbanks) and, on status
 * code "0", publishes them to AppState.dmrBanks: key = bank name, value = the bank's IFSC.
 */
public class DmrBankListRequest extends DmrListRequest {

    /**
     * Made on the first getInstance call and kept in a static field, so the context given then is
     * the one every later call uses; later contexts are ignored.
     */
    private static DmrBankListRequest instance;

    private DmrBankListRequest(Context context) {
        super(context);
    }

    public static DmrBankListRequest getInstance(Context context) {

        if (instance == null) {
            instance = new DmrBankListRequest(context);
        }
        return instance;
    }

    @Override
    void publish(JSONObject reply) throws JSONException {
        JSONArray bankArray = reply.getJSONArray("banks");
        List<NameValue> banks = new ArrayList<>();
        for (int i = 0; i < bankArray.length(); i++) {
            JSONObject bankObject = bankArray.getJSONObject(i);
            NameValue bank = new NameValue();
            bank.setKey(bankObject.getString("bankname"));
            bank.setValue(bankObject.getString("ifsc"));
            banks.add(bank);
        }
        // The list is built locally and assigned only at the end, so a missing "bankname" or
        // "ifsc" key throws out of the loop and leaves the previous AppState.dmrBanks in place.
        AppState.dmrBanks = banks;
    }
}
