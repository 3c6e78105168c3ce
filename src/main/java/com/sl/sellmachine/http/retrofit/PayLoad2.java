/*
 * Behaves exactly as PayLoad, adding no members or overrides.
 */
package com.sl.sellmachine.http.retrofit;

public class PayLoad2<T> extends PayLoad<T> {
}
