/*
 * Builds the app's network requests, sends them through AppApplication.apiService and unwraps each
 * reply. Most calls put their parameters in a TreeMap and pass it to buildFormParams, or to
 * buildMultipartParams for certification uploads, which add a signature, the parameters as JSON
 * and an empty device field. The rest pass plain values or a caller's map straight to the service.
 * Every call is wrapped by the inherited observe and then mapped through PayLoad, PayLoad_null or
 * PayLoad2 to reach the response body. Many calls read the user id or token from DataHandle's
 * current user, so a user must be stored there before they run.
 */
package com.sl.sellmachine.http.retrofit;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.ArrayMap;

import com.lf.fbqb.R;
import com.nbtaihang.wallet.api.data.Bank;
import com.nbtaihang.wallet.api.data.BankCheckResult;
import com.nbtaihang.wallet.api.data.BankData;
import com.nbtaihang.wallet.api.data.Shop;
import com.nbtaihang.wallet.api.data.User_Search;
import com.sl.sellmachine.common.AppApplication;
import com.sl.sellmachine.data.DataHandle;
import com.sl.sellmachine.model.Borrow;
import com.sl.sellmachine.model.Goods;
import com.sl.sellmachine.model.Order;
import com.sl.sellmachine.model.PayRequest;
import com.sl.sellmachine.model.User;
import com.sl.sellmachine.model.UserCert;
import com.sl.sellmachine.util.JsonKit;
import com.sl.sellmachine.util.LogUtil;
import com.sl.sellmachine.util.Sign;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class Api extends ObjectLoader {
    /**
     * Copies each map entry into a JSONObject and sends it as an application/json body. A null or
     * empty map yields "{}". If put throws, the loop stops there, the exception is swallowed, and
     * only the entries added before it are sent.
     */
    public  RequestBody mapToReqBody(HashMap<String,Object> map) {
        //把需要的参数放入json中
        JSONObject obj = new JSONObject();
        try {
            if (map != null && map.size() > 0) {
                Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, Object> entry = iter.next();
                    obj.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
        }
        return RequestBody.create(MediaType.parse("application/json"), obj.toString());
    }

    /**
     * The annotation matches the class's: android.util.ArrayMap exists only from API 19 (KITKAT).
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private Map<String, String> buildFormParams(TreeMap<String, Object> dataParams) {
        Map<String, String> map = new ArrayMap<>();
        // The signature and the data JSON are both built from the same TreeMap, so both see its
        // keys in sorted order.
        map.put("signature", new Sign().buildSignature(dataParams));
        map.put("data", new JsonKit().mapToJson(dataParams).toString());
        // The device field is always sent as an empty string.
        map.put("device", "");
        return map;
    }

    /**
     * Sends the same three text fields as buildFormParams, but as untyped RequestBody parts, and
     * adds one multipart/form-data part per file, named by its key in fileParams.
     */
    private Map<String, RequestBody> buildMultipartParams(TreeMap<String, Object> dataParams, ArrayMap<String, File> fileParams) {
        Map<String, RequestBody> map = new ArrayMap<>();
        map.put("signature", RequestBody.create(null, new Sign().buildSignature(dataParams)));
        map.put("data", RequestBody.create(null, new JsonKit().mapToJson(dataParams).toString()));
        map.put("device", RequestBody.create(null, ""));
        // ArrayMap is walked by index, using keyAt and valueAt.
        for (int i = 0; i < fileParams.size(); i++) {
            map.put(fileParams.keyAt(i), RequestBody.create(MediaType.parse("multipart/form-data"), fileParams.valueAt(i)));
        }
        return map;
    }

    /**
     * 登陆
     *
     * @param name
     * @param pwd
     * @return
     */
    public Observable<User> login(String name, String pwd) {
        // A TreeMap keeps the keys sorted, which fixes the order that Sign and JsonKit see.
        TreeMap<String, Object> map = new TreeMap<>();
        map.put("username", name);
        map.put("password", pwd);
        // PlateID comes from a string resource. Integer.valueOf throws NumberFormatException if
        // that string is not a whole number.
        map.put("PlateID", Integer.valueOf(AppApplication.getIns().getString(R.string.plateid)));
        return observe(AppApplication.apiService.login(buildFormParams(map)))
                .map(new PayLoad<User>() {
                    @Override
                    public User apply(BaseResponse<User> baseResponse) {
                        return super.apply(baseResponse);
                    }
                });
    }

    /**
     * 注册
     *
     * @param name
     * @param pwd
     * @return
     */
    public Observable<String> register(String name, String pwd, String code) {
        TreeMap<String, Object> map = new TreeMap<>();
        map.put("username", name);
        map.put("password", pwd);
        map.put("code", code);
        // machinecode and email are both filled with the same name value that is used as username.
        map.put("machinecode", name);
        map.put("email", name);
        map.put("PlateID", Integer.valueOf(AppApplication.getIns().getString(R.string.plateid)));
        return observe(AppApplication.apiService.register(buildFormParams(map)))
                .map(new PayLoad_null<String>() {
                    @Override
                    public String apply(BaseResponse<String> baseResponse) {
                        return super.apply(baseResponse);
                    }
                });
    }


    /**
     * 获取验证码
     *
     * @param mobile
     * @return
     */
    public Observable<String> getcode(String mobile, String type) {
        TreeMap<String, Object> map = new TreeMap<>();
        map.put("mobile", mobile);
        map.put("type", type);
        map.put("PlateID", Integer.valueOf(AppApplication.getIns().getString(R.string.plateid)));
        return observe(AppApplication.apiService.getcode(buildFormParams(map)))
                .map(new PayLoad_null<String>() {
                    @Override
                    public String apply(BaseResponse<String> baseResponse) {
                        return super.apply(baseResponse);
                    }
                });
    }

    /*
    * 我的页面
    */
    public Observable<User_Search> showUserInfo() {
        // Passes the current user's id directly instead of signed form params. It fails with an
        // exception if DataHandle holds no user.
        return observe(AppApplication.apiService.showUserInfo(DataHandle.getIns().getUser().getUserId()))
                .map(new PayLoad<User_Search>() {
                    @Override
                    public User_Search apply(BaseResponse<User_Search> baseResponse) {
                        return super.apply(baseResponse);
                    }
                });
    }

    /**
     * 首页显示商家列表
     * @return
     */
    public Observable<List<Shop>> showMagasinList() {
        // The plate id is parsed from the same resource as in login and passed as a plain int.
        return observe(AppApplication.apiService.showMagasinList(Integer.valueOf(AppApplication.getIns().getString(R.string.plateid))))
                .map(new PayLoad<List<Shop>>() {
                    @Override
                    public List<Shop> apply(BaseResponse<List<Shop>> baseResponse) {
                        return super.apply(baseResponse);
                    }
                });
    }
    /**
     * 查询商户商品
     * @return
     */
    public Observable<List<Goods>> showMarchandiseList(int magID) {
        return observe(AppApplication.apiService.showMarchandiseList(magID))
                .map(new PayLoad<List<Goods>>() {
                    @Override
                    public List<Goods> apply(BaseResponse<List<Goods>> baseResponse) {
                        return super.apply(baseResponse);
                    }
                });
    }

    /**
     * 购买商品
     * @param marid
     * @return
     */
    public Observable<PayRequest> acheter(int marid) {
        // Logs the user id and item id before the purchase request.
        LogUtil.i("userid:"+DataHandle.getIns().getUser().getUserId()+";marid:"+marid);

        // The third argument is always the fixed string "3".
        return observe(AppApplication.apiService.acheter(DataHandle.getIns().getUser().getUserId(), marid, "3"))
                .map(new PayLoad<PayRequest>() {
                    @Override
                    public PayRequest apply(BaseResponse<PayRequest> baseResponse) {
                        return super.apply(baseResponse);
                    }
                });
    }

    /**
     * 支付接口
     * @return
     */
    public Observable<PayRequest> payer(String OrderID) {
        return observe(AppApplication.apiService.payer(OrderID))
                .map(new PayLoad<PayRequest>() {
                    @Override
                    public PayRequest apply(BaseResponse<PayRequest> baseResponse) {
                        return super.apply(baseResponse);
                    }
                });
    }



    /**
     * 订单列表
     * @return
     */
    public Observable<List<Order>> showOrderList() {
        return observe(AppApplication.apiService.showOrderList(DataHandle.getIns().getUser().getUserId()))
                .map(new PayLoad<List<Order>>() {
                    @Override
                    public List<Order> apply(BaseResponse<List<Order>> arrayListBaseResponse) {
                        return super.apply(arrayListBaseResponse);
                    }
                });
    }

    /**
     * 借款详情
     * @param map
     * @return
     */
    public Observable<Borrow> getBorrowDetail(Map<String, String> map) {
        // The caller's map is forwarded unchanged. It is neither signed nor wrapped.
        return observe(AppApplication.apiService.getBorrowDetail(map))
                .map(new PayLoad<Borrow>() {
                    @Override
                    public Borrow apply(BaseResponse<Borrow> baseResponse) {
                        return super.apply(baseResponse);
                    }
                });
    }




    /**
     * 检查银行卡号有效性
     * @param bankNo
     * @return
     */
    public Observable<BankCheckResult> checkBankNo(String bankNo) {
        TreeMap<String, Object> map = new TreeMap<>();
        // The token is read from the stored user at call time, so it reflects whoever is logged in
        // at that moment.
        map.put("token",DataHandle.getIns().getUser().getToken());
        map.put("bankno",bankNo);
        return observe(AppApplication.apiService.checkBankNo(buildFormParams(map)))
                .map(new PayLoad<BankCheckResult>() {
                    @Override
                    public BankCheckResult apply(BaseResponse<BankCheckResult> baseResponse) {
                        return super.apply(baseResponse);
                    }
                });
    }

    /**
     * 获取我的银行卡列表
     * @return
     */
    public Observable<ArrayList<Bank>> getMyBank() {
        TreeMap<String, Object> map = new TreeMap<>();
        map.put("token",DataHandle.getIns().getUser().getToken());
        return observe(AppApplication.apiService.getMyBank(buildFormParams(map)))
                .map(new PayLoad2<ArrayList<Bank>>() {
                    @Override
                    public ArrayList<Bank> apply(BaseResponse<ArrayList<Bank>> listBaseResponse) {
                        return super.apply(listBaseResponse);
                    }
                });
    }

    /**
     * 新增银行卡
     * @param bankno
     * @param Id
     * @return
     */
    public Observable<String> submitBank(String bankno,int Id) {
        TreeMap<String, Object> map = new TreeMap<>();
        map.put("token",DataHandle.getIns().getUser().getToken());
        map.put("bankno",bankno);
        // An Id of 0 means the Id key is left out. For example, submitBank("x", 0) signs only
        // token and bankno, while submitBank("x", 5) also signs Id=5.
        if (Id!=0){
            map.put("Id",Id);
        }
        return observe(AppApplication.apiService.submitBank(buildFormParams(map)))
                .map(new PayLoad_null<String>() {
                    @Override
                    public String apply(BaseResponse<String> baseResponse) {
                        return super.apply(baseResponse);
                    }
                });
    }

    /**
     * 删除银行卡
     * @param id
     * @return
     */
    public Observable<String> delBank(int id) {
        TreeMap<String, Object> map = new TreeMap<>();
        map.put("token",DataHandle.getIns().getUser().getToken());
        map.put("id",id);
        return observe(AppApplication.apiService.delBank(buildFormParams(map)))
                .map(new PayLoad_null<String>() {
                    @Override
                    public String apply(BaseResponse<String> baseResponse) {
                        return super.apply(baseResponse);
                    }
                });
    }


    /**
     * 获取绑定银行卡需要的数据
     * @return
     */
    public Observable<BankData> getBankData(String bankno) {
        TreeMap<String, Object> map = new TreeMap<>();
        map.put("token",DataHandle.getIns().getUser().getToken());
        map.put("bankno",bankno);
        return observe(AppApplication.apiService.getBankData(buildFormParams(map)))
                .map(new PayLoad<BankData>() {
                    @Override
                    public BankData apply(BaseResponse<BankData> baseResponse) {
                        return super.apply(baseResponse);
                    }
                });
    }

    /**
     * 绑定银行卡
     * @param user_id
     * @param result_sign
     * @return
     */
    public Observable<String> signBank(String user_id,String result_sign) {
        TreeMap<String, Object> map = new TreeMap<>();
        map.put("token",DataHandle.getIns().getUser().getToken());
        map.put("user_id",user_id);
        map.put("result_sign",result_sign);
        return observe(AppApplication.apiService.signBank(buildFormParams(map)))
                .map(new PayLoad_null<String>() {
                    @Override
                    public String apply(BaseResponse<String> baseResponse) {
                        return super.apply(baseResponse);
                    }
                });
    }



    /*
	* 提交收货地址
	*/
    public Observable<String> setAdress(String address) {
        // Identifies the user by id, not by token, and sends the address as a plain argument.
        return observe(AppApplication.apiService.setAdress(DataHandle.getIns().getUser().getUserId(),address))
                .map(new PayLoad_null<String>() {
                    @Override
                    public String apply(BaseResponse<String> baseResponse) {
                        return super.apply(baseResponse);
                    }
                });
    }

    /**
     * Fetches the current user's certification record, sending only the token through the signed
     * form fields.
     */
    public Observable<UserCert> getUserCert(){
        TreeMap<String, Object> map = new TreeMap<>();
        map.put("token",DataHandle.getIns().getUser().getToken());
        return observe(AppApplication.apiService.getUserCert(buildFormParams(map)))
                .map(new PayLoad<UserCert>() {
                    @Override
                    public UserCert apply(BaseResponse<UserCert> baseResponse) {
                        return super.apply(baseResponse);
                    }
                });
    }

    /**
     * 实名认证
     * @param certno
     * @param realname
     * @param file1
     * @param file2
     * @param file3
     * @return
     */
    public Observable<UserCert> submitCert(String certno,String realname,File file1,File file2,File file3){
        TreeMap<String, Object> map = new TreeMap<>();
        map.put("token",DataHandle.getIns().getUser().getToken());
        map.put("certno",certno);
        map.put("realname",realname);

        // Each key carries text after the field name. If the service puts the key inside a quoted
        // name, the key closes the name and adds a filename. The three keys differ only in that
        // filename, so the ArrayMap keeps all three entries.
        ArrayMap<String, File> files = new ArrayMap<>();
        files.put("file\";filename=\"img1.png",file1);
        files.put("file\";filename=\"img2.png",file2);
        files.put("file\";filename=\"img3.png",file3);

        // Certification is the only call here that goes through the multipart builder.
        return observe(AppApplication.apiService.submitCert(buildMultipartParams(map,files)))
                .map(new PayLoad<UserCert>() {
                    @Override
                    public UserCert apply(BaseResponse<UserCert> baseResponse) {
                        return super.apply(baseResponse);
                    }
                });
    }
}
