package com.ixtavan.ei.common.http;

/**
 * The backend's reply envelope: code "0" is success, msg the message, data the payload, and w an
 * optional pop-up window that the app should show.
 */
public class HttpResponse<T> {
    public String code = "";
    public String msg = "";
    public T data;
    public CommonPopWindow w;
}
