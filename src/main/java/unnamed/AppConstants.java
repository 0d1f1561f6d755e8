/*
 * Holds the app's shared settings as static fields: server addresses built from one base address,
 * request parameter names, page sizes, screen titles, error texts, intent extra keys, and a few
 * mutable slots for a context, callbacks and flags that other code reads and writes at run time.
 * Most fields are public and non-final, so any code can reassign them. The URL fields are plain
 * string joins worked out once, when the class is first initialized, in the order they are
 * declared. The long block of final constants at the end gives further names to fields declared
 * above, copying their values at that same moment.
 */
package unnamed;

import android.content.Context;

/**
 * Every member is static, so each value is one per app process: a change made by one screen is
 * seen by every other, and nothing here outlives the process.
 */
public class AppConstants {

    /**
     * DEBUG, config and debug near the end copy this flag once, at class initialization. Any
     * assignment to it first triggers that initialization, so those three are always false,
     * whatever this field is set to later.
     */
    public static boolean isDebugMode=false;
    /** Copied from the logkey string resource at startup (SplashScreenActivity). */
    public static String logKey = "";

    // generic
    public static String appVersion = "1.1";
    /**
     * Parameter name for the app version. APP_VERSION_KEY and PARAM_KEY copy it and PARAM_VALUE
     * copies appVersion, so a request built from PARAM_KEY and PARAM_VALUE sends version with the
     * value 1.1.
     */
    public static String versionKey = "version";
    /**
     * Two SimpleDateFormat-style patterns: this one puts the day first with dashes, and
     * apiDateFormat puts the four-digit year first, the same order OperatorLookup.isValidDate
     * accepts. Turning one form into the other means parsing with one pattern and formatting with
     * the other.
     */
    public static String displayDateFormat = "dd-MM-yyyy";
    public static String apiDateFormat = "yyyy-MM-dd";
    /**
     * HTML line break, also copied by SEPARATOR. Strings that hold it, such as msgMaintenance,
     * show the tag literally unless they are rendered as HTML, for example through Html.fromHtml.
     */
    public static String lineBreakHtml = "<br/>";
    /**
     * Null until code elsewhere assigns it; nothing in this class sets it, so any reader must
     * handle null.
     */
    public static Context appContext=null;
    /**
     * These four RechargeCallback slots and sessionData below all start null and are filled and
     * read by other code. Because they are static, whatever object is stored stays reachable until
     * the slot is set back to null.
     */
    public static RechargeCallback primaryList=null;
    public static RechargeCallback secondaryList=null;
    public static RechargeCallback tertiaryList=null;
    public static RechargeCallback quaternaryList=null;
    public static ResultCallback sessionData=null;
    // echo messages
    public static String msgNotFound = "The requested resource could not be found but may be available in the future.";
    /**
     * Text copied by ERROR_DEFAULT, ERROR_GENERIC, GENERIC_ERROR_MESSAGE, defaultErrorMessage,
     * errorDefault and genericErrorMessage, so those six names all show this one message.
     */
    public static String msgGenericError = "A generic error message, given when an unexpected condition was encountered and no more specific message is suitable";
    /**
     * Uses typographic apostrophes and a dash written as Unicode escapes, and separates its lines
     * with <br/>, so it reads correctly only when rendered as HTML.
     */
    public static String msgMaintenance = "We\u2019ll be back soon!<br/>Sorry for the inconvenience as we\u2019re performing some maintenance at the moment. We\u2019ll be back online shortly!<br/>\u2014 Dev Team<br/>";
    public static String msgGatewayTimeout = "The server was acting as a gateway or proxy and did not receive a timely response from the upstream server.";
    public static String msgInternalError = "Internal Server Error";
    public static String msgUploadDirError = "Oops! Failed create  Android File Upload directory";
    /**
     * SESSION_RESET_FLAG copies this logout word, and SESSION_RESET_VALUE copies zeroDigits just
     * below.
     */
    public static String actionLogout = "logout";
    public static String zeroDigits = "00";
    /**
     * Progress text. LOADING_MESSAGE, MESSAGE_LOADING, MSG_PLEASE_WAIT, PROGRESS_MESSAGE and
     * loadingMessage all copy it, so editing the initial value here changes all five, but a
     * run-time assignment reaches none of them.
     */
    public static String msgPleaseWait = "please wait...";
    /**
     * Mutable and starting at 0; any screen may overwrite it, and the last write is what every
     * reader sees.
     */
    public static int selectedIndex = 0;
    /**
     * Ends in a space so that a version appended to it reads Version 1.1 with appVersion.
     */
    public static String labelVersion = "Version ";
    /**
     * Both prefixes end in an id= query parameter, so the store entry's id is appended directly.
     * The market form resolves only when some installed app handles that scheme, while the http
     * form can also open in a browser.
     */
    public static String playStoreUrl = "http://play.google.com/store/apps/details?id=";
    public static String marketUrl = "market://details?id=";
    /**
     * The server's address is a setting: the system property "jalrano.baseUrl" (no trailing slash)
     * points the app at another host, e.g. a local test server.
     */
    public static String baseWebUrl = System.getProperty("jalrano.baseUrl", "https://www.mobile-recharge.example");
    /**
     * Extensions include the leading dot, so a name plus extPng gives name.png.
     */
    public static String extPng = ".png";
    public static String extJpg = ".jpg";

    // API URLs
    public static String apiBaseUrl = AppConstants.baseWebUrl + "/ws/mobile/v5";
    /**
     * Each URL from here to the payu block is a join on baseWebUrl, apiBaseUrl or dmrBaseUrl; for
     * example, urlLogin is the base plus /ws/mobile/v5/login. Static fields initialize top to
     * bottom only once. A field moved above the one it reads would see null and start with the
     * text null. Setting the jalrano.baseUrl property after the class has loaded changes none of
     * these.
     */
    public static String viewBillUrl = AppConstants.baseWebUrl + "/ws/viewbill";
    /**
     * Ends with a slash so that a file name can follow directly, such as a name plus extPng or
     * extJpg.
     */
    public static String urlProviderImage = AppConstants.baseWebUrl + "/images/operators/";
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
     * Second service family under its own /ws path. Each urlDmr field below appends a camel-case
     * path to it; for example, urlDmrRemit ends in /remit.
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
     * payuBaseUrl is only baseWebUrl plus /ws, so urlPayuData ends in /ws/getPayUData. The two
     * callback URLs hang straight off baseWebUrl as .ashx paths and do not pass through
     * payuBaseUrl.
     */
    public static String payuBaseUrl = AppConstants.baseWebUrl + "/ws";
    public static String urlPayuSuccessCallback = AppConstants.baseWebUrl + "/callbackPayUSuccess.ashx";
    public static String urlPayuFailCallback = AppConstants.baseWebUrl + "/callbackPayUFail.ashx";
    public static String urlPayuData = AppConstants.payuBaseUrl + "/getPayUData";


    // keys
    public static String keyTitle = "title";
    /**
     * Request and reply field names. Several spellings recur under other fields: keyAmount and
     * keyAmountShort are both amt, keyBeneCode and keyBeneCodeDmr are both bencode, keyIfsc and
     * keyIfscDmr are both ifsc, keyAccountName and keyAccountNumber match their Dmr twins, and
     * keyType and keyTransferType are both type. Each twin is a separate field, so reassigning one
     * leaves the other as it was.
     */
    public static String keyMessage = "message";
    public static String keyBeneCode = "bencode";
    public static String keyAccountName = "acname";
    public static String keyAccountNumber = "acno";
    public static String keyIfsc = "ifsc";
    /**
     * keyMobile is mob, while keyMobileFull, which KEY_MOBILE and PARAM_NUMBER copy, is mobile.
     * The server sees a different name depending on which one is used.
     */
    public static String keyMobile = "mob";
    public static String keyAgent = "agent";
    public static String keyAmount = "amt";
    public static String keyJson = "json";
    /**
     * LOGIN_MOBILE_KEY, USER_ID_KEY, KEY_USERNAME and others copy uid, and LOGIN_PIN_KEY,
     * KEY_PASSWORD and KEY_PIN copy pwd. A login built from the LOGIN_ aliases therefore sends uid
     * and pwd.
     */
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
    /**
     * apiToken is sent under KEY_TOKEN or keySessionToken, both copies of this field.
     */
    public static String keyApiToken = "apiToken";
    /**
     * Paging and date-range names. Many aliases below reuse dt1 and dt2, including KEY_ACCOUNT_ID
     * and KEY_ACCOUNT_TYPE, so those two send dt1 and dt2 as well.
     */
    public static String keyOffset = "offset";
    public static String keyRows = "rows";
    public static String keyDate1 = "dt1";
    public static String keyDate2 = "dt2";
    /**
     * Page size and start offset are strings, so they go into a parameter map as they are but need
     * Integer.parseInt for arithmetic. If offsets advance by one page, they go 0, then 0 + 50 =
     * 50, then 100. listPageLimit below is a separate int 20 and smallPageSize a separate string
     * 10; none of them is tied to the others.
     */
    public static String defaultPageSize = "50";
    public static String defaultOffset = "0";
    public static int initialPage = 0;
    public static String smallPageSize = "10";
    /**
     * Plain flags with fixed initial values. isEnabledDefault and isDefaultEnabled further down
     * are separate fields that both start true.
     */
    public static boolean isEnabledDefault = true;
    public static boolean isFeatureOff = false;
    public static int listPageLimit = 20;
    /**
     * MIN_HISTORY_SIZE and MIN_RESULTS copy this 1 as final ints.
     */
    public static int minPageRows = 1;
    /**
     * Whether the list adapters may ask for a further page when the last row shows; a page that
     * comes back empty ("ELSE") clears it and a page with rows sets it again.
     */
    public static boolean hasMorePages = true;
    /**
     * Mutable counter starting at 0; nothing in this class increments or resets it.
     */
    public static int retryCount = 0;
    /**
     * mn is what KEY_ACCOUNT_NUMBER, KEY_KEYWORD, KEY_NUMBER, KEY_REMITTER_CODE and NUMBER_KEY all
     * send, so those five names are one parameter on the wire.
     */
    public static String keyMn = "mn";
    public static String keyFormat = "format";
    public static String keyOperator = "op";
    public static String keyAmountShort = "amt";
    /**
     * KEY_BILL_PARAM, KEY_CUSTOMER_TYPE_CODE, KEY_FIELD_ONE, KEY_PREFIX and KEY_TRANSFER_REF all
     * send field1. KEY_AC_NUMBER, KEY_BILL_SUB_PARAM, KEY_CUSTOMER_REQUEST, KEY_FIELD_TWO and
     * KEY_PAYMENT_TYPE all send field2.
     */
    public static String keyField1 = "field1";
    public static String keyField2 = "field2";
    /**
     * reqid is shared by KEY_REQUEST_ID, KEY_TXN_ID, REFUND_ID, TRANSACTION_ID, TRANSACTION_ID_KEY
     * and keyTransactionId.
     */
    public static String keyRequestId = "reqid";
    public static String keyOldPassword = "oldpassword";
    public static String keyNewPassword = "newpassword";
    /**
     * SPLASH_DELAY copies this as a final int, so that alias stays fixed at 5000 milliseconds, 5
     * seconds, even if timeoutMillis is reassigned later.
     */
    public static int timeoutMillis = 5000;
    public static String zeroValue = "0";
    public static boolean isDefaultEnabled = true;
    public static String valueOne = "ONE";
    public static String separatorColon = ":";

    /**
     * Titles that the MENU_, TITLE_ and plain aliases below copy. titleRechargeCommission carries
     * a trailing space, which MENU_SOCIAL and MENU_SOCIAL_TITLE inherit, so an equals test against
     * the title without that space fails.
     */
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
    /**
     * The title and role panel strings hold the same text in separate fields. TITLE_VENDOR_PANEL
     * copies the retailer title; DEALER_PANEL_TITLE and MENU_DEALER_PANEL copy the distributor
     * title; MENU_DEALER_PANEL_TITLE and TOOLBAR_TITLE copy the master distributor title;
     * MENU_SDEALER_PANEL_TITLE copies the super distributor title.
     */
    public static String titleRetailerPanel = "Retailer Panel";
    public static String titleDistributorPanel = "Distributor Panel";
    public static String titleMasterDistributorPanel = "Master Distributor Panel";
    public static String titleSuperDistributorPanel = "Super Distributor Panel";
    public static String roleRetailerPanel = "Retailer Panel";
    public static String roleDistributorPanel = "Distributor Panel";
    public static String roleMasterDistributorPanel = "Master Distributor Panel";
    public static String roleSuperDistributorPanel = "Super Distributor Panel";
    public static String debugTagOnCreate = "oncreate()";
    public static String debugTagSetAnimationLogin = "setAnimationLogin()";
    public static String debugTagAnimationLogin2 = "animationLogin2()";
    public static String debugTagAnimationLogin3 = "animationLogin3()";
    /**
     * These balance texts end in the rupee sign and a space, so the amount is appended straight
     * after. msgAccountBalance and msgYourAccountBalance also put a newline before the sign, so
     * with 250.00 appended the amount sits on a second line.
     */
    public static String msgAccountBalance = "Account Balance is \n \u20B9 ";
    public static String labelBalance = "Balance : \u20B9 ";
    public static String currencySymbolSpaced = "\u20B9 ";
    /**
     * Parts of a balance line. LABEL_BALANCE copies Main, and LABEL_DMR_BALANCE and DMR_LABEL copy
     * DMR, both with a trailing space. The suffixes begin with a space, so Main plus 250 plus
     * suffixCredit reads Main 250 CR. AMOUNT_SUFFIX and POSITIVE_SUFFIX copy CR, and
     * DEDUCTION_SUFFIX and NEGATIVE_SUFFIX copy DR.
     */
    public static String labelMain = "Main ";
    public static String labelDmr = "DMR ";
    public static String suffixCredit = " CR";
    public static String suffixDebit = " DR";
    /**
     * Both labels end in the rupee sign and a space for the amount; LABEL_CARD_BALANCE and
     * LABEL_CREDIT_LIMIT copy them.
     */
    public static String labelCardBalance = "\uf0D6 Card Balance \u20B9 ";
    public static String labelTransferLimit = "\uf283 Transfer Limit Available \u20B9 ";
    /**
     * msgDeductFiveRupees further down holds the same text in its own field, and
     * VALIDATION_CONFIRM_MESSAGE copies that one, so an edit here does not reach the confirmation
     * alias.
     */
    public static String msgValidateBeneficiaryWarning = "This will deduct \u20B9 5 from your wallet and \u20B9 1 will be credited to beneficiary's account. Are you sure to validate this beneficiary account?";
    public static String msgYourAccountBalance = "Your Account Balance is \n \u20B9 ";

    //DMR keys
    public static String keySession = "session";
    /**
     * number is sent by KEY_CUSTOMER_ID, KEY_CUSTOMER_NUMBER and MOBILE_KEY, all copies of this
     * field. keySession likewise backs KEY_SESSION and SESSION_ID_KEY.
     */
    public static String keyNumber = "number";
    /**
     * pin is sent by KEY_LOGIN_PIN, while KEY_PIN copies keyPassword and so sends pwd; the two are
     * not interchangeable.
     */
    public static String keyPin = "pin";
    public static String keyFirstNameDmr = "firstname";
    public static String keyLastNameDmr = "lastname";
    public static String keyMothersMaidenName = "mothersMaidenName";
    public static String keyStateCode = "statecode";
    public static String keyBirthday = "birthday";
    public static String keyGender = "gender";
    public static String keyAddress = "address";
    /**
     * Beneficiary names in camel case. keyBenIfsc, benIFSC, differs in spelling and case from
     * keyBeneficiaryIfsc, beneifsc, which is the one KEY_IFSC copies.
     */
    public static String keyBenAccountNumber = "benAccountNumber";
    public static String keyBenNickname = "benNick";
    public static String keyBenIfsc = "benIFSC";
    public static String keyBenName = "benName";
    public static String keyBenMobile = "benMobile";
    /**
     * OTC_KEY copies otc and REFERENCE_ID_KEY copies otcrefcode.
     */
    public static String keyOtc = "otc";
    public static String keyOtcRefCode = "otcrefcode";
    /**
     * benecode differs by one letter from keyBeneCode's bencode. KEY_BENE_CODE,
     * BENEFICIARY_ID_KEY, KEY_PAYEE_ID and REQUEST_ID_KEY all send benecode.
     */
    public static String keyBeneficiaryCode = "benecode";
    public static String keyBeneficiaryIfsc = "beneifsc";
    public static String keyAmountFull = "amount";
    /**
     * TRANSFER_REF_KEY copies transRefId and KEY_TRANSFER_MODE copies impstype, while
     * KEY_TRANSFER_REF, with a similar name, sends field1.
     */
    public static String keyTransRefId = "transRefId";
    public static String keyImpsType = "impstype";
    public static boolean isPaymentAllowed = true;
    /**
     * selectedIfsc below also starts as IFSC, so until it is reassigned,
     * selectedIfsc.equals(valueIfsc) is true.
     */
    public static String valueOtc = "OTC";
    public static String valueCust = "CUST";
    public static String valueIfsc = "IFSC";
    /** IFSC of the last beneficiary submitted in RblCreateBeneficiaryFragment. */
    public static String selectedIfsc = "IFSC";
    /**
     * PARAM_ROLE and keyUserType send role, PARAM_PACKAGE sends packageid, and PARAM_USERNAME,
     * KEY_NAME, USER_NAME and keyUserName send username.
     */
    public static String keyRole = "role";
    public static String keyPackageId = "packageid";
    public static String keyUsername = "username";
    public static String keyUser = "user";
    public static String labelAddress = "Address";
    /**
     * valueUser and keyUser are both user; KEY_SEARCH and userKey copy keyUser.
     */
    public static String valueUser = "user";
    public static String defaultUserId = "";
    public static String valueMy = "my";
    /**
     * Role names. USER_TYPE_VENDOR and defaultUserType copy Vendor, and USER_TYPE_DEALER,
     * USER_TYPE_MDEALER and USER_TYPE_SDEALER copy the other three. Comparisons with equals are
     * case-sensitive, so MDealer does not match mdealer.
     */
    public static String roleVendor = "Vendor";
    public static String roleDealer = "Dealer";
    public static String roleMDealer = "MDealer";
    public static String roleSDealer = "SDealer";
    /**
     * OperatorLookup.lookupOperatorName sets this to false each time it finds
     * AppState.operatorList empty and reloads it; nothing in this class sets it back to true.
     */
    public static boolean isOnlineCheckEnabled = true;
    public static boolean isCacheEnabled = true;
    public static boolean isRetryEnabled = false;
    /**
     * Both reload flags start true, and nothing in this class clears them.
     */
    public static boolean reloadBanks = true;
    public static boolean reloadPaymentModes = true;
    public static String keyPaymentModeId = "paymentmodeid";
    public static String keyPaymentInfo = "paymentinfo";
    /**
     * keyRequestMode copies wallet, and keyInfo and KEY_INFO copy paymentinfo.
     */
    public static String keyWallet = "wallet";
    public static String keyBankId = "bankid";
    public static String keyInput = "input";
    public static String keyType = "type";
    /**
     * REQUEST_ID sends prid, while REQUEST_ID_KEY sends benecode.
     */
    public static String keyPrId = "prid";
    public static String keyStatus = "status";
    public static String keyFrom = "from";
    public static String keyTo = "to";
    public static String keyId = "id";
    /**
     * Two more RechargeCallback slots and one ResultCallback2 slot, each null until other code
     * fills it.
     */
    public static RechargeCallback pendingList = null;
    public static RechargeCallback pendingListAlt = null;
    public static ResultCallback2 networkHelper = null;
    public static String msgDeductFiveRupees = "This will deduct \u20B9 5 from your wallet and \u20B9 1 will be credited to beneficiary's account. Are you sure to validate this beneficiary account?";

    // rbl
    public static String keyBeneCodeDmr = "bencode";
    /**
     * Account and transfer names for the rbl screens. Most repeat spellings from the keys block
     * under new field names; orgackno, bank and tranid appear only here.
     */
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
     * webBaseUrl keeps a trailing slash, so the path constants after it do not start with a slash
     * but do end with one. urlRblLogin thus becomes the base, a slash, ws/rbldmr/ and Login, with
     * no separator doubled or missing.
     */
    public static String webBaseUrl = AppConstants.baseWebUrl + "/";
    /**
     * mobileApiPath spells out the same ws/mobile/v5 path that apiBaseUrl builds separately.
     * Changing the version in one place leaves urlRblRecharge and urlRblRechargeRbl on the old
     * path while the apiBaseUrl family moves. urlRblRecharge ends in Recharge with a capital R, so
     * it is a different string from urlRecharge.
     */
    public static String mobileApiPath = "ws/mobile/v5/";
    public static String rblDmrApiPath = "ws/rbldmr/";
    /**
     * Unlike most URLs above, these are final, so run-time code cannot repoint them. They are
     * still built from non-final fields, so they are not compile-time constants.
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
     * These two sit under mobileApiPath, not rblDmrApiPath; TRANSFER_URL and
     * URL_VALIDATE_BENEFICIARY both copy urlRblRechargeRbl.
     */
    public static final String urlRblRechargeRbl = AppConstants.webBaseUrl + AppConstants.mobileApiPath + "Rechargerbl";
    public static final String urlRblRecharge = AppConstants.webBaseUrl + AppConstants.mobileApiPath + "Recharge";
    /**
     * Each label ends in space, colon, space, and the SHARE_ aliases copy all eight, so a value
     * appended to labelAmount reads Amount : 250.
     */
    public static String labelBankName = "Bank Name : ";
    public static String labelBankAccountNumber = "Bank Account Number : ";
    public static String labelBankIfsc = "Bank IFSC Code : ";
    public static String labelTransferType = "Transfer Type : ";
    public static String labelStatus = "Status : ";
    public static String labelAmount = "Amount : ";
    public static String labelTransId = "Trans ID : ";
    public static String labelTimestamp = "Timestamp : ";
    /**
     * Intent extra keys. Several aliases share one key, so a value put under one name is read
     * under another: EXTRA_ACK_NO and EXTRA_BENEFICIARY_ID; EXTRA_FROM_LOGIN,
     * EXTRA_PROFILE_REQUIRED and EXTRA_UPDATE_PROFILE; EXTRA_AMOUNT and EXTRA_REMARK;
     * EXTRA_MESSAGE and EXTRA_REFERENCE_ID; EXTRA_ACCOUNT_HOLDER, EXTRA_NAME and EXTRA_PAYEE_NAME;
     * EXTRA_BENEFICIARY_CODE and EXTRA_PAYEE_ID; EXTRA_REFERENCE_CODE and EXTRA_REQUEST_ID;
     * EXTRA_IFSC and EXTRA_IFSC_CODE; EXTRA_TRANSACTION_REF and EXTRA_TRANSACTION_REF_NO;
     * EXTRA_REMITTANCE_TYPE and EXTRA_TRANSFER_TYPE.
     */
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

    // Names the screens read, each standing for the declared field above that means the same.
    public static final String ABOUT_US = AppConstants.titleAboutUs;
    /**
     * Every field from here to the end is a static final copy, made once at class initialization
     * after every field above has its initial value. Reassigning a source field later leaves its
     * copies unchanged: if keyJson were set to xml at run time, FORMAT_VALUE would still hold
     * json. Because the sources are not constant variables, none of these are compile-time
     * constants, so none can serve as a switch case label.
     */
    public static final String ACCOUNT_FILLS = AppConstants.titleAccountFills;
    /**
     * keyFormat and keyJson pair up under many names: ACTION and ACTION_VALUE, APP_TYPE_KEY and
     * APP_TYPE_VALUE, the CHANNEL_, CLIENT_ and COMMON_PARAM_ pairs, FORMAT and FORMAT_VALUE,
     * LOGIN_TYPE and LOGIN_TYPE_DEFAULT, and sourceKey and sourceValue. Each pair sends format
     * with the value json.
     */
    public static final String ACTION = AppConstants.keyFormat;
    /**
     * Apart from ACTION_VALUE, each ACTION_ name with a suffix holds a full endpoint URL rather
     * than a short action word. For example, ACTION_LOGIN is urlLogin and ACTION_REFUND is
     * urlComplaint.
     */
    public static final String ACTION_CLEAR_NOTIFICATIONS = AppConstants.urlClearNotifications;
    public static final String ACTION_DELETE_REQUEST = AppConstants.urlPaymentRequestDelete;
    public static final String ACTION_HISTORY_LIST = AppConstants.urlTransactions;
    public static final String ACTION_LOAD_NOTIFICATIONS = AppConstants.urlNotifications;
    public static final String ACTION_LOGIN = AppConstants.urlLogin;
    public static final String ACTION_REFUND = AppConstants.urlComplaint;
    public static final String ACTION_UPDATE_PROFILE = AppConstants.urlUpdateProfile;
    public static final String ACTION_VALUE = AppConstants.keyJson;
    public static final String ACTION_VERIFY_OTP = AppConstants.urlLoginOtp;
    /**
     * AMOUNT sends amt, while AMOUNT_KEY sends amount. AMOUNT_PREFIX is the rupee sign and a
     * space, and AMOUNT_SUFFIX is CR.
     */
    public static final String AMOUNT = AppConstants.keyAmount;
    public static final String AMOUNT_KEY = AppConstants.keyAmountFull;
    public static final String AMOUNT_PREFIX = AppConstants.currencySymbolSpaced;
    public static final String AMOUNT_SUFFIX = AppConstants.suffixCredit;
    public static final String APP_TYPE_KEY = AppConstants.keyFormat;
    public static final String APP_TYPE_VALUE = AppConstants.keyJson;
    public static final String APP_VERSION_KEY = AppConstants.versionKey;
    public static final String BANK_DETAILS = AppConstants.titleBankDetails;
    /**
     * The BENEFICIARY_ names hold rbl URLs: delete is DeactivateBeneficiary, list is
     * QueryBeneficiaryList and validate is the resend-OTP endpoint. DELETE_URL below is the other
     * family's deleteBeneficiary.
     */
    public static final String BENEFICIARY_DELETE_URL = AppConstants.urlRblDeactivateBeneficiary;
    public static final String BENEFICIARY_ID_KEY = AppConstants.keyBeneficiaryCode;
    public static final String BENEFICIARY_LIST_URL = AppConstants.urlRblQueryBeneficiaryList;
    public static final String BENEFICIARY_VALIDATE_URL = AppConstants.urlRblResendBeneficiaryOtp;
    public static final String BILL_DETAILS_URL = AppConstants.viewBillUrl;
    public static final String CHANGE_PASSWORD = AppConstants.titleChangePassword;
    public static final String CHANNEL_KEY = AppConstants.keyFormat;
    public static final String CHANNEL_VALUE = AppConstants.keyJson;
    public static final String CLIENT_KEY = AppConstants.keyFormat;
    public static final String CLIENT_VALUE = AppConstants.keyJson;
    /**
     * CODE_KEY, KEY_CODE, KEY_LIMIT, KEY_TYPE, PARAM_ACTION, TRANSACTION_KIND and typeKey all send
     * rows.
     */
    public static final String CODE_KEY = AppConstants.keyRows;
    public static final String COMMON_PARAM_KEY = AppConstants.keyFormat;
    public static final String COMMON_PARAM_VALUE = AppConstants.keyJson;
    public static final String CONTACT_US = AppConstants.titleContactUs;
    public static final String CONTACT_US_TITLE = AppConstants.titleContactUs;
    public static final String CURRENCY = AppConstants.currencySymbolSpaced;
    public static final String CURRENCY_PREFIX = AppConstants.currencySymbolSpaced;
    public static final String CURRENCY_SYMBOL = AppConstants.currencySymbolSpaced;
    public static final String DATE_FORMAT = AppConstants.apiDateFormat;
    public static final String DEALER_PANEL_TITLE = AppConstants.titleDistributorPanel;
    /**
     * Captures the initial false of isDebugMode once; this, config and debug stay false whatever
     * isDebugMode is set to later.
     */
    public static final boolean DEBUG = AppConstants.isDebugMode;
    public static final String DEDUCTION_SUFFIX = AppConstants.suffixDebit;
    public static final String DEFAULT_PARAM_VALUE = AppConstants.keyJson;
    /**
     * These hold values, not names: DEFAULT_SEARCH_BY is 0, DEFAULT_SECRET is 00 and DEFAULT_TYPE
     * is 50. HISTORY_ACTION, OPCODE_HISTORY, STATEMENT_CODE, TRANSACTION_KIND_VALUE, PAGE_LIMIT
     * and searchType are 50 too.
     */
    public static final String DEFAULT_SEARCH_BY = AppConstants.defaultOffset;
    public static final String DEFAULT_SECRET = AppConstants.zeroDigits;
    public static final String DEFAULT_TYPE = AppConstants.defaultPageSize;
    public static final String DELETE_URL = AppConstants.urlDmrDeleteBeneficiary;
    public static final String DEVICE_ANDROID = AppConstants.keyJson;
    /**
     * DEVICE_ID, DEVICE_KEY, KEY_DEVICE_ID and KEY_LOGIN_DEVICE all send deviceid.
     */
    public static final String DEVICE_ID = AppConstants.keyDeviceId;
    public static final String DEVICE_KEY = AppConstants.keyDeviceId;
    public static final String DMR_ACCOUNT_FILLS = AppConstants.titleDmrAccountFills;
    public static final String DMR_HISTORY = AppConstants.titleDmrHistory;
    public static final String DMR_HISTORY_TYPE = AppConstants.keyJson;
    public static final String DMR_HISTORY_URL = AppConstants.urlTransactionsDmr;
    public static final String DMR_LABEL = AppConstants.labelDmr;
    public static final String DMR_REPORT_URL = AppConstants.urlTodaysReportDmr;
    public static final String DOMAIN = AppConstants.keyJson;
    /**
     * The numbered error aliases map status codes to texts: ERROR_404, ERROR_500, ERROR_503 and
     * ERROR_504 copy the not-found, internal-error, maintenance and gateway-timeout messages. The
     * error404Message names further down repeat the same mapping.
     */
    public static final String ERROR_404 = AppConstants.msgNotFound;
    public static final String ERROR_500 = AppConstants.msgInternalError;
    public static final String ERROR_503 = AppConstants.msgMaintenance;
    public static final String ERROR_504 = AppConstants.msgGatewayTimeout;
    public static final String ERROR_DEFAULT = AppConstants.msgGenericError;
    public static final String ERROR_GATEWAY_TIMEOUT = AppConstants.msgGatewayTimeout;
    public static final String ERROR_GENERIC = AppConstants.msgGenericError;
    public static final String ERROR_NOT_FOUND = AppConstants.msgNotFound;
    public static final String ERROR_SERVER = AppConstants.msgInternalError;
    public static final String ERROR_TIMEOUT = AppConstants.msgGatewayTimeout;
    public static final String ERROR_UNAVAILABLE = AppConstants.msgMaintenance;
    public static final String EXTRA_ACCOUNT_HOLDER = AppConstants.extraBeneficiaryName;
    public static final String EXTRA_ACCOUNT_NUMBER = AppConstants.extraAccountNumber;
    public static final String EXTRA_ACK_NO = AppConstants.extraAckNo;
    public static final String EXTRA_AMOUNT = AppConstants.extraAmount;
    public static final String EXTRA_BANK_NAME = AppConstants.extraBankName;
    public static final String EXTRA_BENEFICIARY_CODE = AppConstants.extraBeneficiaryCode;
    public static final String EXTRA_BENEFICIARY_ID = AppConstants.extraAckNo;
    public static final String EXTRA_FROM_LOGIN = AppConstants.extraFromLogin;
    public static final String EXTRA_IFSC = AppConstants.extraIfsc;
    public static final String EXTRA_IFSC_CODE = AppConstants.extraIfsc;
    public static final String EXTRA_MESSAGE = AppConstants.extraReferenceId;
    public static final String EXTRA_MOBILE_NUMBER = AppConstants.extraMobileNumber;
    public static final String EXTRA_NAME = AppConstants.extraBeneficiaryName;
    public static final String EXTRA_PAYEE_ID = AppConstants.extraBeneficiaryCode;
    public static final String EXTRA_PAYEE_NAME = AppConstants.extraBeneficiaryName;
    public static final String EXTRA_PROFILE_REQUIRED = AppConstants.extraFromLogin;
    public static final String EXTRA_REFERENCE_CODE = AppConstants.extraRequestId;
    public static final String EXTRA_REFERENCE_ID = AppConstants.extraReferenceId;
    public static final String EXTRA_REMARK = AppConstants.extraAmount;
    public static final String EXTRA_REMITTANCE_TYPE = AppConstants.extraTransferType;
    public static final String EXTRA_REQUEST_ID = AppConstants.extraRequestId;
    public static final String EXTRA_TRANSACTION_REF = AppConstants.extraTransactionRefNo;
    public static final String EXTRA_TRANSACTION_REF_NO = AppConstants.extraTransactionRefNo;
    public static final String EXTRA_TRANSFER_TYPE = AppConstants.extraTransferType;
    public static final String EXTRA_UPDATE_PROFILE = AppConstants.extraFromLogin;
    public static final String EXTRA_USERNAME = AppConstants.extraUsername;
    public static final String EXTRA_USER_TYPE = AppConstants.extraUserType;
    public static final String FEEDBACK = AppConstants.titleShareFeedback;
    public static final String FORGOT_URL = AppConstants.urlForgot;
    public static final String FORMAT = AppConstants.keyFormat;
    public static final String FORMAT_VALUE = AppConstants.keyJson;
    /**
     * FROM_DATE, FROM_DATE_KEY, KEY_FROM_DATE, KEY_START_DATE, PARAM_FROM_DATE and fromDateKey
     * send dt1, and the matching TO_ and end-date names send dt2.
     */
    public static final String FROM_DATE = AppConstants.keyDate1;
    public static final String FROM_DATE_KEY = AppConstants.keyDate1;
    public static final String GATEWAY_TIMEOUT_MESSAGE = AppConstants.msgGatewayTimeout;
    public static final String GENERIC_ERROR_MESSAGE = AppConstants.msgGenericError;
    public static final String HISTORY = AppConstants.titleRechargeHistory;
    public static final String HISTORY_ACTION = AppConstants.defaultPageSize;
    public static final String HISTORY_SERVICE = AppConstants.defaultOffset;
    public static final String HISTORY_URL = AppConstants.urlTransactions;
    /**
     * IMAGE_BASE_URL is the bare base with its trailing slash, not urlProviderImage, so an image
     * path appended to it must include its own folders.
     */
    public static final String IMAGE_BASE_URL = AppConstants.webBaseUrl;
    public static final String KEY_ACCOUNT_ID = AppConstants.keyDate1;
    public static final String KEY_ACCOUNT_NUMBER = AppConstants.keyMn;
    public static final String KEY_ACCOUNT_TYPE = AppConstants.keyDate2;
    public static final String KEY_AC_NUMBER = AppConstants.keyField2;
    public static final String KEY_AMOUNT = AppConstants.keyAmountShort;
    public static final String KEY_BENE_CODE = AppConstants.keyBeneficiaryCode;
    public static final String KEY_BILL_PARAM = AppConstants.keyField1;
    public static final String KEY_BILL_SUB_PARAM = AppConstants.keyField2;
    public static final String KEY_CHANNEL_CODE = AppConstants.keyAmountShort;
    public static final String KEY_CODE = AppConstants.keyRows;
    public static final String KEY_CUSTOMER_ID = AppConstants.keyNumber;
    public static final String KEY_CUSTOMER_NUMBER = AppConstants.keyNumber;
    public static final String KEY_CUSTOMER_REQUEST = AppConstants.keyField2;
    public static final String KEY_CUSTOMER_TYPE_CODE = AppConstants.keyField1;
    public static final String KEY_DEFAULT_PARAM = AppConstants.keyFormat;
    public static final String KEY_DEVICE_ID = AppConstants.keyDeviceId;
    public static final String KEY_DEVICE_MODEL = AppConstants.keyDeviceModel;
    public static final String KEY_DOB = AppConstants.keyDob;
    public static final String KEY_DOMAIN = AppConstants.keyFormat;
    public static final String KEY_EMAIL = AppConstants.keyEmail;
    public static final String KEY_END_DATE = AppConstants.keyDate2;
    /**
     * KEY_FCM_TOKEN sends regid, the same name as keyRegId.
     */
    public static final String KEY_FCM_TOKEN = AppConstants.keyRegId;
    public static final String KEY_FIELD_ONE = AppConstants.keyField1;
    public static final String KEY_FIELD_TWO = AppConstants.keyField2;
    public static final String KEY_FIRST_NAME = AppConstants.keyFirstName;
    public static final String KEY_FROM_DATE = AppConstants.keyDate1;
    /**
     * KEY_IFSC sends beneifsc, not ifsc.
     */
    public static final String KEY_IFSC = AppConstants.keyBeneficiaryIfsc;
    public static final String KEY_INFO = AppConstants.keyPaymentInfo;
    public static final String KEY_KEYWORD = AppConstants.keyMn;
    public static final String KEY_LAST_NAME = AppConstants.keyLastName;
    public static final String KEY_LIMIT = AppConstants.keyRows;
    public static final String KEY_LOGIN_DEVICE = AppConstants.keyDeviceId;
    public static final String KEY_LOGIN_PIN = AppConstants.keyPin;
    public static final String KEY_MOBILE = AppConstants.keyMobileFull;
    public static final String KEY_MODE = AppConstants.keyFormat;
    /**
     * KEY_NAME and USER_NAME send username, while KEY_USERNAME sends uid.
     */
    public static final String KEY_NAME = AppConstants.keyUsername;
    public static final String KEY_NEW_PASSWORD = AppConstants.keyNewPassword;
    public static final String KEY_NOTIFICATION_ID = AppConstants.keyId;
    public static final String KEY_NUMBER = AppConstants.keyMn;
    public static final String KEY_OFFSET = AppConstants.keyOffset;
    public static final String KEY_OLD_PASSWORD = AppConstants.keyOldPassword;
    public static final String KEY_OPCODE = AppConstants.keyFormat;
    public static final String KEY_OPERATOR_CODE = AppConstants.keyOperator;
    public static final String KEY_OTP = AppConstants.keyOtp;
    public static final String KEY_PASSWORD = AppConstants.keyPassword;
    public static final String KEY_PAYEE_ID = AppConstants.keyBeneficiaryCode;
    public static final String KEY_PAYMENT_ID = AppConstants.keyPaymentModeId;
    public static final String KEY_PAYMENT_TYPE = AppConstants.keyField2;
    public static final String KEY_PIN = AppConstants.keyPassword;
    public static final String KEY_PLATFORM = AppConstants.keyFormat;
    public static final String KEY_PREFIX = AppConstants.keyField1;
    public static final String KEY_REMITTER_CODE = AppConstants.keyMn;
    public static final String KEY_REQUEST_FORMAT = AppConstants.keyFormat;
    public static final String KEY_REQUEST_ID = AppConstants.keyRequestId;
    public static final String KEY_REQUEST_TYPE = AppConstants.keyType;
    public static final String KEY_SEARCH = AppConstants.keyUser;
    /**
     * KEY_SEARCH_BY, PAGE, PARAM_SERVICE, TYPE_KEY, actionKey and KEY_OFFSET all send offset.
     */
    public static final String KEY_SEARCH_BY = AppConstants.keyOffset;
    public static final String KEY_SERVICE = AppConstants.keyFormat;
    public static final String KEY_SERVICE_CODE = AppConstants.keyOperator;
    public static final String KEY_SESSION = AppConstants.keySession;
    public static final String KEY_SOURCE = AppConstants.keyFormat;
    public static final String KEY_START_DATE = AppConstants.keyDate1;
    public static final String KEY_STATUS = AppConstants.keyStatus;
    public static final String KEY_TOKEN = AppConstants.keyApiToken;
    public static final String KEY_TO_DATE = AppConstants.keyDate2;
    public static final String KEY_TRANSFER_MODE = AppConstants.keyImpsType;
    public static final String KEY_TRANSFER_REF = AppConstants.keyField1;
    public static final String KEY_TXN_ID = AppConstants.keyRequestId;
    public static final String KEY_TYPE = AppConstants.keyRows;
    public static final String KEY_USERNAME = AppConstants.keyUserId;
    public static final String KEY_USER_ID = AppConstants.keyUserId;
    public static final String KEY_WALLET = AppConstants.keyWallet;
    public static final String LABEL_BALANCE = AppConstants.labelMain;
    public static final String LABEL_CARD_BALANCE = AppConstants.labelCardBalance;
    public static final String LABEL_CREDIT_LIMIT = AppConstants.labelTransferLimit;
    public static final String LABEL_DMR_BALANCE = AppConstants.labelDmr;
    public static final String LOADING_MESSAGE = AppConstants.msgPleaseWait;
    public static final String LOGIN_MOBILE_KEY = AppConstants.keyUserId;
    /**
     * LOGIN_OPCODE, LOGIN_PATH, LOGIN_SERVICE and LOGIN_URL, along with ACTION_LOGIN above, all
     * hold the same urlLogin string.
     */
    public static final String LOGIN_OPCODE = AppConstants.urlLogin;
    public static final String LOGIN_PATH = AppConstants.urlLogin;
    public static final String LOGIN_PIN_KEY = AppConstants.keyPassword;
    public static final String LOGIN_SERVICE = AppConstants.urlLogin;
    public static final String LOGIN_TYPE = AppConstants.keyFormat;
    public static final String LOGIN_TYPE_DEFAULT = AppConstants.keyJson;
    public static final String LOGIN_URL = AppConstants.urlLogin;
    public static final String LOGOUT = AppConstants.titleLogout;
    public static final String MAIN_REPORT_URL = AppConstants.urlTodaysReport;
    public static final String MENU_ABOUT_US = AppConstants.titleAboutUs;
    public static final String MENU_ABOUT_US_TITLE = AppConstants.titleAboutUs;
    public static final String MENU_ACCOUNT_FILLS = AppConstants.titleAccountFills;
    public static final String MENU_ACCOUNT_FILLS_TITLE = AppConstants.titleAccountFills;
    public static final String MENU_BANK_DETAILS = AppConstants.titleBankDetails;
    public static final String MENU_BANK_DETAILS_TITLE = AppConstants.titleBankDetails;
    public static final String MENU_CHANGE_PASSWORD = AppConstants.titleChangePassword;
    public static final String MENU_CHANGE_PASSWORD_TITLE = AppConstants.titleChangePassword;
    public static final String MENU_CONTACT_US = AppConstants.titleContactUs;
    public static final String MENU_CONTACT_US_TITLE = AppConstants.titleContactUs;
    /**
     * MENU_DEALER_PANEL shows the distributor title, but MENU_DEALER_PANEL_TITLE shows the master
     * distributor title.
     */
    public static final String MENU_DEALER_PANEL = AppConstants.titleDistributorPanel;
    public static final String MENU_DEALER_PANEL_TITLE = AppConstants.titleMasterDistributorPanel;
    public static final String MENU_DMR_ACCOUNT_FILLS = AppConstants.titleDmrAccountFills;
    public static final String MENU_DMR_ACCOUNT_FILLS_TITLE = AppConstants.titleDmrAccountFills;
    public static final String MENU_DMR_HISTORY = AppConstants.titleDmrHistory;
    public static final String MENU_DMR_HISTORY_TITLE = AppConstants.titleDmrHistory;
    /**
     * MENU_DOWN and MENU_DOWNLOADS_TITLE both show the downline transactions title.
     */
    public static final String MENU_DOWN = AppConstants.titleDownlineTransactions;
    public static final String MENU_DOWNLOADS_TITLE = AppConstants.titleDownlineTransactions;
    public static final String MENU_FEEDBACK = AppConstants.titleShareFeedback;
    public static final String MENU_FEEDBACK_TITLE = AppConstants.titleShareFeedback;
    public static final String MENU_HISTORY = AppConstants.titleRechargeHistory;
    public static final String MENU_HISTORY_TITLE = AppConstants.titleRechargeHistory;
    public static final String MENU_LOGOUT = AppConstants.titleLogout;
    public static final String MENU_LOGOUT_TITLE = AppConstants.titleLogout;
    public static final String MENU_NOTIFICATIONS = AppConstants.titleNotifications;
    public static final String MENU_NOTIFICATIONS_TITLE = AppConstants.titleNotifications;
    public static final String MENU_PAYMENT_REQUEST = AppConstants.titlePaymentRequest;
    public static final String MENU_PAYMENT_REQUESTS_TITLE = AppConstants.titlePaymentRequest;
    public static final String MENU_PROFILE = AppConstants.titleProfile;
    public static final String MENU_PROFILE_TITLE = AppConstants.titleProfile;
    public static final String MENU_SDEALER_PANEL_TITLE = AppConstants.titleSuperDistributorPanel;
    public static final String MENU_SOCIAL = AppConstants.titleRechargeCommission;
    public static final String MENU_SOCIAL_TITLE = AppConstants.titleRechargeCommission;
    public static final String MENU_TRANSACTION = AppConstants.titleTransactionSearch;
    public static final String MENU_TRANSACTIONS_TITLE = AppConstants.titleTransactionSearch;
    public static final String MENU_USER_PAYMENT_REQUEST = AppConstants.titleUserPaymentRequest;
    public static final String MENU_USER_PAYMENT_REQUESTS_TITLE = AppConstants.titleUserPaymentRequest;
    public static final String MENU_VIEW_BILL = AppConstants.titleViewBill;
    public static final String MENU_VIEW_BILL_TITLE = AppConstants.titleViewBill;
    public static final String MESSAGE_LOADING = AppConstants.msgPleaseWait;
    public static final int MIN_HISTORY_SIZE = AppConstants.minPageRows;
    public static final int MIN_RESULTS = AppConstants.minPageRows;
    public static final String MOBILE_KEY = AppConstants.keyNumber;
    public static final String MODE_VALUE = AppConstants.keyJson;
    public static final String MSG_PLEASE_WAIT = AppConstants.msgPleaseWait;
    public static final String NEGATIVE_SUFFIX = AppConstants.suffixDebit;
    public static final String NOT_FOUND_MESSAGE = AppConstants.msgNotFound;
    public static final String NUMBER_KEY = AppConstants.keyMn;
    /**
     * The OPCODE_ names hold full urlDmr URLs, except OPCODE_HISTORY, which is 50, and
     * OPCODE_VALUE, which is json.
     */
    public static final String OPCODE_ACCOUNT_DETAILS = AppConstants.urlDmrGetBalance;
    public static final String OPCODE_BENEFICIARY_LIST = AppConstants.urlDmrGetBeneficiaries;
    public static final String OPCODE_HISTORY = AppConstants.defaultPageSize;
    public static final String OPCODE_REGISTER_CUSTOMER = AppConstants.urlDmrRegisterCustomer;
    public static final String OPCODE_VALUE = AppConstants.keyJson;
    public static final String OTC_KEY = AppConstants.keyOtc;
    public static final String OTC_OPCODE = AppConstants.urlDmrAddBeneficiaryOtc;
    public static final String PAGE = AppConstants.keyOffset;
    public static final String PAGE_LIMIT = AppConstants.defaultPageSize;
    public static final String PARAM_ACTION = AppConstants.keyRows;
    public static final String PARAM_ADDRESS = AppConstants.keyAddress;
    public static final String PARAM_DEVICE_TYPE = AppConstants.keyFormat;
    public static final String PARAM_EMAIL = AppConstants.keyEmail;
    public static final String PARAM_FIRST_NAME = AppConstants.keyFirstName;
    public static final String PARAM_FROM_DATE = AppConstants.keyDate1;
    public static final String PARAM_KEY = AppConstants.versionKey;
    public static final String PARAM_NAME = AppConstants.keyName;
    public static final String PARAM_NUMBER = AppConstants.keyMobileFull;
    public static final String PARAM_PACKAGE = AppConstants.keyPackageId;
    public static final String PARAM_REQUEST_TYPE = AppConstants.keyFormat;
    public static final String PARAM_ROLE = AppConstants.keyRole;
    public static final String PARAM_SERVICE = AppConstants.keyOffset;
    public static final String PARAM_STATUS = AppConstants.keyStatus;
    public static final String PARAM_TO_DATE = AppConstants.keyDate2;
    public static final String PARAM_USERNAME = AppConstants.keyUsername;
    public static final String PARAM_USER_ID = AppConstants.keyUserId;
    /**
     * Copy of appVersion taken at initialization; a run-time change to appVersion does not reach
     * it.
     */
    public static final String PARAM_VALUE = AppConstants.appVersion;
    public static final String PAYMENT_REQUEST = AppConstants.titlePaymentRequest;
    public static final String PAYMENT_REQUEST_ACTION = AppConstants.urlMyPaymentRequests;
    public static final String PAYMENT_REQUEST_URL = AppConstants.urlAddBalance;
    public static final String PLATFORM_ANDROID = AppConstants.keyJson;
    public static final String POSITIVE_SUFFIX = AppConstants.suffixCredit;
    public static final String PROFILE = AppConstants.titleProfile;
    /**
     * PROFILE_URL is the rbl Login endpoint.
     */
    public static final String PROFILE_URL = AppConstants.urlRblLogin;
    public static final String PROGRESS_MESSAGE = AppConstants.msgPleaseWait;
    public static final String RECHARGE_URL = AppConstants.urlRecharge;
    public static final String REFERENCE_ID_KEY = AppConstants.keyOtcRefCode;
    public static final String REFUND_CLAIM_URL = AppConstants.urlRblValidateRefundAcVerify;
    public static final String REFUND_ID = AppConstants.keyRequestId;
    public static final String REFUND_URL = AppConstants.urlComplaint;
    public static final String REF_ID = AppConstants.keyPaymentModeId;
    public static final String REGISTER_URL = AppConstants.urlRegister;
    public static final String REMITTER_STATUS_URL = AppConstants.urlRblQueryRegistration;
    public static final String REPORT_TITLE = AppConstants.titleReports;
    /**
     * REQUEST_CREDIT and PAYMENT_REQUEST_URL both hold the addbalance URL; REQUEST_DEBIT holds
     * reversebalance.
     */
    public static final String REQUEST_CREDIT = AppConstants.urlAddBalance;
    public static final String REQUEST_DEBIT = AppConstants.urlReverseBalance;
    public static final String REQUEST_FORMAT = AppConstants.keyJson;
    public static final String REQUEST_HISTORY = AppConstants.keyJson;
    public static final String REQUEST_ID = AppConstants.keyPrId;
    public static final String REQUEST_ID_KEY = AppConstants.keyBeneficiaryCode;
    public static final String REQUEST_PAYMENT_MODES = AppConstants.urlPaymentModes;
    public static final String REQUEST_TYPE_MY = AppConstants.valueMy;
    public static final String RESEND_OPCODE = AppConstants.urlDmrAddBeneficiaryOtcResend;
    public static final String RETRANSFER_OPCODE = AppConstants.urlDmrReInitialize;
    public static final String SEPARATOR = AppConstants.lineBreakHtml;
    public static final String SERVER_ERROR_MESSAGE = AppConstants.msgInternalError;
    public static final String SERVICE_CODE = AppConstants.keyJson;
    public static final String SERVICE_UNAVAILABLE_MESSAGE = AppConstants.msgMaintenance;
    public static final String SESSION_ID_KEY = AppConstants.keySession;
    /**
     * KeepAlive is reached under SESSION_REFRESH_URL, URL_FETCH_SENDER, URL_REMITTER_DETAILS and
     * URL_SESSION_REFRESH, four names for one URL.
     */
    public static final String SESSION_REFRESH_URL = AppConstants.urlRblKeepAlive;
    public static final String SESSION_RESET_FLAG = AppConstants.actionLogout;
    public static final String SESSION_RESET_VALUE = AppConstants.zeroDigits;
    public static final String SETTINGS_PATH = AppConstants.urlGetSettings;
    public static final String SHARE_ACCOUNT_LABEL = AppConstants.labelBankAccountNumber;
    public static final String SHARE_AMOUNT_LABEL = AppConstants.labelAmount;
    public static final String SHARE_BANK_LABEL = AppConstants.labelBankName;
    public static final String SHARE_IFSC_LABEL = AppConstants.labelBankIfsc;
    public static final String SHARE_STATUS_LABEL = AppConstants.labelStatus;
    public static final String SHARE_TIME_LABEL = AppConstants.labelTimestamp;
    public static final String SHARE_TRANID_LABEL = AppConstants.labelTransId;
    public static final String SHARE_TYPE_LABEL = AppConstants.labelTransferType;
    public static final String SOURCE_ANDROID = AppConstants.keyJson;
    public static final String SOURCE_APP = AppConstants.keyJson;
    public static final int SPLASH_DELAY = AppConstants.timeoutMillis;
    public static final String STATEMENT_CODE = AppConstants.defaultPageSize;
    public static final String STATEMENT_TITLE = AppConstants.titleDmrAccountFills;
    public static final String STATEMENT_TYPE = AppConstants.defaultOffset;
    public static final String STATUS = AppConstants.keyStatus;
    public static final String STATUS_KEY = AppConstants.keyStatus;
    public static final String TITLE_ACCOUNT_FILLS = AppConstants.titleAccountFills;
    public static final String TITLE_BANK_DETAILS = AppConstants.titleBankDetails;
    public static final String TITLE_CHANGE_PASSWORD = AppConstants.titleChangePassword;
    public static final String TITLE_HISTORY = AppConstants.titleRechargeHistory;
    public static final String TITLE_NOTIFICATIONS = AppConstants.titleNotifications;
    public static final String TITLE_VENDOR_PANEL = AppConstants.titleRetailerPanel;
    public static final String TITLE_VIEW_BILL = AppConstants.titleViewBill;
    /**
     * TOOLBAR_TITLE and toolbarTitle further down differ only in case and hold different titles:
     * master distributor and downline transactions.
     */
    public static final String TOOLBAR_TITLE = AppConstants.titleMasterDistributorPanel;
    public static final String TO_DATE = AppConstants.keyDate2;
    public static final String TO_DATE_KEY = AppConstants.keyDate2;
    public static final String TRANSACTION_ID = AppConstants.keyRequestId;
    public static final String TRANSACTION_ID_KEY = AppConstants.keyRequestId;
    public static final String TRANSACTION_KIND = AppConstants.keyRows;
    public static final String TRANSACTION_KIND_VALUE = AppConstants.defaultPageSize;
    public static final String TRANSFER_REF_KEY = AppConstants.keyTransRefId;
    public static final String TRANSFER_URL = AppConstants.urlRblRechargeRbl;
    /**
     * TYPE sends status, the same name as STATUS, STATUS_KEY, KEY_STATUS and PARAM_STATUS.
     */
    public static final String TYPE = AppConstants.keyStatus;
    public static final String TYPE_KEY = AppConstants.keyOffset;
    public static final String UPDATE_REQUEST_URL = AppConstants.urlUpdatePaymentRequestStatus;
    /**
     * URL_ACCOUNT_FILLS and URL_ACCOUNT_HISTORY are the same mystatementnew URL. URL_STATEMENT is
     * the dmr variant, and URL_HISTORY and DMR_HISTORY_URL are transactionsdmr.
     */
    public static final String URL_ACCOUNT_FILLS = AppConstants.urlMyStatementNew;
    public static final String URL_ACCOUNT_HISTORY = AppConstants.urlMyStatementNew;
    /**
     * URL_ACCOUNT_LIMIT, URL_REMITTER_LIMITS and REMITTER_STATUS_URL all hold the
     * QueryRegistration URL.
     */
    public static final String URL_ACCOUNT_LIMIT = AppConstants.urlRblQueryRegistration;
    public static final String URL_ADD_BENEFICIARY = AppConstants.urlRblBeneficiaryRegistration;
    /**
     * URL_BALANCE is the operators endpoint.
     */
    public static final String URL_BALANCE = AppConstants.urlOperators;
    public static final String URL_BANK_DETAILS = AppConstants.urlBanks;
    public static final String URL_BENEFICIARY_LIST = AppConstants.urlRblQueryBeneficiaryList;
    public static final String URL_CHANGE_PASSWORD = AppConstants.urlChange;
    public static final String URL_COMPLETION_STATUS = AppConstants.urlComplaint;
    /**
     * URL_CONFIG, URL_SITE_SETTINGS and SETTINGS_PATH all hold getsettings.
     */
    public static final String URL_CONFIG = AppConstants.urlGetSettings;
    public static final String URL_CREATE_SENDER = AppConstants.urlRblSenderRegistration;
    public static final String URL_CREATE_USER = AppConstants.urlCreateUser;
    public static final String URL_DOWNLINE = AppConstants.urlDownlineTransactions;
    public static final String URL_FETCH_PACKAGES = AppConstants.urlPackages;
    public static final String URL_FETCH_SENDER = AppConstants.urlRblKeepAlive;
    public static final String URL_HISTORY = AppConstants.urlTransactionsDmr;
    public static final String URL_OPERATOR_LOOKUP = AppConstants.urlGetOperator;
    public static final String URL_PAYMENT_REQUESTS = AppConstants.urlPaymentRequests;
    public static final String URL_RECHARGE = AppConstants.urlRecharge;
    public static final String URL_REFUND_CONFIRM = AppConstants.urlRblValidateRefundTransaction;
    public static final String URL_REFUND_REQUEST = AppConstants.urlRblRefundTransaction;
    public static final String URL_REMITTER_DETAILS = AppConstants.urlRblKeepAlive;
    public static final String URL_REMITTER_LIMITS = AppConstants.urlRblQueryRegistration;
    public static final String URL_RESEND_OTP = AppConstants.urlRblResendBeneficiaryOtp;
    public static final String URL_SESSION_REFRESH = AppConstants.urlRblKeepAlive;
    public static final String URL_SITE_SETTINGS = AppConstants.urlGetSettings;
    public static final String URL_STATEMENT = AppConstants.urlMyStatementNewDmr;
    public static final String URL_TRANSACTION_RECORDS = AppConstants.urlRblGetHistory;
    public static final String URL_VALIDATE_BENEFICIARY = AppConstants.urlRblRechargeRbl;
    public static final String URL_VERIFY_OTP = AppConstants.urlRblValidateBeneficiaryRegistration;
    public static final String URL_VERIFY_OTP_NO_TXN = AppConstants.urlRblValidateDeactivateBeneficiary;
    public static final String URL_VIEW_BILL = AppConstants.viewBillUrl;
    public static final String USERNAME_KEY = AppConstants.keyUserId;
    public static final String USER_ID_KEY = AppConstants.keyUserId;
    public static final String USER_NAME = AppConstants.keyUsername;
    public static final String USER_TYPE_DEALER = AppConstants.roleDealer;
    public static final String USER_TYPE_MDEALER = AppConstants.roleMDealer;
    public static final String USER_TYPE_SDEALER = AppConstants.roleSDealer;
    public static final String USER_TYPE_VENDOR = AppConstants.roleVendor;
    public static final String VALIDATION_CONFIRM_MESSAGE = AppConstants.msgDeductFiveRupees;
    public static final String VALUE_SOURCE = AppConstants.keyJson;
    public static final String VALUE_SOURCE_APP = AppConstants.keyJson;
    public static final String VERSION_LABEL = AppConstants.labelVersion;
    /**
     * The camel-case names from here on follow the same copy rule. config and debug copy
     * isDebugMode like DEBUG, and the error and message names give the same texts as the ERROR_
     * ones.
     */
    public static final String actionKey = AppConstants.keyOffset;
    public static final String appCode = AppConstants.keyJson;
    public static final String categoryKey = AppConstants.keyTitle;
    public static final boolean config = AppConstants.isDebugMode;
    public static final String dateFormat = AppConstants.apiDateFormat;
    public static final boolean debug = AppConstants.isDebugMode;
    public static final String defaultErrorMessage = AppConstants.msgGenericError;
    public static final String defaultUserType = AppConstants.roleVendor;
    public static final String downloadsEndpoint = AppConstants.urlDownlineUsers;
    public static final String error404Message = AppConstants.msgNotFound;
    public static final String error500Message = AppConstants.msgInternalError;
    public static final String error503Message = AppConstants.msgMaintenance;
    public static final String error504Message = AppConstants.msgGatewayTimeout;
    public static final String errorDefault = AppConstants.msgGenericError;
    public static final String errorNotFound = AppConstants.msgNotFound;
    public static final String errorServer = AppConstants.msgInternalError;
    public static final String errorTimeout = AppConstants.msgGatewayTimeout;
    public static final String errorUnavailable = AppConstants.msgMaintenance;
    public static final String feedbackEndpoint = AppConstants.urlFeedback;
    public static final String feedbackTitle = AppConstants.titleShareFeedback;
    public static final String fromDateKey = AppConstants.keyDate1;
    public static final String gatewayTimeoutMessage = AppConstants.msgGatewayTimeout;
    public static final String genericErrorMessage = AppConstants.msgGenericError;
    public static final String internalErrorMessage = AppConstants.msgInternalError;
    public static final String keyAppCode = AppConstants.keyFormat;
    public static final String keyInfo = AppConstants.keyPaymentInfo;
    public static final String keyPaymentId = AppConstants.keyPaymentModeId;
    /**
     * keyRequestMode sends wallet and keyUserType sends role.
     */
    public static final String keyRequestMode = AppConstants.keyWallet;
    public static final String keySessionToken = AppConstants.keyApiToken;
    public static final String keyTransactionId = AppConstants.keyRequestId;
    public static final String keyUserName = AppConstants.keyUsername;
    public static final String keyUserType = AppConstants.keyRole;
    public static final String loadingMessage = AppConstants.msgPleaseWait;
    public static final String notFoundMessage = AppConstants.msgNotFound;
    public static final String requestBankList = AppConstants.urlBanks;
    public static final String requestPayment = AppConstants.urlPaymentRequest;
    public static final String requestPaymentModes = AppConstants.urlPaymentModes;
    /**
     * searchAction is 0 and searchType is 50, the same values as the page offset and size, while
     * searchEndpoint is the downline transactions URL.
     */
    public static final String searchAction = AppConstants.defaultOffset;
    public static final String searchEndpoint = AppConstants.urlDownlineTransactions;
    public static final String searchType = AppConstants.defaultPageSize;
    public static final String serviceUnavailableMessage = AppConstants.msgMaintenance;
    /**
     * Both refresh flags copy isFeatureOff, false, once at initialization.
     */
    public static final boolean showLoaderOnRefresh = AppConstants.isFeatureOff;
    public static final boolean showProgressOnRefresh = AppConstants.isFeatureOff;
    public static final String sourceKey = AppConstants.keyFormat;
    public static final String sourceValue = AppConstants.keyJson;
    public static final String textKey = AppConstants.keyMessage;
    public static final String toDateKey = AppConstants.keyDate2;
    public static final String toolbarTitle = AppConstants.titleDownlineTransactions;
    public static final String transactionTitle = AppConstants.titleTransactionSearch;
    /**
     * transactionUrl is tranSearch; downloadsEndpoint above is getdownlineusers.
     */
    public static final String transactionUrl = AppConstants.urlTranSearch;
    public static final String typeKey = AppConstants.keyRows;
    public static final String typeValue = AppConstants.keyJson;
    public static final String userIdKey = AppConstants.keyUserId;
    public static final String userKey = AppConstants.keyUser;
    /**
     * userListUrl and userSearchUrl are the users and searchuser endpoints.
     */
    public static final String userListUrl = AppConstants.urlUsers;
    public static final String userSearchUrl = AppConstants.urlSearchUser;
}
