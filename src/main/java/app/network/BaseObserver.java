/*
 * Adapts an RxJava observer of the BaseBean envelope into two callbacks. A reply with code 0 hands
 * its data to onSuccess; any other code shows the reply message through NoticeUtils and calls
 * onFailure with a null throwable. Stream errors reach onFailure with a message built by
 * ErrorHandler.messageOf.
 */
package app.network;

import android.content.Context;

import app.base.AppState;
import app.update.NoticeUtils;

import com.sd.huolient.network.BaseBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseObserver<T> implements Observer<BaseBean<T>> {
    /**
     * Shared by all instances; each construction overwrites it with the latest context.
     */
    public static Context appContext;
    private final static String TAG = "BaseObserver";


    public BaseObserver(Context context){
        appContext = context;
    }

    @Override
    public void onSubscribe(Disposable d) {}

    @Override
    public void onNext(BaseBean<T> reply) {
        if(reply.getCode() == 0)
        {
            onSuccess(reply.getData());
        }else{
            NoticeUtils.show(AppState.application, reply.getMsg());
            onFailure(null, reply.getMsg());
        }
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e, ErrorHandler.messageOf(e));
    }

    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(T t);
    public abstract void onFailure(Throwable e, String msg);
}
