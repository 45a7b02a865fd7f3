package app.core.service;

import android.app.Application;

/**
 * Holds the application for the app's services once the process has started.
 */
public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();
    private Application application;

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public void start(Application application) {
        this.application = application;
    }
}
