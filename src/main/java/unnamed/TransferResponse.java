/*
 * Holds the three text values of a beneficiary registration reply, each set on its own and read
 * through getters; ackNo has a setter only.
 */
package unnamed;

/**
 * Reply of an RBL beneficiary registration: the transaction reference and beneficiary code
 * the OTP confirmation needs. TransferClient publishes it as SharedData.secondaryState.
 */
public class TransferResponse {
    /**
     * Each value stays null until its setter runs, and nothing here checks or changes what is
     * stored.
     */
    private String transactionRefNo;
    private String ackNo;
    private String beneficiaryCode;

    public String getTransactionRefNo() {
        return transactionRefNo;
    }

    public void setTransactionRefNo(String transactionRefNo) {
        this.transactionRefNo = transactionRefNo;
    }

    public void setAckNo(String ackNo) {
        this.ackNo = ackNo;
    }

    public String getBeneficiaryCode() {
        return beneficiaryCode;
    }

    public void setBeneficiaryCode(String beneficiaryCode) {
        this.beneficiaryCode = beneficiaryCode;
    }
}
