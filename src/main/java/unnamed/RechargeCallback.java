package unnamed;

/**
 * Callback that delivers a recharge result together with its id and mode.
 */
public interface RechargeCallback {
    void onRechargeResult(SessionManager notification, RechargeResponse recharge,
                          String id, String mode);
}
