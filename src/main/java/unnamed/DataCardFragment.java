/*
 * Reuses the DTH recharge screen with its own service type and number hint.
 */
package unnamed;

/**
 * Data card recharge tab: the DTH screen for the "DataCard" operators.
 */
public class DataCardFragment extends DthFragment {
    public DataCardFragment() {
        serviceType = "DataCard";
        numberHint = "Data card number";
    }
}
