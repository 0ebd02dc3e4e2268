/*
 * Callback that PaymentDialogActivity invokes on Pay Now, passing back its isRegisterScreen flag.
 */
package in.draroria.wearables.Interface;

public interface SignUpInterface {
    void navigateToPayment(boolean isRegisterScreen);
}
