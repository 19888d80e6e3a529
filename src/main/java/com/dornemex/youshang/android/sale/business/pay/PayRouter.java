/*
 * Routes payment calls to one of two pay services. A single PayRouter is created lazily, and at
 * that point it reads the saved SALE_TRADE_TYPE preference and copies it into PosSettings. If the
 * value is "allinpay" it uses AllinpayPayService, and for anything else, including an empty or
 * missing value, it uses ScanPayService. All PayService methods forward to that chosen service,
 * while store picks a service on each call from its paymentType argument. reset clears the
 * instance and the services, so the next getInstance reads the preference again.
 */
package com.dornemex.youshang.android.sale.business.pay;

import com.dornemex.youshang.android.sale.business.pay.allinpay.AllinpayPayService;
import com.dornemex.youshang.android.sale.business.pay.scan.ScanPayService;
import com.dornemex.youshang.android.sale.common.session.PosSettings;
import com.dornemex.youshang.android.scm.business.global.remote.JsonResponseHandler;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;

/**
 * 支付路由类
 */
public class PayRouter implements PayService{

    /**
     * volatile lets another thread see a fully built router under the double-checked lock in
     * getInstance.
     */
    private static volatile PayRouter instance = null;

    private static AllinpayPayService allinpayService;

    private static ScanPayService defaultPayService;

    private static PayService currentService;

    private PayRouter() {
        allinpayService = new AllinpayPayService();
        defaultPayService = new ScanPayService();
        //得到当前支付类型
        String type = PreferencesUtil.getInstance().getString(PreferencesUtil.PrefType.service,"SALE_TRADE_TYPE","");
        PosSettings.getInstance().setPayType(type);

        if("allinpay".equals(type)){
            currentService = allinpayService;
        }else{
            currentService = defaultPayService;
        }
    }

    /**双检锁单例**/
    public static PayRouter getInstance(){
        if(instance==null){
            synchronized (PayRouter.class){
                // The second check stops two threads that both saw null from each building a
                // router.
                if(instance==null){
                    instance = new PayRouter();
                }
            }
        }
        return instance ;
    }

    @Override
    public void submitPaymentFull(String billNo, String billName, String billDesc,
                                  String payType, String authCode, int totalAmount, String deviceMac, JsonResponseHandler callback) {
        currentService.submitPaymentFull(billNo,billName,billDesc,payType,authCode,totalAmount,deviceMac,callback);
    }

    @Override
    public void submitPaymentWithType(String billNo, String billName, String billDesc, String payType, int totalAmount, String deviceMac, JsonResponseHandler callback) {
        currentService.submitPaymentWithType(billNo,billName,billDesc,payType,totalAmount,deviceMac,callback);
    }

    @Override
    public void queryPayment(String unique_no, JsonResponseHandler callback) {
        currentService.queryPayment(unique_no,callback);
    }

    @Override
    public void submitPaymentWithAmount(String tradeNo, long refundAmount, String deviceMac, String billNo, String trxId, JsonResponseHandler callback) {
        currentService.submitPaymentWithAmount(tradeNo,refundAmount,deviceMac,billNo,trxId,callback);
    }

    /**按支付类型转发**/
    public void store(String storeId,String payType,String paymentType,JsonResponseHandler callback){
        // Only "allinpay" goes to the Allinpay service; "pay" and any other value, such as null,
        // go to the scan service.
        if("allinpay".equals(paymentType)){
            allinpayService.store(storeId,payType,paymentType,callback);
        }else if("pay".equals(paymentType)){
            defaultPayService.store(storeId,payType,paymentType,callback);
        }else{
            defaultPayService.store(storeId,payType,paymentType,callback);
        }
    }

    /**释放资源**/
    public static void reset(){
        // After reset, callers must get the router again through getInstance; the new one rebuilds
        // both services and rereads the preference.
        instance=null;
        allinpayService=null;
        defaultPayService=null;
        currentService=null;
    }

}
