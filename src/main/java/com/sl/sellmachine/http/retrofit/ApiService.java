/*
 * Declares the back end's endpoints as Retrofit POST calls, each giving an Observable of a
 * BaseResponse, which PayLoad unwraps to its data or to an error carrying msg.
 * AppApplication.setBaseUrl builds the implementation. Most calls send a form-encoded body, either
 * as named fields or as a whole map; submitCert alone sends multipart parts. Nothing goes out
 * until the returned Observable is subscribed, and each subscription sends the request again.
 */
package com.sl.sellmachine.http.retrofit;

import com.nbtaihang.wallet.api.data.Bank;
import com.nbtaihang.wallet.api.data.BankCheckResult;
import com.nbtaihang.wallet.api.data.BankData;
import com.nbtaihang.wallet.api.data.Shop;
import com.nbtaihang.wallet.api.data.User_Search;
import com.sl.sellmachine.model.Borrow;
import com.sl.sellmachine.model.Goods;
import com.sl.sellmachine.model.Order;
import com.sl.sellmachine.model.PayRequest;
import com.sl.sellmachine.model.User;
import com.sl.sellmachine.model.UserCert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

/**
 * The back end's calls. The signed ones take the signature, data and device fields of
 * Api.buildFormParams.
 */
public interface ApiService {
    /**
     * Each map entry goes into the form body as given; Retrofit throws on a null map, key or
     * value, so every entry must be filled.
     */
    @FormUrlEncoded
    @POST("login")
    Observable<BaseResponse<User>> login(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("register")
    Observable<BaseResponse<String>> register(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getcode")
    Observable<BaseResponse<String>> getcode(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("showUserInfo")
    Observable<BaseResponse<User_Search>> showUserInfo(@Field("userId") String userId);

    /**
     * The int goes out as its decimal text, as MagID and marid do below.
     */
    @FormUrlEncoded
    @POST("showMagasinList")
    Observable<BaseResponse<List<Shop>>> showMagasinList(@Field("PlateID") int plateId);

    @FormUrlEncoded
    @POST("showMarchandiseList")
    Observable<BaseResponse<List<Goods>>> showMarchandiseList(@Field("MagID") int magID);

    /**
     * The PayRequest returned carries the OrderID that payer then takes.
     */
    @FormUrlEncoded
    @POST("acheter")
    Observable<BaseResponse<PayRequest>> acheter(@Field("userId") String userId, @Field("marid") int marid, @Field("paytype") String paytype);

    @FormUrlEncoded
    @POST("payer")
    Observable<BaseResponse<PayRequest>> payer(@Field("OrderID") String orderID);

    @FormUrlEncoded
    @POST("showOrderList")
    Observable<BaseResponse<List<Order>>> showOrderList(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("getBorrowDetail")
    Observable<BaseResponse<Borrow>> getBorrowDetail(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("checkBankNo")
    Observable<BaseResponse<BankCheckResult>> checkBankNo(@FieldMap Map<String, String> params);

    /**
     * Declared as ArrayList, so Gson builds that class directly for the list.
     */
    @FormUrlEncoded
    @POST("getMyBank")
    Observable<BaseResponse<ArrayList<Bank>>> getMyBank(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("submitBank")
    Observable<BaseResponse<String>> submitBank(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("delBank")
    Observable<BaseResponse<String>> delBank(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getBankData")
    Observable<BaseResponse<BankData>> getBankData(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("signBank")
    Observable<BaseResponse<String>> signBank(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("setAdress")
    Observable<BaseResponse<String>> setAdress(@Field("userId") String userId, @Field("address") String address);

    @FormUrlEncoded
    @POST("getUserCert")
    Observable<BaseResponse<UserCert>> getUserCert(@FieldMap Map<String, String> params);

    /**
     * Multipart, not form-encoded, since Retrofit allows one encoding per method; each map key
     * names a part and each RequestBody brings its own content type.
     */
    @Multipart
    @POST("submitCert")
    Observable<BaseResponse<UserCert>> submitCert(@PartMap Map<String, RequestBody> params);
}
