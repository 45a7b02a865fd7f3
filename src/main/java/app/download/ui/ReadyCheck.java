package app.download.ui;

/**
 * Callers ask whether the implementer is ready; that is the whole contract.
 */
public interface ReadyCheck {
    boolean isReady();
}
