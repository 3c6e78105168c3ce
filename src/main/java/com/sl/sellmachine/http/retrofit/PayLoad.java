package com.sl.sellmachine.http.retrofit;

import io.reactivex.functions.Function;

/**
 * Gives the reply's data, or fails with the back end's message.
 */
public class PayLoad<T> implements Function<BaseResponse<T>, T> {
    @Override
    public T apply(BaseResponse<T> baseResponse) {
        if (baseResponse.code != BaseResponse.SUCCESS) {
            throw new RuntimeException(baseResponse.msg);
        }
        // A success with null data fails the stream, since RxJava 2 forbids null items.
        return baseResponse.data;
    }
}
