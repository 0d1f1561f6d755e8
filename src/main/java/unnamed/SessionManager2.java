/*
 * Wraps one private SharedPreferences file in typed accessors for the signed-in user's session.
 * Writers either replace many keys in one editor apply (the two saveSession overloads,
 * saveAppSettings, saveCustomerDetails, saveBalance) or set a single key through put. Readers go
 * through get, so each getter's default is what a caller sees before the key is written or after
 * it was removed. Notices are kept as a JSON array string, and lists as Base64 of a
 * Java-serialized ArrayList. All writes use apply, so later reads see them at once while the disk
 * write happens in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's session, kept in the "session" SharedPreferences file. The login reply
 * (LoginHandler), the app settings, the RBL and SP DMR replies and a few screens write it; every
 * screen reads it through the getters below. Values stay strings: flags are the texts "true" and
 * "false" as the server sends them, and amounts are parsed by the callers.
 */
public class SessionManager2 {
    /**
     * Log tag for the failures caught in the JSON and serialization helpers below.
     */
    public static final String TAG = SessionManager2.class.getSimpleName();

    /**
     * Name of the preferences file.
     */
    private static final String PREFS_NAME = "session";

    // login state
    private static final String KEY_LOGIN_STATE = "loginState";
    /**
     * These strings are the names stored in the file. Renaming one leaves values saved under the
     * old name unread, so the getter returns its default until that value is written again.
     */
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_PIN = "pin";
    private static final String KEY_TOKEN = "apiToken";
    private static final String KEY_SESSION_KEY = "sessionKey";
    // login reply
    private static final String KEY_BALANCE = "balance";
    private static final String KEY_DMR_BALANCE = "dmrBalance";
    private static final String KEY_LAST_LOGIN = "lastLogin";
    private static final String KEY_LAST_ACTIVITY = "lastActivity";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_SHOW_AD = "showAd";
    private static final String KEY_AD_UNIT_ID = "adUnitId";
    private static final String KEY_FIRST_NAME = "firstName";
    private static final String KEY_LAST_NAME = "lastName";
    private static final String KEY_ENABLE_MOBILE = "enableMobile";
    private static final String KEY_ENABLE_POSTPAID = "enablePostpaid";
    private static final String KEY_ENABLE_DTH = "enableDth";
    private static final String KEY_ENABLE_DATACARD = "enableDataCard";
    private static final String KEY_ENABLE_ELECTRICITY = "enableElectricity";
    private static final String KEY_ENABLE_GAS = "enableGas";
    private static final String KEY_ENABLE_INSURANCE = "enableInsurance";
    private static final String KEY_ENABLE_MONEY_TRANSFER = "enableMoneyTransferImps";
    private static final String KEY_ENABLE_DTH_CONNECTION = "enableDthConnection";
    private static final String KEY_ENABLE_BUS_BOOKING = "enableBusBooking";
    private static final String KEY_DOB = "dob";
    private static final String KEY_ROLE = "role";
    private static final String KEY_LAST_RECHARGE_PROVIDER = "lastRechargeProvider";
    private static final String KEY_LAST_RECHARGE_NUMBER = "lastRechargeNumber";
    private static final String KEY_LAST_RECHARGE_AMOUNT = "lastRechargeAmount";
    private static final String KEY_LAST_RECHARGE_TIME = "lastRechargeTime";
    private static final String KEY_LAST_RECHARGE_STATUS = "lastRechargeStatus";
    private static final String KEY_ALLOW_ADD_BALANCE = "allowAddBalance";
    private static final String KEY_ALLOW_REVERSE_BALANCE = "allowReverseBalance";
    private static final String KEY_ALLOW_REQUEST_PAYMENT = "allowRequestPayment";
    private static final String KEY_ALLOW_UPDATE_PAYMENT_REQUESTS = "allowUpdatePaymentRequests";
    private static final String KEY_SHOW_BACKGROUND = "showBackground";
    private static final String KEY_BACKGROUND_IMAGE = "backgroundImage";
    private static final String KEY_ENABLE_CLARE_IMPS = "enableClareImps";
    private static final String KEY_SEPARATE_DMR_BALANCE = "separateDmrBalance";
    private static final String KEY_ICON_PATH = "iconPath";
    private static final String KEY_ENABLE_MEMBERS = "enableMembers";
    private static final String KEY_AADHAAR_NUMBER = "aadhaarNumber";
    private static final String KEY_PAN_CARD = "panCard";
    private static final String KEY_GSTIN = "gstin";
    private static final String KEY_AADHAAR_VERIFIED = "aadhaarVerified";
    private static final String KEY_PAN_VERIFIED = "panVerified";
    private static final String KEY_GSTIN_VERIFIED = "gstinVerified";
    private static final String KEY_AADHAAR_FILE = "aadhaarFile";
    private static final String KEY_PAN_FILE = "panFile";
    private static final String KEY_VALIDATE_AADHAAR_PAN = "validateAadhaarPan";
    private static final String KEY_SHOW_CUSTOMER_MOBILE = "showCustomerMobileInElectricity";
    private static final String KEY_ENABLE_TRANSERVE_DMR = "enableTranserveDmr";
    private static final String KEY_MDEALER_PACKAGE = "downlineMasterDistPackage";
    private static final String KEY_DEALER_PACKAGE = "downlineDistributorPackage";
    private static final String KEY_VENDOR_PACKAGE = "downlineRetailerPackage";
    private static final String KEY_ALLOW_CREATE_VENDOR = "allowCreateVendor";
    private static final String KEY_ALLOW_CREATE_DEALER = "allowCreateDealer";
    private static final String KEY_ALLOW_CREATE_MDEALER = "allowCreateMDealer";
    private static final String KEY_ALLOW_CREATE_SDEALER = "allowCreateSDealer";
    private static final String KEY_NOTICES = "notices";
    // app settings
    private static final String KEY_COMPANY_NAME = "companyName";
    private static final String KEY_SUPPORT_PHONE = "supportPhone";
    private static final String KEY_SUPPORT_EMAIL = "supportEmail";
    private static final String KEY_COMPANY_ADDRESS = "companyAddress";
    private static final String KEY_SUPPORT_HOURS = "supportHours";
    private static final String KEY_CHECK_GST = "checkGst";
    private static final String KEY_FORCE_GST = "forceGst";
    private static final String KEY_GST_READ_ONLY = "gstFieldsReadOnly";
    private static final String KEY_ALLOW_GST_SKIP = "allowGstSkip";
    private static final String KEY_USERNAME_IS_MOBILE = "usernameIsMobileNumber";
    // device
    private static final String KEY_FCM_TOKEN = "fcmToken";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_DEVICE_MODEL = "deviceModel";
    // DMR
    private static final String KEY_RBL_SESSION_ID = "rblSessionId";
    private static final String KEY_SENDER_NAME = "senderName";
    private static final String KEY_MONTHLY_LIMIT = "monthlyLimit";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_CARD_BALANCE = "cardBalance";
    private static final String KEY_TRANSFER_LIMIT = "transferLimit";
    // lists
    private static final String KEY_OPERATORS = "operators";
    private static final String KEY_PAYMENT_MODES = "paymentModes";

    /**
     * Instances made from any Context get the same preferences object for this file name within
     * the process, so a write through one SessionManager2 is seen by all others.
     */
    private final SharedPreferences preferences;

    public SessionManager2(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Central read for every getter: returns defaultValue when the key is absent. A non-string
     * value under the same key would throw ClassCastException, but every writer here stores
     * strings.
     */
    private String get(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * apply updates the in-memory values at once and writes the file in the background, so it
     * never blocks the caller and never reports a failed disk write.
     */
    private void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Saves the login reply. The login state is "login" once the user is signed in ("logout"
     * while an OTP is still due); mobile and pin are what the user signed in with. The 12th
     * value is the session key that SplashActivity sends back on the next auto-login; the 52nd
     * carries nothing and is not kept.
     */
    public void saveSession(Context context, String loginState, String mobile, String pin, String balance,
                            String lastLogin, String lastActivity, String email, String showAd, String adUnitId,
                            String apiToken, String sessionKey, String firstName, String lastName,
                            String enableMobile, String enablePostpaid, String enableDth, String enableDataCard,
                            String enableElectricity, String enableGas, String enableInsurance,
                            String enableMoneyTransferImps, String enableDthConnection, String enableBusBooking,
                            String dob, String role, String lastRechargeProvider, String lastRechargeNumber,
                            String lastRechargeAmount, String lastRechargeTime, String lastRechargeStatus,
                            String allowAddBalance, String allowReverseBalance, String allowRequestPayment,
                            String allowUpdatePaymentRequests, String showBackground, String backgroundImage,
                            String enableClareImps, String separateDmrBalance, String dmrBalance, String iconPath,
                            String enableMembers, String aadhaarNumber, String panCard, String gstin,
                            String aadhaarVerified, String panVerified, String gstinVerified, String aadhaarFile,
                            String panFile, String validateAadhaarPan, String unused,
                            String showCustomerMobileInElectricity, String enableTranserveDmr,
                            String masterDistPackage, String distributorPackage, String retailerPackage,
                            String allowCreateVendor, String allowCreateDealer, String allowCreateMDealer,
                            String allowCreateSDealer) {
        // All 59 kept values go into one editor and one apply, so a reader never sees half of a
        // login reply. The arguments are positional strings, so a caller that shifts one value
        // stores every later value under the wrong key without a compile error. A null argument
        // removes its key, and the getter then returns its default; for example, a null enableDth
        // makes getDthEnabled return "false".
        preferences.edit()
                .putString(KEY_LOGIN_STATE, loginState)
                .putString(KEY_MOBILE, mobile)
                .putString(KEY_PIN, pin)
                .putString(KEY_BALANCE, balance)
                .putString(KEY_LAST_LOGIN, lastLogin)
                .putString(KEY_LAST_ACTIVITY, lastActivity)
                .putString(KEY_EMAIL, email)
                .putString(KEY_SHOW_AD, showAd)
                .putString(KEY_AD_UNIT_ID, adUnitId)
                .putString(KEY_TOKEN, apiToken)
                .putString(KEY_SESSION_KEY, sessionKey)
                .putString(KEY_FIRST_NAME, firstName)
                .putString(KEY_LAST_NAME, lastName)
                .putString(KEY_ENABLE_MOBILE, enableMobile)
                .putString(KEY_ENABLE_POSTPAID, enablePostpaid)
                .putString(KEY_ENABLE_DTH, enableDth)
                .putString(KEY_ENABLE_DATACARD, enableDataCard)
                .putString(KEY_ENABLE_ELECTRICITY, enableElectricity)
                .putString(KEY_ENABLE_GAS, enableGas)
                .putString(KEY_ENABLE_INSURANCE, enableInsurance)
                .putString(KEY_ENABLE_MONEY_TRANSFER, enableMoneyTransferImps)
                .putString(KEY_ENABLE_DTH_CONNECTION, enableDthConnection)
                .putString(KEY_ENABLE_BUS_BOOKING, enableBusBooking)
                .putString(KEY_DOB, dob)
                .putString(KEY_ROLE, role)
                .putString(KEY_LAST_RECHARGE_PROVIDER, lastRechargeProvider)
                .putString(KEY_LAST_RECHARGE_NUMBER, lastRechargeNumber)
                .putString(KEY_LAST_RECHARGE_AMOUNT, lastRechargeAmount)
                .putString(KEY_LAST_RECHARGE_TIME, lastRechargeTime)
                .putString(KEY_LAST_RECHARGE_STATUS, lastRechargeStatus)
                .putString(KEY_ALLOW_ADD_BALANCE, allowAddBalance)
                .putString(KEY_ALLOW_REVERSE_BALANCE, allowReverseBalance)
                .putString(KEY_ALLOW_REQUEST_PAYMENT, allowRequestPayment)
                .putString(KEY_ALLOW_UPDATE_PAYMENT_REQUESTS, allowUpdatePaymentRequests)
                .putString(KEY_SHOW_BACKGROUND, showBackground)
                .putString(KEY_BACKGROUND_IMAGE, backgroundImage)
                .putString(KEY_ENABLE_CLARE_IMPS, enableClareImps)
                .putString(KEY_SEPARATE_DMR_BALANCE, separateDmrBalance)
                .putString(KEY_DMR_BALANCE, dmrBalance)
                .putString(KEY_ICON_PATH, iconPath)
                .putString(KEY_ENABLE_MEMBERS, enableMembers)
                .putString(KEY_AADHAAR_NUMBER, aadhaarNumber)
                .putString(KEY_PAN_CARD, panCard)
                .putString(KEY_GSTIN, gstin)
                .putString(KEY_AADHAAR_VERIFIED, aadhaarVerified)
                .putString(KEY_PAN_VERIFIED, panVerified)
                .putString(KEY_GSTIN_VERIFIED, gstinVerified)
                .putString(KEY_AADHAAR_FILE, aadhaarFile)
                .putString(KEY_PAN_FILE, panFile)
                .putString(KEY_VALIDATE_AADHAAR_PAN, validateAadhaarPan)
                .putString(KEY_SHOW_CUSTOMER_MOBILE, showCustomerMobileInElectricity)
                .putString(KEY_ENABLE_TRANSERVE_DMR, enableTranserveDmr)
                .putString(KEY_MDEALER_PACKAGE, masterDistPackage)
                .putString(KEY_DEALER_PACKAGE, distributorPackage)
                .putString(KEY_VENDOR_PACKAGE, retailerPackage)
                .putString(KEY_ALLOW_CREATE_VENDOR, allowCreateVendor)
                .putString(KEY_ALLOW_CREATE_DEALER, allowCreateDealer)
                .putString(KEY_ALLOW_CREATE_MDEALER, allowCreateMDealer)
                .putString(KEY_ALLOW_CREATE_SDEALER, allowCreateSDealer)
                .apply();
    }

    /**
     * Sets the login state, the API token and the session key together. Logout and the login
     * screen write "logout" with reset values, so SplashActivity does not sign in again; the
     * OTP check writes "login" with the new token and keeps the session key.
     */
    public void saveSession(String loginState, String apiToken, String sessionKey) {
        // Only these three keys change; the names, flags and balances of the last full login stay
        // as they are in the file.
        preferences.edit()
                .putString(KEY_LOGIN_STATE, loginState)
                .putString(KEY_TOKEN, apiToken)
                .putString(KEY_SESSION_KEY, sessionKey)
                .apply();
    }

    /**
     * "login" while signed in, "logout" otherwise.
     */
    public String getLoginState() {
        // The default "logout" means a fresh install, or a file where the key was removed, reads
        // as signed out.
        return get(KEY_LOGIN_STATE, "logout");
    }

    /**
     * The mobile number the user signs in with; the server also takes it as the user id.
     */
    public String getUserId() {
        // Reads the same key as getMobile with the same "" default, so an empty string means no
        // login has been saved.
        return get(KEY_MOBILE, "");
    }

    /**
     * The same value as {@link #getUserId()}, for the callers that send or show it as a phone
     * number (also the SP customer and the RBL remitter, who are the user).
     */
    public String getMobile() {
        return get(KEY_MOBILE, "");
    }

    /**
     * The pin (password) the user signed in with.
     */
    public String getPin() {
        // Returns "" before any login has been saved.
        return get(KEY_PIN, "");
    }

    /**
     * The API token of the login reply, sent as the credential of later requests. "0" while an
     * OTP is still due.
     */
    public String getToken() {
        // The default "0" equals the value kept while an OTP is pending, so the token alone cannot
        // tell "never signed in" from "OTP due"; getLoginState tells them apart.
        return get(KEY_TOKEN, "0");
    }

    /**
     * The session key sent on auto-login; "0" after logout.
     */
    public String getSessionKey() {
        // Like the token, it defaults to "0", so a fresh install and a logged-out session read the
        // same here.
        return get(KEY_SESSION_KEY, "0");
    }

    public void setSessionKey(String sessionKey) {
        // Writes only the session key; the login state and token keep their values.
        put(KEY_SESSION_KEY, sessionKey);
    }

    /**
     * Main balance as text; parsed by the callers.
     */
    public String getBalance() {
        // The default "0" lets callers parse a number before the first login reply arrives.
        return get(KEY_BALANCE, "0");
    }

    public void setBalance(String balance) {
        // Replaces only the main balance, without a full saveSession, so a screen can show a new
        // balance after a transaction.
        put(KEY_BALANCE, balance);
    }

    public String getDmrBalance() {
        // Written only by the full saveSession, so it reads "0" until a login has been saved.
        return get(KEY_DMR_BALANCE, "0");
    }

    public String getEmail() {
        return get(KEY_EMAIL, "");
    }

    public String getFirstName() {
        return get(KEY_FIRST_NAME, "");
    }

    public String getLastName() {
        return get(KEY_LAST_NAME, "");
    }

    public String getDob() {
        return get(KEY_DOB, "");
    }

    /**
     * "role": Vendor, Dealer, MDealer, SDealer or API Member.
     */
    public String getUserType() {
        // Returned as stored; the default "" matches none of the listed roles.
        return get(KEY_ROLE, "");
    }

    public String getPrepaidEnabled() {
        // The enable flags default to the text "false", so a feature stays off when its key was
        // never written or was removed by a null argument. Values come back exactly as stored, so
        // "True" or "1" would not equal "true".
        return get(KEY_ENABLE_MOBILE, "false");
    }

    public String getPostpaidEnabled() {
        return get(KEY_ENABLE_POSTPAID, "false");
    }

    public String getDthEnabled() {
        return get(KEY_ENABLE_DTH, "false");
    }

    public String getDataCardEnabled() {
        return get(KEY_ENABLE_DATACARD, "false");
    }

    public String getElectricityEnabled() {
        return get(KEY_ENABLE_ELECTRICITY, "false");
    }

    public String getGasEnabled() {
        return get(KEY_ENABLE_GAS, "false");
    }

    /**
     * "enablemoneytransferimps": the money transfer (DMR) screens are offered.
     */
    public String getDmrEnabled() {
        return get(KEY_ENABLE_MONEY_TRANSFER, "false");
    }

    /**
     * "separatedmrbalance": the user has a DMR wallet beside the main one, so both balances are
     * shown and a payment request can name either.
     */
    public String isDmrEnabled() {
        // Returns the text stored under KEY_SEPARATE_DMR_BALANCE, like every flag getter here;
        // getDmrEnabled reads a different key.
        return get(KEY_SEPARATE_DMR_BALANCE, "false");
    }

    public String getLastRechargeProvider() {
        return get(KEY_LAST_RECHARGE_PROVIDER, "");
    }

    public String getLastRechargeNumber() {
        return get(KEY_LAST_RECHARGE_NUMBER, "");
    }

    public String getLastRechargeAmount() {
        // The default is the text "0.0", unlike the "0" default of the balance getters.
        return get(KEY_LAST_RECHARGE_AMOUNT, "0.0");
    }

    /**
     * The text "null" when there was no last recharge.
     */
    public String getLastRechargeTime() {
        // This getter never returns Java null: a missing or removed key yields the four-letter
        // text "null".
        return get(KEY_LAST_RECHARGE_TIME, "null");
    }

    public String getLastRechargeStatus() {
        return get(KEY_LAST_RECHARGE_STATUS, "");
    }

    /**
     * "allowaddbalance": the user may credit downline balances.
     */
    public String getCreditEnabled() {
        return get(KEY_ALLOW_ADD_BALANCE, "false");
    }

    /**
     * "allowreversebalance": the user may debit downline balances.
     */
    public String getDebitEnabled() {
        return get(KEY_ALLOW_REVERSE_BALANCE, "false");
    }

    /**
     * "allowrequestpayment": the user may send payment requests.
     */
    public String getPaymentRequestEnabled() {
        return get(KEY_ALLOW_REQUEST_PAYMENT, "false");
    }

    /**
     * "allowupdatepaymentrequests": the user may handle the payment requests of the downline.
     */
    public String getUserPaymentRequestEnabled() {
        return get(KEY_ALLOW_UPDATE_PAYMENT_REQUESTS, "false");
    }

    /**
     * "enablemembers": the user may add downline users.
     */
    public String getCreateUserEnabled() {
        return get(KEY_ENABLE_MEMBERS, "false");
    }

    /**
     * "allowcreatevendor": retailers may be created (and listed).
     */
    public String getVendorAllowed() {
        return get(KEY_ALLOW_CREATE_VENDOR, "false");
    }

    /**
     * "allowcreatedealer": distributors may be created (and listed).
     */
    public String getDealerAllowed() {
        return get(KEY_ALLOW_CREATE_DEALER, "false");
    }

    /**
     * "allowcreatemdealer": master distributors may be created (and listed).
     */
    public String getMasterDealerAllowed() {
        return get(KEY_ALLOW_CREATE_MDEALER, "false");
    }

    /**
     * "allowcreatesdealer": super distributors may be created.
     */
    public String getSuperDealerAllowed() {
        return get(KEY_ALLOW_CREATE_SDEALER, "false");
    }

    public String getMasterDealerPackage() {
        // The package getters also default to the text "null", so an unset package is that text
        // and never Java null.
        return get(KEY_MDEALER_PACKAGE, "null");
    }

    public String getDealerPackage() {
        return get(KEY_DEALER_PACKAGE, "null");
    }

    public String getVendorPackage() {
        return get(KEY_VENDOR_PACKAGE, "null");
    }

    /**
     * Whether the splash screen shows the background image ("showbackground" of the login reply
     * and of the app settings).
     */
    public String getSplashImageEnabled() {
        // KEY_SHOW_BACKGROUND and KEY_BACKGROUND_IMAGE are written by both saveSession and
        // saveAppSettings; whichever call ran last decides what this getter and getSplashImage
        // return.
        return get(KEY_SHOW_BACKGROUND, "false");
    }

    /**
     * Path of the background image, relative to the image base URL.
     */
    public String getSplashImage() {
        return get(KEY_BACKGROUND_IMAGE, "");
    }

    /**
     * "iconpath": the folder of the operator icons.
     */
    public String getIconPath() {
        return get(KEY_ICON_PATH, "");
    }

    /**
     * The KYC number getters default to "", and the verified flags below default to "false"; all
     * are written only by the full saveSession.
     */
    public String getAadhaarNumber() {
        return get(KEY_AADHAAR_NUMBER, "");
    }

    public String getPanNumber() {
        return get(KEY_PAN_CARD, "");
    }

    public String getGstin() {
        return get(KEY_GSTIN, "");
    }

    public String getAadhaarVerified() {
        return get(KEY_AADHAAR_VERIFIED, "false");
    }

    public String getPanVerified() {
        return get(KEY_PAN_VERIFIED, "false");
    }

    public String getGstinVerified() {
        return get(KEY_GSTIN_VERIFIED, "false");
    }

    /**
     * Path of the uploaded Aadhaar copy, relative to the image base URL.
     */
    public String getAadhaarImage() {
        return get(KEY_AADHAAR_FILE, "");
    }

    /**
     * Path of the uploaded PAN copy, relative to the image base URL.
     */
    public String getPanImage() {
        return get(KEY_PAN_FILE, "");
    }

    /**
     * "validateaadharandpan": Aadhaar and PAN (KYC) are part of the profile and must be given.
     */
    public String getKycRequired() {
        return get(KEY_VALIDATE_AADHAAR_PAN, "false");
    }

    /**
     * "showcustomermobileinelectricity": the electricity form asks for the customer's mobile.
     */
    public String getCustomerMobileFlag() {
        return get(KEY_SHOW_CUSTOMER_MOBILE, "false");
    }

    /**
     * Keeps the notices of the login reply.
     */
    public void saveNotices(List<Notice> notices) {
        // The whole array is built first and stored with one put, so an exception while building
        // leaves the previously saved notices untouched. A null message or type adds no entry for
        // that name, because org.json's put with a null value removes the name. A null list throws
        // at the loop, and the catch logs it.
        try {
            JSONArray array = new JSONArray();
            for (Notice notice : notices) {
                JSONObject item = new JSONObject();
                item.put("message", notice.getMessage());
                item.put("type", notice.getType());
                array.put(item);
            }
            put(KEY_NOTICES, array.toString());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * The messages of the saved notices, one after another, for the marquee (HTML text).
     */
    public String getMarqueeText() {
        StringBuilder text = new StringBuilder();
        try {
            // The "[]" default makes a never-saved list read as empty, which gives "".
            JSONArray array = new JSONArray(get(KEY_NOTICES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                // The separator goes before every message except the first. For example, "Offer"
                // and "Holiday" give "Offer | Holiday", one notice gives just its text, and none
                // gives "".
                if (text.length() > 0) {
                    text.append(" | ");
                }
                // getString throws when a stored notice has no "message", for instance one saved
                // from a null message. The catch then ends the loop, and the text built so far is
                // returned without the later notices.
                text.append(array.getJSONObject(i).getString("message"));
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return text.toString();
    }

    /**
     * Saves the app (site) settings: company and support details, the background image and the
     * profile (GST/KYC) flags.
     */
    public void saveAppSettings(String companyName, String supportPhone, String supportEmail, String address,
                                String supportHours, String showBackground, String backgroundImage,
                                String checkGst, String forceGst, String gstFieldsReadOnly, String allowGstSkip,
                                String usernameIsMobileNumber) {
        // All twelve settings go in one apply. As in saveSession, a null argument removes its key,
        // and the two background keys overwrite what the last login saved.
        preferences.edit()
                .putString(KEY_COMPANY_NAME, companyName)
                .putString(KEY_SUPPORT_PHONE, supportPhone)
                .putString(KEY_SUPPORT_EMAIL, supportEmail)
                .putString(KEY_COMPANY_ADDRESS, address)
                .putString(KEY_SUPPORT_HOURS, supportHours)
                .putString(KEY_SHOW_BACKGROUND, showBackground)
                .putString(KEY_BACKGROUND_IMAGE, backgroundImage)
                .putString(KEY_CHECK_GST, checkGst)
                .putString(KEY_FORCE_GST, forceGst)
                .putString(KEY_GST_READ_ONLY, gstFieldsReadOnly)
                .putString(KEY_ALLOW_GST_SKIP, allowGstSkip)
                .putString(KEY_USERNAME_IS_MOBILE, usernameIsMobileNumber)
                .apply();
    }

    public String getCompanyName() {
        return get(KEY_COMPANY_NAME, "");
    }

    /**
     * The customer care phone number.
     */
    public String getCustomerCare() {
        return get(KEY_SUPPORT_PHONE, "");
    }

    public String getSupportEmail() {
        return get(KEY_SUPPORT_EMAIL, "");
    }

    /**
     * The company's postal address.
     */
    public String getAddress() {
        return get(KEY_COMPANY_ADDRESS, "");
    }

    public String getSupportHours() {
        return get(KEY_SUPPORT_HOURS, "");
    }

    /**
     * "checkgst": the profile (names, KYC) is checked after login.
     */
    public String getProfileRequired() {
        return get(KEY_CHECK_GST, "false");
    }

    /**
     * "forcegst": the profile check is strict (any missing name sends the user to the profile).
     */
    public String getStrictProfile() {
        return get(KEY_FORCE_GST, "false");
    }

    /**
     * "allowgstskip": the profile screen may be skipped.
     */
    public String getSkipFlag() {
        return get(KEY_ALLOW_GST_SKIP, "false");
    }

    /**
     * "isusernamemobilenumber": user names are mobile numbers (at least ten characters).
     */
    public String getMobileLoginFlag() {
        return get(KEY_USERNAME_IS_MOBILE, "false");
    }

    /**
     * Keeps the push (FCM) registration token.
     */
    public void storeToken(String token) {
        // Each call replaces the earlier token; getFcmToken returns "" while none has been stored.
        put(KEY_FCM_TOKEN, token);
    }

    public String getFcmToken() {
        return get(KEY_FCM_TOKEN, "");
    }

    /**
     * The device id sent with the login: the user name joined to the device identifier.
     */
    public void setDeviceId(String deviceId) {
        put(KEY_DEVICE_ID, deviceId);
    }

    public String getDeviceId() {
        return get(KEY_DEVICE_ID, "");
    }

    /**
     * The device-model value sent with the login; LoginActivity keeps the device's location here
     * ("address" until it is known).
     */
    public void setDeviceModel(String deviceModel) {
        put(KEY_DEVICE_MODEL, deviceModel);
    }

    public String getDeviceModel() {
        // Until setDeviceModel runs, this returns the text "address".
        return get(KEY_DEVICE_MODEL, "address");
    }

    /**
     * No reply carries the app version, so this is the version the app declares.
     */
    public String getAppVersion() {
        // Not kept in the preferences file, so clearing the session does not change it.
        return AppConstants.appVersion;
    }

    /**
     * The "SessionID" of the RBL money-transfer API; each RBL reply hands out the next one.
     */
    public void setSessionId(String sessionId) {
        // Each call replaces the previous id, and no older ids are kept.
        put(KEY_RBL_SESSION_ID, sessionId);
    }

    public String getSessionId() {
        return get(KEY_RBL_SESSION_ID, "");
    }

    /**
     * Keeps the RBL remitter's name and available monthly limit.
     */
    public void saveCustomerDetails(String name, String availableLimit) {
        // The name and the limit are written in one apply, so a reader never sees them come from
        // two different replies.
        preferences.edit()
                .putString(KEY_SENDER_NAME, name)
                .putString(KEY_MONTHLY_LIMIT, availableLimit)
                .apply();
    }

    public String getSenderName() {
        return get(KEY_SENDER_NAME, "");
    }

    /**
     * Available monthly limit as text; parsed by the callers.
     */
    public String getMonthlyLimit() {
        // The default "0" reads as a zero limit before any remitter has been saved.
        return get(KEY_MONTHLY_LIMIT, "0");
    }

    /**
     * The RBL remitter's gender, which picks the avatar.
     */
    public void setGender(String gender) {
        put(KEY_GENDER, gender);
    }

    public String getGender() {
        return get(KEY_GENDER, "");
    }

    /**
     * Keeps the SP money-transfer card balance and transfer limit available.
     */
    public void saveBalance(String cardBalance, String limitAvailable) {
        // Both values go in one apply, so the card balance and the limit always come from the same
        // reply.
        preferences.edit()
                .putString(KEY_CARD_BALANCE, cardBalance)
                .putString(KEY_TRANSFER_LIMIT, limitAvailable)
                .apply();
    }

    public String getCardBalance() {
        return get(KEY_CARD_BALANCE, "0");
    }

    public String getCreditLimit() {
        // Returns the value saveBalance stored as limitAvailable, or "0" before that.
        return get(KEY_TRANSFER_LIMIT, "0");
    }

    /**
     * Keeps the operator list, so operator names can be looked up before it is loaded again.
     */
    public void saveOperators(List<?> operators) {
        // Any list is accepted. If an element does not implement Serializable, putList logs the
        // failure and the previously saved list stays.
        putList(KEY_OPERATORS, operators);
    }

    /**
     * Keeps the payment modes of the payment request form.
     */
    public void savePaymentModes(List<?> paymentModes) {
        putList(KEY_PAYMENT_MODES, paymentModes);
    }

    /**
     * Stores a list of serializable records as Base64 text.
     */
    private void putList(String key, List<?> items) {
        // On any failure nothing is written, so the key keeps its last stored value, or stays
        // absent.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // Copying into an ArrayList means the stream always holds an ArrayList, whatever List
            // implementation came in, so only the elements must be Serializable.
            out.writeObject(new ArrayList<>(items));
            // Closing flushes the object stream's buffered data into bytes; calling toByteArray
            // before that could miss the end of the stream.
            out.close();
            // NO_WRAP keeps the Base64 text on one line with no newlines, and getOperators decodes
            // it with the same flag.
            put(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * The operator list last saved, or null if there is none.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getOperators() {
        // The null default keeps "never saved" apart from a saved empty list, which decodes to an
        // empty ArrayList.
        String saved = get(KEY_OPERATORS, null);
        if (saved == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(saved, Base64.NO_WRAP)));
            // The cast is unchecked: T is not verified here, so a caller asking for the wrong
            // element type gets a ClassCastException only when it reads an element. A class
            // changed since the list was saved can fail to deserialize, and that lands in the
            // catch below.
            List<T> operators = (List<T>) in.readObject();
            in.close();
            return operators;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            // A corrupt or unreadable value is reported exactly like no saved list.
            return null;
        }
    }
}
