/*
 * Callback that receives a SessionManager2, an Invoice, an id string and a mode string.
 */
package unnamed;

public interface RechargeCallback {
    void onRechargeResult(SessionManager2 notification, Invoice recharge,
                          String id, String mode);
}
