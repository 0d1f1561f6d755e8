/*
 * Holds one downline member exactly as the user list requests read it, every value as the string
 * the server sent. The list-row requests fill all five fields, while the spinner request sets only
 * username and name, so balance, dmrBalance and userId stay null on those entries.
 */
package unnamed;

/**
 * A member of the dealer's downline: the user list rows (UserListRequest2 / UserBasicListRequest,
 * with balances) and the downline spinner (UserListRequest, username and name only).
 */
@SuppressWarnings("serial")
public class ContactForm extends BaseModel {
    private String username;
    private String name;
    private String balance;
    private String dmrBalance;
    private String userId;

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getBalance() { return balance; }
    public void setBalance(String balance) { this.balance = balance; }
    public String getDmrBalance() { return dmrBalance; }
    public void setDmrBalance(String dmrBalance) { this.dmrBalance = dmrBalance; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
}
