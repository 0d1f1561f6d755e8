package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide static holder: the request and loader classes store what they parsed here, right
 * before they report their opcode, and the screens and adapters read it back from the same field.
 * Each list has exactly one name; a loader replaces the whole list, it never appends. Lists that a
 * reader may touch before any load start empty; the RBL and remitter data live in SharedData.
 */
public class AppState {

    /** Operators with their extra-field settings, from OperatorListListener (also kept in the session store). */
    public static List<FormField> operatorList = new ArrayList<>();
    /** Options of each operator's first extra field, tagged with the operator code (OperatorListListener). */
    public static List<PersonName> fieldOneOptionList = new ArrayList<>();
    /** Options of each operator's second extra field, tagged with the operator code (OperatorListListener). */
    public static List<PersonName> fieldTwoOptionList = new ArrayList<>();

    /** Operator name aliases, key to display name (OperatorLookup.lookupAlias). No class of the app fills it. */
    public static List<NameValue> aliases = new ArrayList<>();
    /** Mobile-number overrides per operator (OperatorLookup.lookupOverride). No class of the app fills it. */
    public static List<OperatorOverride> overrides = new ArrayList<>();
    /** Titles, key to display name (OperatorLookup.lookupTitle). No class of the app fills it. */
    public static List<NameValue> titles = new ArrayList<>();
    /** Operator code to category (OperatorLookup.lookupCategory). No class of the app fills it. */
    public static List<NameValue> categories = new ArrayList<>();
    /** Recharge type to commission value (OperatorLookup.lookupCommissionValue). No class of the app fills it. */
    public static List<NameValue> commissions = new ArrayList<>();

    /** Bill of the last bill request; BillListRequest sets it to null before each request. */
    public static List<EventRecord> billList = null;
    /** Provider types with their commission tree (CommissionListRequest); null while a request runs. */
    public static List<CategoryInfo> commissionTypes = null;

    /** Menu rows of whichever menu fragment was built last. */
    public static List<MenuItem> menuItems = new ArrayList<>();
    /** Notices of the login reply (LoginHandler). */
    public static List<Notice> notices = new ArrayList<>();
    /** The user's notifications (NotificationLoader, "ND"). */
    public static List<NotificationItem> notifications = new ArrayList<>();
    /** Role choices offered by CreateUserActivity, built from the stored site settings. */
    public static List<UserType> roleTypes = new ArrayList<>();
    /** Packages a new user can get (PackageListLoader, "PK"). */
    public static List<PackageItem> packageList = new ArrayList<>();
    /** Payment modes, id as opcode and mode as name (PaymentModesLoader, "MODE"). */
    public static List<OperatorItem> paymentModes = new ArrayList<>();
    /** Bank accounts of the platform (BankListRequest, "BANK"). */
    public static List<OperatorItem> banks = new ArrayList<>();
    /** Banks offered by the RBL beneficiary form. No class of the app fills it. */
    public static List<BankItem> bankList = new ArrayList<>();
    /**
     * Payment requests of the last load: the user's own (PaymentRequestLoader) or the downline's
     * (PaymentRequestsLoader); both report "REQ".
     */
    public static List<PaymentRequest> paymentRequests = new ArrayList<>();

    /** Account statement rows, first page and later pages (AccountStatementLoader, "PAYMENT"). */
    public static List<AccountStatement> accountStatements = new ArrayList<>();
    /** Recharge history rows, first page and later pages (HistoryListRequest, "HISTORY"). */
    public static List<ComplaintDetails> historyItems = new ArrayList<>();
    /** DMR history rows (TransactionHistoryRequest, "HISTORY"). */
    public static List<ComplaintDetails> transactionHistory = new ArrayList<>();
    /** Transactions of the searched downline user, first page and later pages (TransactionListRequest, "DOWN"). */
    public static List<ProfileRecord> downlineItems = new ArrayList<>();
    /** Result of a transaction search (TransactionHistoryFetcher, "TRANS"). */
    public static List<RideBooking> transactions = new ArrayList<>();
    /** SP-DMR transactions of the customer, shown by TransactionHistoryAdapter2 (DmrHistoryRequest, "0"). */
    public static List<TransferRecord> transferHistory = new ArrayList<>();

    /** Downline users for the user spinner (UserListRequest, "DOWNUSER"). */
    public static List<ContactForm> users = new ArrayList<>();
    /** Users with balances for the user list screen (UserBasicListRequest / UserListRequest2, "USER"). */
    public static List<ContactForm> userList = new ArrayList<>();

    /** SP-DMR beneficiaries of the current sender (BeneficiaryListRequest). */
    public static List<Beneficiary2> beneficiaries = new ArrayList<>();
    /** Banks of the SP-DMR add-beneficiary form: key = bank name, value = IFSC (DmrBankListRequest, "0"). */
    public static List<NameValue> dmrBanks = new ArrayList<>();
    /** Account and bank details of the last account check (MoneyRemittanceRequest, "101"). */
    public static RemittanceInfo accountDetails;

    /** Main wallet balance report (MonthlyBalanceLoader, "RPM"). */
    public static WeatherForecast mainReport;
    /** DMR wallet balance report (BalanceReportLoader, "RPD"). */
    public static WeatherForecast dmrReport;

    /** Last one-time code read from an SMS (SmsReceiver); LoginActivity resets it to an empty one. */
    public static Quantity otpStore = new Quantity();
}
