// Stand-in for Novate's BaseSubscriber (not served): receives a request's response body or its error, on the main looper.
package com.tamic.novate;

import android.content.Context;

public abstract class BaseSubscriber<T> {
    public BaseSubscriber(Context context) {
    }

    public abstract void onNext(T t);

    public abstract void onError(Throwable e);
}
