/*
 * Callbacks for a payment's outcome, registered with PaymentManager.
 */
package app.pay;

public interface PaymentListener {
    void onCancel();

    void onSuccess();

    void onFailure();
}
