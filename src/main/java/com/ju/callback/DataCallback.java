package com.ju.callback;

/**
 * The answer of one SDK call: the data, or an error code and message.
 */
public interface DataCallback<T> {
    void onResult(T data);

    void notifyError(int code, String msg);
}
