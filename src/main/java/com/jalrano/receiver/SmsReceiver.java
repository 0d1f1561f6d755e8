package com.jalrano.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppConstants;
import unnamed.AppState;
import unnamed.Quantity;

/**
 * Reads incoming SMS PDUs and stores the first six-digit run of each message body as the current
 * OTP in AppState; a body without one leaves the stored OTP as it is.
 */
public class SmsReceiver extends BroadcastReceiver
{
    private static final String logTag = SmsReceiver.class.getSimpleName();
    final Pattern otpPattern = Pattern.compile("(\\d{6})");

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            try
            {
                // Each PDU is one message part. A missing "pdus" extra throws here and goes to the
                // catch below, so nothing is stored.
                final Object[] pdusObj = (Object[]) bundle.get("pdus");
                for (Object pds : pdusObj)
                {
                    final SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pds);
                    final String phoneNumber = currentMessage.getDisplayOriginatingAddress();
                    final String message = currentMessage.getDisplayMessageBody();
                    if(AppConstants.DEBUG) Log.e(logTag, "Received SMS, Sender: " + phoneNumber);
                    final Matcher matcher = otpPattern.matcher(message);
                    String value = "";

                    // only the first six-digit group is taken as the OTP
                    if (matcher.find())
                    {
                        value = matcher.group(0);

                        // Each part with a code overwrites the previous one, so the last such part wins.
                        final Quantity quantity = new Quantity();
                        quantity.setOtp(value);
                        AppState.otpStore = quantity;
                    }

                    if(AppConstants.DEBUG) Log.e(logTag, "OTP : " + (value.length() > 0 ? "******" : ""));
                }
            }
            catch (Exception e)
            {
                if(AppConstants.DEBUG) Log.e(logTag, "Exception: " + e.getMessage());
            }
        }
    }
}
