/*
 * Translates between names shown on screen and the codes or values the server uses. Most methods
 * are static and scan a list kept in AppState from start to end with no early exit, so when
 * several entries match, the last one wins; with no match they return the input unchanged, null,
 * or 0, depending on the method. lookupOperatorName is the one that refills its own list, from
 * SessionManager2, when AppState.operatorList is empty. A fixed name-to-code table, a device id
 * reader and a year-month-day date check complete the class; only the last two are instance
 * methods.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OperatorLookup {
    Context context;
    private Pattern datePattern;
    private Matcher dateMatcher;

    public OperatorLookup(Context context) {
        this.context = context;
    }

    /**
     * Replaces provider with the value of each alias entry whose key equals the current result.
     * The result is updated inside the loop, so later entries see the replaced value: entries A to
     * B then B to C turn A into C, while the same entries in reverse order turn A into B. With no
     * match, or an empty or null list, provider comes back unchanged.
     */
    public static String lookupAlias(Context context, String provider) {
        String operator = provider;

        if (AppState.aliases != null && AppState.aliases.size() > 0) {
            for (int i = 0; i < AppState.aliases.size(); i++) {
                if (AppState.aliases.get(i).getKey().equals(operator)) {
                    operator = AppState.aliases.get(i).getValue();
                }
            }
        }
        return operator;
    }

    /**
     * Replaces mobile only when an entry has this operator, a key equal to the current value and
     * the exact status string true; TRUE or any other spelling is ignored. As in lookupAlias, the
     * current value changes during the loop, so a later matching entry can replace it again.
     * Returns mobile when nothing applies.
     */
    public static String lookupOverride(Context context, String mobile, String provider) {
        String mobileOld = mobile;
        if (AppState.overrides != null && AppState.overrides.size() > 0) {
            for (int i = 0; i < AppState.overrides.size(); i++) {
                if (AppState.overrides.get(i).getOperator().equals(provider)) {
                    if (AppState.overrides.get(i).getKey().equals(mobileOld)) {
                        if (AppState.overrides.get(i).getStatus().equals("true")) {
                            // is valid
                            mobileOld = AppState.overrides.get(i).getValue();
                        }

                    }
                }
            }
        }

        return mobileOld;
    }

    /**
     * Same walk as lookupAlias, over AppState.titles, so a later entry can match an already
     * replaced value; mn comes back unchanged when no key matches.
     */
    public static String lookupTitle(Context context, String mn) {
        String operator = mn;
        if (AppState.titles != null && AppState.titles.size() > 0) {
            for (int i = 0; i < AppState.titles.size(); i++) {
                if (AppState.titles.get(i).getKey().equals(operator)) {
                    operator = AppState.titles.get(i).getValue();
                }
            }
        }
        return operator;
    }

    /**
     * Returns null when nothing matches. An empty or null list is reloaded from SessionManager2
     * and cached in AppState.operatorList, and this also switches off
     * AppConstants.isOnlineCheckEnabled.
     */
    public static String lookupOperatorName(Context context, String operatorCode) {
        String operator = null;
        if (AppState.operatorList != null && AppState.operatorList.size() > 0) {
            for (int i = 0; i < AppState.operatorList.size(); i++) {
                if (AppState.operatorList.get(i).getOpcode().equals(operatorCode)) {
                    operator = AppState.operatorList.get(i).getName();
                }
            }
        }
        else{
            // The reload and the flag change happen on every call that finds the list empty, so if
            // SessionManager2 also has nothing, each call reads it again and returns null.
            AppState.operatorList= new SessionManager2(context).getOperators();
            AppConstants.isOnlineCheckEnabled=false;
            if (AppState.operatorList != null && AppState.operatorList.size() > 0) {
                for (int i = 0; i < AppState.operatorList.size(); i++) {
                    if (AppState.operatorList.get(i).getOpcode().equals(operatorCode)) {
                        operator = AppState.operatorList.get(i).getName();
                    }
                }
            }
        }
        return operator;
    }

    /**
     * Unlike lookupAlias, the search value stays fixed, so one entry's result is never looked up
     * again; no match gives null.
     */
    public static String lookupCategory(Context context, String operatorCode) {

        String category = null;
        if (AppState.categories != null && AppState.categories.size() > 0) {
            for (int i = 0; i < AppState.categories.size(); i++) {
                if (AppState.categories.get(i).getKey().equals(operatorCode)) {
                    category = AppState.categories.get(i).getValue();
                }
            }
        }

        return category;
    }

    /**
     * Result is a string; the default 0 means a missing type or an empty list reads as zero
     * commission once the caller parses it.
     */
    public static String lookupCommissionValue(Context context, String rechargeType) {
        String result = "0";

        if (AppState.commissions != null && AppState.commissions.size() > 0) {
            for (int i = 0; i < AppState.commissions.size(); i++) {
                if (AppState.commissions.get(i).getKey().equals(rechargeType)) {
                    result = AppState.commissions.get(i).getValue();
                }
            }
        }

        return result;
    }

    /**
     * Fixed table from operator display name to code, matched with case-sensitive equals: AirTel
     * matches, but Airtel or any unlisted name returns null. A null argument throws
     * NullPointerException because equals is called on it.
     */
    public static String getOperatorCode(Context context, String selectedOperatorCode) {
        if (selectedOperatorCode.equals("Loop Mobile")) {
            return "7";
        } else if (selectedOperatorCode.equals("S Tel")) {
            return "9";
        } else if (selectedOperatorCode.equals("Docomo Special")) {
            return "31";
        } else if (selectedOperatorCode.equals("Videocon")) {
            return "14";
        } else if (selectedOperatorCode.equals("T24 Special")) {
            return "96";
        } else if (selectedOperatorCode.equals("MTNL DL Special")) {
            return "55";
        } else if (selectedOperatorCode.equals("Virgin CDMA")) {
            return "28";
        } else if (selectedOperatorCode.equals("MTS")) {
            return "16";
        } else if (selectedOperatorCode.equals("Reliance CDMA")) {
            return "29";
        } else if (selectedOperatorCode.equals("MTNL")) {
            return "8";
        } else if (selectedOperatorCode.equals("Vodafone")) {
            return "5";
        } else if (selectedOperatorCode.equals("BSNL CDMA")) {
            return "84";
        } else if (selectedOperatorCode.equals("Videocon Special")) {
            return "30";
        } else if (selectedOperatorCode.equals("Spice")) {
            return "10";
        } else if (selectedOperatorCode.equals("Tata")) {
            return "6";
        } else if (selectedOperatorCode.equals("MTNL DL Topup")) {
            return "54";
        } else if (selectedOperatorCode.equals("BSNL")) {
            return "2";
        } else if (selectedOperatorCode.equals("T24")) {
            return "90";
        } else if (selectedOperatorCode.equals("MTS Blaze Prepaid")) {
            return "51";
        } else if (selectedOperatorCode.equals("Virgin GSM")) {
            return "27";
        } else if (selectedOperatorCode.equals("AirCel")) {
            return "11";
        } else if (selectedOperatorCode.equals("AirTel")) {
            return "1";
        } else if (selectedOperatorCode.equals("Tata Indicom Prepaid")) {
            return "63";
        } else if (selectedOperatorCode.equals("Uninor")) {
            return "12";
        } else if (selectedOperatorCode.equals("BSNL Special")) {
            return "32";
        } else if (selectedOperatorCode.equals("Docomo")) {
            return "13";
        } else if (selectedOperatorCode.equals("Uninor Special")) {
            return "46";
        } else if (selectedOperatorCode.equals("Reliance GSM")) {
            return "3";
        } else if (selectedOperatorCode.equals("Docomo CDMA")) {
            return "65";
        } else if (selectedOperatorCode.equals("MTNL Mumbai Special")) {
            return "57";
        } else if (selectedOperatorCode.equals("Idea")) {
            return "4";
        } else if (selectedOperatorCode.equals("Virgin GSM Special")) {
            return "95";
        } else {
            return null;
        }
    }

    /**
     * Code of the operator with this name and service type in AppState.operatorList; null when
     * nothing matches (e.g. for the "--Select Operator--" placeholder). The last match wins.
     */
    public static String getOperatorCode(Context context, String operatorName, String serviceType) {
        String code = null;
        if (AppState.operatorList != null && AppState.operatorList.size() > 0) {
            for (int i = 0; i < AppState.operatorList.size(); i++) {
                // Both name and service type must match, so one operator name listed under two
                // service types yields a different code for each.
                if (AppState.operatorList.get(i).getName().equals(operatorName)
                        && AppState.operatorList.get(i).getServiceType().equals(serviceType)) {
                    code = AppState.operatorList.get(i).getOpcode();
                }
            }
        }
        return code;
    }

    /**
     * Value sent for the first extra field's option shown under this name; null when nothing
     * matches (e.g. for the label placeholder).
     */
    public static String getFieldOneCode(Context context, String optionName) {
        String code = null;
        if (AppState.fieldOneOptionList != null && AppState.fieldOneOptionList.size() > 0) {
            for (int i = 0; i < AppState.fieldOneOptionList.size(); i++) {
                if (AppState.fieldOneOptionList.get(i).getOptionName().equals(optionName)) {
                    code = AppState.fieldOneOptionList.get(i).getOptionValue();
                }
            }
        }
        return code;
    }

    /**
     * Same as getFieldOneCode, for the second extra field.
     */
    public static String getFieldTwoCode(Context context, String optionName) {
        String code = null;
        if (AppState.fieldTwoOptionList != null && AppState.fieldTwoOptionList.size() > 0) {
            for (int i = 0; i < AppState.fieldTwoOptionList.size(); i++) {
                if (AppState.fieldTwoOptionList.get(i).getOptionName().equals(optionName)) {
                    code = AppState.fieldTwoOptionList.get(i).getOptionValue();
                }
            }
        }
        return code;
    }

    /**
     * Static, so each getDeviceId call replaces it for every instance.
     */
    private static TelephonyManager telephonyManager;

    public String getDeviceId(Context c) {
        telephonyManager = (TelephonyManager) c
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Needs the phone-state permission, without which the platform throws SecurityException,
        // and may return null on a device with no telephony.
        String myandroidDeviceId = telephonyManager.getDeviceId();
        return myandroidDeviceId;
    }

    /**
     * Accepts year-month-day strings with years 1900 to 2099, months 1 to 12 and days 1 to 31,
     * month and day each with an optional leading zero. It then rejects day 31 in the 30-day
     * months and days past the end of February. A null date throws NullPointerException from
     * Pattern.matcher.
     */
    public boolean isValidDate(final String date) {
        datePattern = Pattern
                .compile("((19|20)\\d\\d)-(0?[1-9]|1[012])-(0?[1-9]|[12][0-9]|3[01])");
        dateMatcher = datePattern.matcher(date);
        if (dateMatcher.matches()) {

            // reset and matches re-run the same whole-string match, so the groups below hold the
            // full day rather than a shorter prefix match.
            dateMatcher.reset();

            if (dateMatcher.matches()) {

                // group 2 is the century inside the year group
                String day = dateMatcher.group(4);
                String month = dateMatcher.group(3);
                int year = Integer.parseInt(dateMatcher.group(1));

                // Day and month are compared as strings, so padded and bare month forms are both
                // listed. Day 31 can only be the two characters 31, since the pattern gives it no
                // padded form, and month 11 has no padded twin.
                if (day.equals("31")
                        && (month.equals("4") || month.equals("6")
                        || month.equals("9") || month.equals("11")
                        || month.equals("04") || month.equals("06")
                        || month.equals("09"))) {
                    return false; // only 1,3,5,7,8,10,12 has 31 days
                } else if (month.equals("2") || month.equals("02")) {
                    // leap year
                    if (year % 4 == 0) {
                        // In a year divisible by 4, February accepts days up to 29, otherwise up
                        // to 28: day 29 of month 2 passes for year 2004 but fails for 2005.
                        if (day.equals("30") || day.equals("31")) {
                            return false;
                        } else {
                            return true;
                        }
                    } else {
                        if (day.equals("29") || day.equals("30")
                                || day.equals("31")) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                } else {
                    // Every other month accepts each day the pattern allowed, 1 to 31.
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Id of a payment mode, by the name shown in the spinner (AppState.paymentModes); null when
     * none matches.
     */
    public static String lookupPaymentId(Context context, String paymentMode) {
        String id = null;
        if (AppState.paymentModes != null && AppState.paymentModes.size() > 0) {
            for (int i = 0; i < AppState.paymentModes.size(); i++) {
                if (AppState.paymentModes.get(i).getName().equals(paymentMode)) {
                    // Matches on the shown name but returns the entry's getOpcode value as the id.
                    id = AppState.paymentModes.get(i).getOpcode();
                }
            }
        }
        return id;
    }

    /**
     * Id of a platform bank, by the name shown in the spinner (AppState.banks); null when none
     * matches.
     */
    public static String lookupBankId(Context context, String bankName) {
        String id = null;
        if (AppState.banks != null && AppState.banks.size() > 0) {
            for (int i = 0; i < AppState.banks.size(); i++) {
                // Same name-to-opcode walk as lookupPaymentId, over AppState.banks.
                if (AppState.banks.get(i).getName().equals(bankName)) {
                    id = AppState.banks.get(i).getOpcode();
                }
            }
        }
        return id;
    }

    /**
     * Username of a downline member, by the name shown in the spinner (AppState.users); null when
     * none matches.
     */
    public static String lookupUsername(Context context, String name) {
        String username = null;
        if (AppState.users != null && AppState.users.size() > 0) {
            for (int i = 0; i < AppState.users.size(); i++) {
                if (AppState.users.get(i).getName().equals(name)) {
                    // Compares the shown name but returns getUsername, so two members with the
                    // same shown name resolve to the later one's username.
                    username = AppState.users.get(i).getUsername();
                }
            }
        }
        return username;
    }
}
