/*
 * Keeps app-wide mutable state in static fields, each created empty when the class loads, so
 * readers get an object rather than null unless some code reassigns it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class SharedData {
    public static AccountLimitResponse primaryState = new AccountLimitResponse();
    public static TransferResponse secondaryState = new TransferResponse();
    public static List<Beneficiary> pendingItems = new ArrayList<Beneficiary>();
    public static List<TransactionRecord> pendingEntries = new ArrayList<TransactionRecord>();
    public static DmrSettings tertiaryState = new DmrSettings();
}
