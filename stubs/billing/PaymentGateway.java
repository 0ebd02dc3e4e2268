/*
 * STAND-IN for the payment gateway (no billing service can be had here). It charges nobody and
 * answers every payment as not paid; only a test's own call to answerPaidForTest changes that.
 */
package billing;

public final class PaymentGateway {

    private static boolean answerPaid = false;

    private PaymentGateway() {
    }

    /** For tests only: makes the next payments answer paid (true) or not paid (false). */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /** Asks for a payment of the amount for the item; true when it was paid. */
    public static boolean pay(String item, String amount) {
        System.out.println("PaymentGateway stand-in: " + item + " " + amount + (answerPaid ? " paid" : " not paid"));
        return answerPaid;
    }
}
