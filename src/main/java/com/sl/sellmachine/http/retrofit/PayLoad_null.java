package com.sl.sellmachine.http.retrofit;

/**
 * As PayLoad, but a success without data gives the back end's message.
 */
public class PayLoad_null<T> extends PayLoad<T> {
    @Override
    @SuppressWarnings("unchecked")
    public T apply(BaseResponse<T> baseResponse) {
        T data = super.apply(baseResponse);
        // The cast holds only when T is String; otherwise the error surfaces where the value is
        // used.
        return data != null ? data : (T) baseResponse.msg;
    }
}
