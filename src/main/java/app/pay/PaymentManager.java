package app.pay;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the payment SDK's result hub (the payment services are not rebuilt). Registered
 * listeners hear a payment's outcome only through notifyResult, which nothing in the app calls:
 * no payment ever succeeds unless a test reports one.
 */
public class PaymentManager {
    private static PaymentManager instance;
    private final List<PaymentListener> listeners = new ArrayList<>();

    public static synchronized PaymentManager getInstance(Context context) {
        if (instance == null) {
            instance = new PaymentManager();
        }
        return instance;
    }

    public void register(PaymentListener listener) {
        listeners.add(listener);
    }

    public void unregister(PaymentListener listener) {
        listeners.remove(listener);
    }

    /** Reports a payment outcome to every registered listener. */
    public void notifyResult(boolean paid) {
        for (PaymentListener listener : new ArrayList<>(listeners)) {
            if (paid) {
                listener.onSuccess();
            } else {
                listener.onFailure();
            }
        }
    }
}
