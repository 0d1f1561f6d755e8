/*
 * Plain string getters and setters; nothing is parsed or checked, so an amount such as "150.00" or
 * an empty credit or debit reaches the screen exactly as it was set.
 */
package unnamed;

/**
 * One row of an account statement (account fills), as AccountStatementLoader reads it: a credit or
 * a debit with the balance after it, a summary and the server's timestamp. All values are kept as
 * the server's text.
 */
public class AccountStatement extends BaseModel {
    private String id;
    private String credit;
    private String debit;
    /**
     * balance is its own field; nothing here computes it from credit and debit.
     */
    private String balance;
    private String summary;
    private String timestamp;

    public void setId(String id) {
        this.id = id;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getDebit() {
        return debit;
    }

    public void setDebit(String debit) {
        this.debit = debit;
    }

    /**
     * The balance after this credit or debit.
     */
    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * "yyyy-MM-dd'T'HH:mm:ss", or the text "null".
     */
    public String getTimestamp() {
        // Callers that parse the timestamp must first compare it with the text "null", or the
        // parse fails.
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
