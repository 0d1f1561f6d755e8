package unnamed;

import android.content.Context;

/**
 * Shared process-wide values: server addresses, request parameter names, UI text and mutable app
 * state. All fields are public, and most are non-final, so any code can reassign them.
 */
public class AppConstants {

    /**
     * Not final, so it stays false unless code elsewhere sets it.
     */
    public static boolean isDebugMode=false;
    /** Copied from the logkey string resource at startup (SplashScreenActivity). */
    public static String logKey = "";

    // generic
    public static String appVersion = "1.1";
    public static String versionKey = "version";
    /**
     * In these patterns MM is month and mm would be minutes. Display puts the day first.
     * apiDateFormat puts the year first, the shape isValidDate in OperatorLookup accepts.
     */
    public static String displayDateFormat = "dd-MM-yyyy";
    public static String apiDateFormat = "yyyy-MM-dd";
    public static String lineBreakHtml = "<br/>";
    /**
     * Null until assigned. Whatever is stored here stays referenced for the life of the process.
     */
    public static Context appContext=null;
    /**
     * These callback holders start null, so readers must check before calling.
     */
    public static RechargeCallback primaryList=null;
    public static RechargeCallback secondaryList=null;
    public static RechargeCallback tertiaryList=null;
    public static RechargeCallback quaternaryList=null;
    public static ResultCallback sessionData=null;
    // echo messages
    public static String msgNotFound = "The requested resource could not be found but may be available in the future.";
    public static String msgGenericError = "A generic error message, given when an unexpected condition was encountered and no more specific message is suitable";
    public static String msgMaintenance = "We\u2019ll be back soon!<br/>Sorry for the inconvenience as we\u2019re performing some maintenance at the moment. We\u2019ll be back online shortly!<br/>\u2014 Dev Team<br/>";
    public static String msgGatewayTimeout = "The server was acting as a gateway or proxy and did not receive a timely response from the upstream server.";
    public static String msgInternalError = "Internal Server Error";
    public static String msgUploadDirError = "Oops! Failed create  Android File Upload directory";
    public static String actionLogout = "logout";
    public static String zeroDigits = "00";
    public static String msgPleaseWait = "please wait...";
    public static int selectedIndex = 0;
    public static String labelVersion = "Version ";
    /**
     * Both end in "id=", so the package name must be appended to form a working link.
     */
    public static String playStoreUrl = "http://play.google.com/store/apps/details?id=";
    public static String marketUrl = "market://details?id=";
    /**
     * The server's address is a setting: the system property "jalrano.baseUrl" (no trailing slash)
     * points the app at another host, e.g. a local test server.
     */
    public static String baseWebUrl = System.getProperty("jalrano.baseUrl", "https://www.mobile-recharge.example");
    public static String extPng = ".png";
    public static String extJpg = ".jpg";

    // API URLs
    public static String apiBaseUrl = AppConstants.baseWebUrl + "/ws/mobile/v5";
    /**
     * Static initialisers run in source order, so baseWebUrl and apiBaseUrl must stay declared
     * above their users. Every URL here is concatenated once at class load, and reassigning
     * baseWebUrl later does not change them.
     */
    public static String viewBillUrl = AppConstants.baseWebUrl + "/ws/viewbill";
    public static String urlProviderImage = AppConstants.baseWebUrl + "/images/operators/";
    /**
     * For example, urlLogin becomes baseWebUrl + "/ws/mobile/v5/login".
     */
    public static String urlLogin = AppConstants.apiBaseUrl + "/login";
    public static String urlLoginOtp = AppConstants.apiBaseUrl + "/loginOTP";
    public static String urlForgot = AppConstants.apiBaseUrl + "/forgot";
    public static String urlRegister = AppConstants.apiBaseUrl + "/register";
    public static String urlOperators = AppConstants.apiBaseUrl + "/operators";
    public static String urlGetOperator = AppConstants.apiBaseUrl + "/getoperator";
    public static String urlTransactions = AppConstants.apiBaseUrl + "/transactions";
    public static String urlTransactionsDmr = AppConstants.apiBaseUrl + "/transactionsdmr";
    public static String urlRecharge = AppConstants.apiBaseUrl + "/recharge";
    public static String urlTranSearch = AppConstants.apiBaseUrl + "/tranSearch";
    public static String urlComplaint = AppConstants.apiBaseUrl + "/complaint";
    public static String urlChange = AppConstants.apiBaseUrl + "/change";
    public static String urlCommission = AppConstants.apiBaseUrl + "/commission";
    public static String urlBanks = AppConstants.apiBaseUrl + "/banks";
    public static String urlGetSettings = AppConstants.apiBaseUrl + "/getsettings";
    public static String urlFeedback = AppConstants.apiBaseUrl + "/feedback";
    public static String urlLastTenTxns = AppConstants.apiBaseUrl + "/getlasttentxns";
    public static String urlCreateUser = AppConstants.apiBaseUrl + "/createuser";
    public static String urlPackages = AppConstants.apiBaseUrl + "/packages";
    public static String urlPaymentModes = AppConstants.apiBaseUrl + "/paymentmodes";
    public static String urlAddBalance = AppConstants.apiBaseUrl + "/addbalance";
    public static String urlReverseBalance = AppConstants.apiBaseUrl + "/reversebalance";
    public static String urlUsers = AppConstants.apiBaseUrl + "/users";
    public static String urlSearchUser = AppConstants.apiBaseUrl + "/searchuser";
    public static String urlPaymentRequest = AppConstants.apiBaseUrl + "/paymentrequest";
    public static String urlMyPaymentRequests = AppConstants.apiBaseUrl + "/mypaymentrequests";
    public static String urlPaymentRequestDelete = AppConstants.apiBaseUrl + "/paymentrequestdelete";
    public static String urlPaymentRequests = AppConstants.apiBaseUrl + "/paymentrequests";
    public static String urlUpdatePaymentRequestStatus = AppConstants.apiBaseUrl + "/updatepaymentrequeststatus";
    public static String urlMyStatement = AppConstants.apiBaseUrl + "/mystatement";
    public static String urlMyStatementNew = AppConstants.apiBaseUrl + "/mystatementnew";
    public static String urlUpdateProfile = AppConstants.apiBaseUrl + "/updateprofile";
    public static String urlDownlineUsers = AppConstants.apiBaseUrl + "/getdownlineusers";
    public static String urlDownlineTransactions = AppConstants.apiBaseUrl + "/getdownlinetransactions";
    public static String urlMyStatementNewDmr = AppConstants.apiBaseUrl + "/mystatementnewdmr";
    public static String urlNotifications = AppConstants.apiBaseUrl + "/notifications";
    public static String urlClearNotifications = AppConstants.apiBaseUrl + "/clearnotifications";
    public static String urlTodaysReport = AppConstants.apiBaseUrl + "/todaysreport";
    public static String urlTodaysReportDmr = AppConstants.apiBaseUrl + "/todaysreportdmr";
    /**
     * A second root for the dmr endpoints. For example, urlDmrRemit is dmrBaseUrl + "/remit".
     */
    public static String dmrBaseUrl = AppConstants.baseWebUrl + "/ws/dmrSPaisa";
    public static String urlDmrGetBalance = AppConstants.dmrBaseUrl + "/getBalance";
    public static String urlDmrValidateCustomer = AppConstants.dmrBaseUrl + "/validateCustomer";
    public static String urlDmrRegisterCustomer = AppConstants.dmrBaseUrl + "/registerCustomer";
    public static String urlDmrAddBeneficiary = AppConstants.dmrBaseUrl + "/addBeneficiary";
    public static String urlDmrAddBeneficiaryOtc = AppConstants.dmrBaseUrl + "/addBeneficiaryOTC";
    public static String urlDmrAddBeneficiaryOtcResend = AppConstants.dmrBaseUrl + "/addBeneficiaryOTCResend";
    public static String urlDmrGetBeneficiaries = AppConstants.dmrBaseUrl + "/getBeneficiaries";
    public static String urlDmrRemit = AppConstants.dmrBaseUrl + "/remit";
    public static String urlDmrDeleteBeneficiary = AppConstants.dmrBaseUrl + "/deleteBeneficiary";
    public static String urlDmrReInitialize = AppConstants.dmrBaseUrl + "/reInitialize";
    public static String urlDmrGetBanks = AppConstants.dmrBaseUrl + "/getbanks";
    public static String urlDmrTransactionHistory = AppConstants.dmrBaseUrl + "/getTransactionHistory";
    public static String urlDmrValidateBeneficiary = AppConstants.dmrBaseUrl + "/validateBeneficiary";

    /**
     * Only the data URL goes through the "/ws" prefix. The two callbacks sit directly under the
     * site root.
     */
    public static String payuBaseUrl = AppConstants.baseWebUrl + "/ws";
    public static String urlPayuSuccessCallback = AppConstants.baseWebUrl + "/callbackPayUSuccess.ashx";
    public static String urlPayuFailCallback = AppConstants.baseWebUrl + "/callbackPayUFail.ashx";
    public static String urlPayuData = AppConstants.payuBaseUrl + "/getPayUData";


    // keys
    public static String keyTitle = "title";
    /**
     * Request parameter names as the server expects them; editing a string changes what is sent.
     */
    public static String keyMessage = "message";
    public static String keyBeneCode = "bencode";
    public static String keyAccountName = "acname";
    public static String keyAccountNumber = "acno";
    public static String keyIfsc = "ifsc";
    public static String keyMobile = "mob";
    public static String keyAgent = "agent";
    /**
     * Same value as keyAmountShort. Several keys below repeat strings ("bencode", "acname",
     * "ifsc", "acno", "type", "amount"), and each copy must be changed on its own.
     */
    public static String keyAmount = "amt";
    public static String keyJson = "json";
    public static String keyUserId = "uid";
    public static String keyPassword = "pwd";
    public static String keyIp = "ip";
    public static String keyLocation = "location";
    public static String keyRegId = "regid";
    public static String keyAccount = "account";
    public static String keyDeviceModel = "devicemodel";
    public static String keyDeviceId = "deviceid";
    public static String keyOtp = "otp";
    public static String keyMobileFull = "mobile";
    public static String keyEmail = "email";
    public static String keyName = "name";
    public static String keyFirstName = "fname";
    public static String keyLastName = "lname";
    public static String keyDob = "dob";
    public static String keyAadhaarNumber = "aadhaarnumber";
    public static String keyPanCard = "pancard";
    public static String keyGstin = "gstin";
    public static String keyAadhaarCopy = "aadhaarcopy";
    public static String keyPanCopy = "pancopy";
    public static String keyApiToken = "apiToken";
    public static String keyOffset = "offset";
    public static String keyRows = "rows";
    public static String keyDate1 = "dt1";
    public static String keyDate2 = "dt2";
    /**
     * Paging values are kept as strings, ready to send as parameter values. listPageLimit below is
     * an int and independent of them.
     */
    public static String defaultPageSize = "50";
    public static String defaultOffset = "0";
    public static int initialPage = 0;
    public static String smallPageSize = "10";
    public static boolean isEnabledDefault = true;
    public static boolean isFeatureOff = false;
    public static int listPageLimit = 20;
    public static int minPageRows = 1;
    public static boolean hasMorePages = false;
    public static int retryCount = 0;
    public static String keyMn = "mn";
    public static String keyFormat = "format";
    public static String keyOperator = "op";
    public static String keyAmountShort = "amt";
    public static String keyField1 = "field1";
    public static String keyField2 = "field2";
    public static String keyRequestId = "reqid";
    public static String keyOldPassword = "oldpassword";
    public static String keyNewPassword = "newpassword";
    /**
     * 5000 ms, which is five seconds.
     */
    public static int timeoutMillis = 5000;
    public static String zeroValue = "0";
    public static boolean isDefaultEnabled = true;
    public static String valueOne = "ONE";
    public static String separatorColon = ":";

    public static String titleReports = "Reports";
    public static String titleDashboard = "DashBoard";
    public static String titleRechargeHistory = "Recharge History";
    public static String titleDmrHistory = "DMR History";
    public static String titleDownlineTransactions = "DownLine Transaction History";
    public static String titleTransactionSearch = "Transaction Search";
    public static String titleRechargeCommission = "Recharge Commission ";
    public static String titleBankDetails = "Bank Details";
    public static String titlePaymentRequest = "Payment Request";
    public static String titleAccountFills = "Account Fills";
    public static String titleDmrAccountFills = "DMR Account Fills";
    public static String titleUserPaymentRequest = "User Payment Request";
    public static String titleViewBill = "View Bill";
    public static String titleProfile = "Profile";
    public static String titleChangePassword = "Change Password";
    public static String titleNotifications = "Notifications";
    public static String titleContactUs = "Contact Us";
    public static String titleAboutUs = "About Us";
    public static String titleShareFeedback = "Share Your Feedback";
    public static String titleLogout = "Logout";
    public static String spaceString = " ";
    public static String titleRetailerPanel = "Retailer Panel";
    public static String titleDistributorPanel = "Distributor Panel";
    public static String titleMasterDistributorPanel = "Master Distributor Panel";
    public static String titleSuperDistributorPanel = "Super Distributor Panel";
    /**
     * Same text as the title fields above, but separate fields, so changing a title leaves these
     * unchanged.
     */
    public static String roleRetailerPanel = "Retailer Panel";
    public static String roleDistributorPanel = "Distributor Panel";
    public static String roleMasterDistributorPanel = "Master Distributor Panel";
    public static String roleSuperDistributorPanel = "Super Distributor Panel";
    /**
     * Method names used as log tags.
     */
    public static String debugTagOnCreate = "oncreate()";
    public static String debugTagSetAnimationLogin = "setAnimationLogin()";
    public static String debugTagAnimationLogin2 = "animationLogin2()";
    public static String debugTagAnimationLogin3 = "animationLogin3()";
    public static String msgAccountBalance = "Account Balance is \n \u20B9 ";
    public static String labelBalance = "Balance : \u20B9 ";
    public static String currencySymbolSpaced = "\u20B9 ";
    public static String labelMain = "Main ";
    public static String labelDmr = "DMR ";
    public static String suffixCredit = " CR";
    public static String suffixDebit = " DR";
    /**
     * These start with private-use code points, which show a glyph only with a font that maps
     * them.
     */
    public static String labelCardBalance = "\uf0D6 Card Balance \u20B9 ";
    public static String labelTransferLimit = "\uf283 Transfer Limit Available \u20B9 ";
    /**
     * Same text as msgDeductFiveRupees. The amounts are literal and must be edited in both.
     */
    public static String msgValidateBeneficiaryWarning = "This will deduct \u20B9 5 from your wallet and \u20B9 1 will be credited to beneficiary's account. Are you sure to validate this beneficiary account?";
    public static String msgYourAccountBalance = "Your Account Balance is \n \u20B9 ";

    //DMR keys
    public static String keySession = "session";
    public static String keyNumber = "number";
    public static String keyPin = "pin";
    public static String keyFirstNameDmr = "firstname";
    public static String keyLastNameDmr = "lastname";
    public static String keyMothersMaidenName = "mothersMaidenName";
    public static String keyStateCode = "statecode";
    public static String keyBirthday = "birthday";
    public static String keyGender = "gender";
    public static String keyAddress = "address";
    public static String keyBenAccountNumber = "benAccountNumber";
    public static String keyBenNickname = "benNick";
    public static String keyBenIfsc = "benIFSC";
    public static String keyBenName = "benName";
    public static String keyBenMobile = "benMobile";
    public static String keyOtc = "otc";
    public static String keyOtcRefCode = "otcrefcode";
    public static String keyBeneficiaryCode = "benecode";
    public static String keyBeneficiaryIfsc = "beneifsc";
    public static String keyAmountFull = "amount";
    public static String keyTransRefId = "transRefId";
    public static String keyImpsType = "impstype";
    public static boolean isPaymentAllowed = true;
    public static String valueOtc = "OTC";
    public static String valueCust = "CUST";
    public static String valueIfsc = "IFSC";
    /** IFSC of the last beneficiary submitted in RblCreateBeneficiaryFragment. */
    public static String selectedIfsc = "IFSC";
    public static String keyRole = "role";
    public static String keyPackageId = "packageid";
    public static String keyUsername = "username";
    public static String keyUser = "user";
    public static String labelAddress = "Address";
    public static String valueUser = "user";
    public static String defaultUserId = "";
    public static String valueMy = "my";
    /**
     * These role codes differ from the panel labels above, so keep the two sets distinct.
     */
    public static String roleVendor = "Vendor";
    public static String roleDealer = "Dealer";
    public static String roleMDealer = "MDealer";
    public static String roleSDealer = "SDealer";
    /**
     * lookupOperatorName in OperatorLookup sets this to false when it reloads operators from
     * storage.
     */
    public static boolean isOnlineCheckEnabled = true;
    public static boolean isCacheEnabled = true;
    public static boolean isRetryEnabled = false;
    public static boolean reloadBanks = true;
    public static boolean reloadPaymentModes = true;
    /** Set by LoginActivity; while true CustomActivity fetches the balance before building its tabs (read there as NEEDS_REFRESH). */
    public static boolean isFirstLaunch = true;
    public static String keyPaymentModeId = "paymentmodeid";
    public static String keyPaymentInfo = "paymentinfo";
    public static String keyWallet = "wallet";
    public static String keyBankId = "bankid";
    public static String keyInput = "input";
    public static String keyType = "type";
    public static String keyPrId = "prid";
    public static String keyStatus = "status";
    public static String keyFrom = "from";
    public static String keyTo = "to";
    public static String keyId = "id";
    /**
     * Null until assigned elsewhere.
     */
    public static RechargeCallback pendingList = null;
    public static RechargeCallback pendingListAlt = null;
    public static ResultCallback2 networkHelper = null;
    public static String msgDeductFiveRupees = "This will deduct \u20B9 5 from your wallet and \u20B9 1 will be credited to beneficiary's account. Are you sure to validate this beneficiary account?";

    // rbl
    public static String keyBeneCodeDmr = "bencode";
    public static String keyOrgAckNo = "orgackno";
    public static String keyAccountNameDmr = "acname";
    public static String keyBankName = "bank";
    public static String keyIfscDmr = "ifsc";
    public static String keyAccountNumberDmr = "acno";
    public static String keyTransferType = "type";
    public static String keyAmountDmr = "amount";
    public static String keyTranId = "tranid";
    public static int defaultDmrIndex = 0;

    /**
     * Same host as baseWebUrl but with a trailing slash. The paths below start without a slash and
     * end with one, so plain concatenation yields single slashes.
     */
    public static String webBaseUrl = AppConstants.baseWebUrl + "/";
    public static String mobileApiPath = "ws/mobile/v5/";
    public static String rblDmrApiPath = "ws/rbldmr/";
    /**
     * These are final and fixed at class load, so reassigning webBaseUrl or the paths afterwards
     * does not change them. Example: webBaseUrl + rblDmrApiPath + "Login".
     */
    public static final String urlRblLogin = AppConstants.webBaseUrl + AppConstants.rblDmrApiPath + "Login";
    public static final String urlRblKeepAlive = AppConstants.webBaseUrl + AppConstants.rblDmrApiPath + "KeepAlive";
    public static final String urlRblQueryRegistration = AppConstants.webBaseUrl + AppConstants.rblDmrApiPath + "QueryRegistration";
    public static final String urlRblSenderRegistration = AppConstants.webBaseUrl + AppConstants.rblDmrApiPath + "SenderRegistration";
    public static final String urlRblQueryBeneficiaryList = AppConstants.webBaseUrl + AppConstants.rblDmrApiPath + "QueryBeneficiaryList";
    public static final String urlRblBeneficiaryRegistration = AppConstants.webBaseUrl + AppConstants.rblDmrApiPath + "BeneficiaryRegistration";
    public static final String urlRblResendBeneficiaryOtp = AppConstants.webBaseUrl + AppConstants.rblDmrApiPath + "ReSendBeneficiaryRegistrationOTP";
    public static final String urlRblValidateBeneficiaryRegistration = AppConstants.webBaseUrl + AppConstants.rblDmrApiPath + "ValidateBeneficiaryRegistration";
    public static final String urlRblDeactivateBeneficiary = AppConstants.webBaseUrl + AppConstants.rblDmrApiPath + "DeactivateBeneficiary";
    public static final String urlRblValidateDeactivateBeneficiary = AppConstants.webBaseUrl + AppConstants.rblDmrApiPath + "ValidateDeactivateBeneficiary";
    public static final String urlRblGetHistory = AppConstants.webBaseUrl + AppConstants.rblDmrApiPath + "gethistory";
    public static final String urlRblValidateRefundAcVerify = AppConstants.webBaseUrl + AppConstants.rblDmrApiPath + "ValidateRefundTransactionAcVerify";
    public static final String urlRblRefundTransaction = AppConstants.webBaseUrl + AppConstants.rblDmrApiPath + "RefundTransaction";
    public static final String urlRblValidateRefundTransaction = AppConstants.webBaseUrl + AppConstants.rblDmrApiPath + "ValidateRefundTransaction";
    /**
     * These two use mobileApiPath, so they land under "ws/mobile/v5/" rather than under
     * rblDmrApiPath.
     */
    public static final String urlRblRechargeRbl = AppConstants.webBaseUrl + AppConstants.mobileApiPath + "Rechargerbl";
    public static final String urlRblRecharge = AppConstants.webBaseUrl + AppConstants.mobileApiPath + "Recharge";
    /**
     * Labels end in " : " so the value can be appended directly.
     */
    public static String labelBankName = "Bank Name : ";
    public static String labelBankAccountNumber = "Bank Account Number : ";
    public static String labelBankIfsc = "Bank IFSC Code : ";
    public static String labelTransferType = "Transfer Type : ";
    public static String labelStatus = "Status : ";
    public static String labelAmount = "Amount : ";
    public static String labelTransId = "Trans ID : ";
    public static String labelTimestamp = "Timestamp : ";
    public static String extraUserType = "extra_user_type";
    public static String extraUsername = "extra_username";
    public static String extraTransferType = "extra_transfer_type";
    public static String extraRequestId = "extra_request_id";
    public static String extraReferenceId = "extra_reference_id";
    public static String extraIfsc = "extra_ifsc";
    public static String extraFromLogin = "extra_from_login";
    public static String extraMobileNumber = "extra_mobile_number";
    public static String extraTransactionRefNo = "extra_transaction_ref_no";
    public static String extraBeneficiaryCode = "extra_beneficiary_code";
    public static String extraBankName = "extra_bank_name";
    public static String extraAmount = "extra_amount";
    public static String extraAckNo = "extra_ack_no";
    public static String extraAccountNumber = "extra_account_number";
    public static String extraBeneficiaryName = "extra_beneficiary_name";
}
