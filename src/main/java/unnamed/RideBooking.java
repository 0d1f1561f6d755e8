/*
 * Mutable string record of one transaction row, plus getStatusLabel, which turns the two refund
 * fields into the refund button's text. The refund flag and state have setters only here and are
 * read only by getStatusLabel.
 */
package unnamed;

/**
 * One transaction of a transaction search (TransactionHistoryFetcher), kept under the names the
 * fetcher and TransactionListAdapter use: bookingDate is the provider name, pickupLocation the
 * mobile number, dropLocation the amount, vehicle the operator's transaction id, driverName the
 * status, customerName the timestamp, paymentStatus the refund-request flag ("true"/"false"),
 * rideStatus the refund state ("0" open, "1" accepted, "2" solved), amount the request id and
 * notes the transaction id.
 */
public class RideBooking extends BaseModel {
    private String bookingDate;
    private String pickupLocation;
    private String dropLocation;
    private String vehicle;
    private String driverName;
    private String customerName;
    /**
     * The refund-request flag; it is compared only to the exact text "true".
     */
    private String paymentStatus;
    /**
     * The refund state; it is compared as text to "0", "1" and "2".
     */
    private String rideStatus;
    private String amount;
    private String notes;

    public String getBookingDate() {
        return bookingDate;
    }

    public void setBookingDate(String bookingDate) {
        this.bookingDate = bookingDate;
    }

    public String getPickupLocation() {
        return pickupLocation;
    }

    public void setPickupLocation(String pickupLocation) {
        this.pickupLocation = pickupLocation;
    }

    public String getDropLocation() {
        return dropLocation;
    }

    public void setDropLocation(String dropLocation) {
        this.dropLocation = dropLocation;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public void setRideStatus(String rideStatus) {
        this.rideStatus = rideStatus;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * The refund button's text, from the refund flags as ComplaintDetails reads them: a request
     * still open is "Pending...", "1" is "Accepted", "2" is "Complain Solved", and a transaction
     * with no request yet offers "Request Refund".
     */
    public String getStatusLabel() {
        // Starting from "Request Refund" makes every other combination fall through to it. That
        // includes null fields, unknown states, and state "0" with a flag other than "true".
        String statusLabel = "Request Refund";

        // The literal goes first in each equals, so a null field compares false instead of
        // throwing. For example, state "0" with flag "true" gives "Pending...", while state "0"
        // with flag "false" keeps "Request Refund".
        if ("0".equals(rideStatus) && "true".equals(paymentStatus)) {
            statusLabel = "Pending...";
        } else if ("1".equals(rideStatus)) {
            statusLabel = "Accepted";
        } else if ("2".equals(rideStatus)) {
            statusLabel = "Complain Solved";
        }

        return statusLabel;
    }
}
