/*
 * Stand-in for RxBus (com.blankj.rxbus, not served): an event bus over an RxJava subject. Events
 * carry a tag; a subscriber gets those with its tag and of its callback's type, on the posting
 * thread, until it unregisters. Called members only.
 */
package com.blankj.rxbus;

import android.util.Log;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public final class RxBus {
    private static final String TAG = "RxBus";
    private static final RxBus DEFAULT = new RxBus();

    private final Subject<TagMessage> bus = PublishSubject.<TagMessage>create().toSerialized();
    private final Map<Object, CompositeDisposable> subscriptions = new HashMap<>();

    public static RxBus getDefault() {
        return DEFAULT;
    }

    public void post(Object event, String tag) {
        bus.onNext(new TagMessage(event, tag));
    }

    public <T> void subscribe(Object subscriber, final String tag, final Callback<T> callback) {
        final Class<?> type = eventType(callback);
        CompositeDisposable disposables;
        synchronized (subscriptions) {
            disposables = subscriptions.get(subscriber);
            if (disposables == null) {
                disposables = new CompositeDisposable();
                subscriptions.put(subscriber, disposables);
            }
        }
        disposables.add(bus
                .filter(m -> tag.equals(m.tag) && (type == null || type.isInstance(m.event)))
                .subscribe(m -> deliver(callback, m.event)));
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(Callback<T> callback, Object event) {
        try {
            callback.onEvent((T) event);
        } catch (RuntimeException e) {
            Log.e(TAG, "onEvent failed", e);
        }
    }

    public void unregister(Object subscriber) {
        CompositeDisposable disposables;
        synchronized (subscriptions) {
            disposables = subscriptions.remove(subscriber);
        }
        if (disposables != null) disposables.dispose();
    }

    private static Class<?> eventType(Callback<?> callback) {
        Type type = callback.getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof Class) return (Class<?>) arg;
            if (arg instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) arg).getRawType();
        }
        return null;
    }

    private static final class TagMessage {
        final Object event;
        final String tag;

        TagMessage(Object event, String tag) {
            this.event = event;
            this.tag = tag;
        }
    }

    public abstract static class Callback<T> {
        public abstract void onEvent(T t);
    }
}
