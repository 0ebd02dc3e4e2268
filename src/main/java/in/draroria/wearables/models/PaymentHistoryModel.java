/*
 * Record of one payment: its ids, plan name, prices, status, date and amount, all fixed by the
 * constructor. Status and date are kept as plain strings with no parsing. Six of the nine fields
 * are ints, so the constructor's argument order matters.
 */
package in.draroria.wearables.models;

public class PaymentHistoryModel {

    private int paymentId, INRPrice, USDPrice, transactionId, amount;
    private String optionName, description, paymentStatus, paymentDate;

    /**
     * The argument order differs from the field order: prices come between description and status,
     * and amount comes after transactionId. Swapping two int arguments still compiles.
     */
    public PaymentHistoryModel(int paymentId, String optionName, String description, int INRPrice, int USDPrice,
                               String paymentStatus, int transactionId, int amount, String paymentDate) {
        this.paymentId = paymentId;
        this.optionName = optionName;
        this.description = description;
        this.INRPrice = INRPrice;
        this.USDPrice = USDPrice;
        this.paymentStatus = paymentStatus;
        this.transactionId = transactionId;
        this.amount = amount;
        this.paymentDate = paymentDate;
    }

    public int getPaymentId() {
        return paymentId;
    }

    public String getOptionName() {
        return optionName;
    }

    public int getINRPrice() {
        return INRPrice;
    }

    public int getUSDPrice() {
        return USDPrice;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public int getTransactionId() {
        return transactionId;
    }

    public String getPaymentDate() {
        return paymentDate;
    }
}
