/*
 * Single mutable slot for an OTP string with a plain getter and setter. It is null until setOtp
 * runs, and setting it again replaces the earlier code.
 */
package unnamed;

/**
 * Holder of the last one-time code read from an SMS. SmsReceiver publishes a filled one in
 * AppState.otpStore and OTPActivity polls it from there; LoginActivity starts with an empty one.
 */
public class Quantity {
    private String otp;

    /**
     * The code, or null while none has been received.
     */
    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }
}
