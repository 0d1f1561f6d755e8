package unnamed;

import android.app.Activity;
import android.content.Context;

public class RechargeStatusActivity extends Activity {


	/**
	 * Maps a recharge result code string to an upper-case status label by comparing it with each
	 * listed code in turn; the context argument plays no part in the lookup.
	 */
	public static String getStatusMessage(Context context,String code){
		 // Stays null unless a check matches, so codes with no branch, such as "1001" or "1012",
		 // come back as null.
		 String statusMessage = null;
     
    // The checks are separate ifs, not else-ifs, so every comparison runs; since each listed code
    // is distinct, at most one assigns. A null code throws NullPointerException here.
    if (code.equals("1000")) {
        statusMessage = "SUCCESS";
    }

    if (code.equals("1002")) {
        statusMessage = "LOGIN FAILED";
    }

    if (code.equals("1003")) {
        statusMessage = "ACCESS DENIED";
    }

    if (code.equals("1004")) {
        statusMessage = "API NOT ASSIGNED";
    }

    if (code.equals("1005")) {
        statusMessage = "INVALID MOBILE NUMBER";
    }
    
    if (code.equals("1006")) {
        statusMessage = "INVALID AMOUNT";
    }
    if (code.equals("1007")) {
        statusMessage = "DUPLICATE REQID";
    }
    
    if (code.equals("1008")) {
        statusMessage = "NETWORK ERROR";
    }
    
    if (code.equals("1009")) {
        statusMessage = "FREQUEST RECHARGE";
    }
    
    if (code.equals("1010")) {
        statusMessage = "RECHARGE PENDING";
    }
    
    if (code.equals("1011")) {
        statusMessage = "INTERNAL ERROR";
    }
    
    if (code.equals("1013")) {
        statusMessage = "OPERATOR DOWN";
    }
    
    if (code.equals("1014")) {
        statusMessage = "REFUND";
    }
    
    if (code.equals("1015")) {
        statusMessage = "INSUFFICIENT BALANCE";
    }
    
    if (code.equals("1016")) {
        statusMessage = "INSUFFICIENT MINIMUM BALANCE";
    }
    
    if (code.equals("1017")) {
        statusMessage = "REFUND DECLINED";
    }
		// Returns the matched label, or null when no code matched.
		return statusMessage;
		
	}
	
	
}
