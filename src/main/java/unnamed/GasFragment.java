/*
 * Reuses the DTH recharge screen for gas bills with its own service type and number hint.
 */
package unnamed;

/**
 * Gas bill tab: the DTH screen for the "Gas" operators, paid against the consumer number.
 */
public class GasFragment extends DthFragment {
    public GasFragment() {
        serviceType = "Gas";
        numberHint = "Consumer number";
    }
}
