/*
 * Receives a recharge request's response word, its error text and the resulting Invoice, which may
 * be null.
 */
package unnamed;

public interface RechargeResponseListener {
    void onRechargeResponse(String response, String error, Invoice recharge);
}
