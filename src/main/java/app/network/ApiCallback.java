package app.network;

import android.content.Context;

/**
 * The callback every VideoApi request takes: BaseObserver under the name the callers use.
 * Callers override either onFailure(Throwable, String) or onError(Throwable, String); a failure
 * reaches onFailure, which hands it on to onError unless it is overridden.
 */
public abstract class ApiCallback<T> extends BaseObserver<T> {

    public ApiCallback(Context context) {
        super(context);
    }

    @Override
    public void onFailure(Throwable e, String msg) {
        onError(e, msg);
    }

    public void onError(Throwable e, String msg) {
    }
}
