package com.sl.sellmachine.http.retrofit;

/**
 * The back end's reply: code 200 on success, else msg tells why.
 */
public class BaseResponse<T> {
    /**
     * Gson fills the fields by name; PayLoad reads them within this package.
     */
    static final int SUCCESS = 200;
    int code;
    String msg;
    T data;
}
