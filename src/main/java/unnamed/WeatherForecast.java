/*
 * Carries one row of a wallet balance report as plain text fields filled through setters. No field
 * is parsed or checked here, so amounts keep whatever format the server sent. roleName,
 * expectedClosing and diff can be set but have no getters in this class.
 */
package unnamed;

/**
 * A balance report for a date range, main wallet (MonthlyBalanceLoader, AppState.mainReport) or
 * DMR wallet (BalanceReportLoader, AppState.dmrReport): the opening balance, what was added,
 * transferred, recharged, refunded, earned as commission and charged as surcharge, and the
 * closing balance with the one expected from those figures and the difference. Values are the
 * server's text.
 */
public class WeatherForecast extends BaseModel {
    /**
     * The member the row belongs to, stored and returned as given.
     */
    private String user;
    private String roleName;
    private String openingBalance;
    /**
     * Each movement field below holds one total for the whole range as a single string, not a list
     * of entries.
     */
    private String addBalance;
    private String balanceTransfer;
    private String addOldRefund;
    private String commission;
    private String surcharge;
    private String totalRecharge;
    /**
     * Read through getClosingBalance and set beside expectedClosing and diff, which describe the
     * same closing figure.
     */
    private String closingBalance;
    private String expectedClosing;
    private String diff;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getOpeningBalance() {
        return openingBalance;
    }

    public void setOpeningBalance(String openingBalance) {
        this.openingBalance = openingBalance;
    }

    public String getAddBalance() {
        return addBalance;
    }

    public void setAddBalance(String addBalance) {
        this.addBalance = addBalance;
    }

    public String getBalanceTransfer() {
        return balanceTransfer;
    }

    public void setBalanceTransfer(String balanceTransfer) {
        this.balanceTransfer = balanceTransfer;
    }

    public String getAddOldRefund() {
        return addOldRefund;
    }

    public void setAddOldRefund(String addOldRefund) {
        this.addOldRefund = addOldRefund;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getSurcharge() {
        return surcharge;
    }

    public void setSurcharge(String surcharge) {
        this.surcharge = surcharge;
    }

    public String getTotalRecharge() {
        return totalRecharge;
    }

    public void setTotalRecharge(String totalRecharge) {
        this.totalRecharge = totalRecharge;
    }

    public String getClosingBalance() {
        return closingBalance;
    }

    public void setClosingBalance(String closingBalance) {
        this.closingBalance = closingBalance;
    }

    /**
     * Opening balance plus the period's movements, as the server works it out.
     */
    public void setExpectedClosing(String expectedClosing) {
        this.expectedClosing = expectedClosing;
    }

    /**
     * Closing balance minus the expected closing balance.
     */
    public void setDiff(String diff) {
        this.diff = diff;
    }
}
