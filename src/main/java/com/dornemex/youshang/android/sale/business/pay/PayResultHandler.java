/*
 * Finds unsynced sale bills whose settlement entry is an online Weixin or Alipay payment and
 * checks each one's payment status in the background. checkPendingPayments queues one PaymentTask
 * per bill in PayTaskQueue and then submits them. Each task asks PayRouter to query the payment,
 * and its BillStatusCallback turns the reply into a PayResult for handlePayResult, which records
 * the trade number and marks the bill paid. taskCount and paySucceeded are shared by all
 * callbacks. When the last task finishes and at least one payment succeeded, the handler posts
 * code 10000 and starts a data sync if the network is up.
 */
package com.dornemex.youshang.android.sale.business.pay;

import android.content.Intent;
import android.text.TextUtils;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.sale.model.pay.PayResult;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.remote.JsonResponseHandler;
import com.dornemex.youshang.android.scm.business.global.sync.AutoCommitService;
import com.dornemex.youshang.android.scm.business.invsa.InvSaManager;
import com.dornemex.youshang.android.scm.business.settacct.SettleEntryDao;
import com.dornemex.youshang.android.scm.common.event.ErrorCodeNotifier;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.NetworkUtils;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.squareup.okhttp.Request;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 用来处理支付结果查询任务及结果
 */
public class PayResultHandler {

    /**
     * 日志标记
     */
    private final static  String  TAG = PayResultHandler.class.getSimpleName();

    /**
     * 待处理的支付任务总数
     */
    private int taskCount = 0 ;

    /**
     * 是否有支付完成
     */
    private boolean paySucceeded = false ;

    /**
     * Both services are built from the helper passed to the constructor and are used for every
     * lookup and save below.
     */
    private InvSaManager invSaService;
    private SettleEntryDao   settleEntryService;

    public PayResultHandler(DatabaseHelper dbHelper) {
        //初始化数据库服务
        invSaService = new InvSaManager(dbHelper);
        settleEntryService = new SettleEntryDao(dbHelper);
    }

    /**
     * 从数据库中查询支付单据，检测是否支付成功
     */
    public void checkPendingPayments(){
        // Each bill's settlement entries are read from the InvSa itself, so nothing else needs to
        // be loaded per bill.
        List<InvSa>  list = invSaService.queryUnsyncBills();
        if(list!=null&&list.size()>0){
            Logger.error("tag",list.toString()+"  ");
            for(InvSa invSa : list){
                List<SettleEntry>  entries = invSa.getAccounts();
                if(entries!=null){
                    for(SettleEntry settle : entries){
                        // An entry qualifies only if it has a non-empty online bill number and its
                        // settlement is exactly "Weixin" or "Alipay"; cash or other entries are
                        // skipped.
                        if(!TextUtils.isEmpty(settle.getOnlineBillNo())&&("Weixin".equals(settle.getSettlement())||"Alipay".equals(settle.getSettlement()))){
                            //进行支付查询
                            PaymentTask  task = new PaymentTask(settle.getOnlineBillNo(), settle.getSettlement(),new BillStatusCallback(settle.getOnlineBillNo()));
                            // enqueueTask returns false when the queue stays full for 100 ms or
                            // the wait is interrupted. The count goes up only for accepted tasks,
                            // so it matches the number of onFinish calls that will decrement it.
                            if(PayTaskQueue.getInstance().enqueueTask(task)){
                                //加到队列成功后，增加任务总数
                                increaseTaskCount();
                            }
                            break;//只处理第一条线上付款流水
                        }
                    }
                }
            }
        }
        //查询
        PayTaskQueue.getInstance().submitPending();
    }


    /**
     * Finds the settlement entry by the result's unique number, saves the out trade number on it,
     * then loads its bill by billId. Only return code "0" changes the bill; every other code
     * leaves it as it was.
     */
    public void handlePayResult(PayResult result){
        if(result!=null){
            try {
                SettleEntry settle = settleEntryService.findByOnlineBillNo(result.getUnique_no());
                if(settle!=null){
                    //更新流水流水号
                    settle.setOnlineTradeNo(result.getOut_trade_no());
                    settleEntryService.updateModel(settle);
                    //进行状态检测
                    InvSa  invSa = invSaService.findBill("id",settle.getBillId());
                    // Bills whose payState is not 0 are never touched again. For example, a bill
                    // already at state 1 stays unchanged even if a second "0" reply arrives.
                    if(invSa!=null&&invSa.getPayState()==0){
                        if("0".equals(result.getReturn_code())){//支付成功
                            invSa.setPayState(1);
                            invSa.setModifyLocalTime(new Date());
                            invSaService.saveBillOnly(invSa, false);
                        }else if(!"2".equals(result.getReturn_code())){
                            "4".equals(result.getReturn_code());
                        }
                    }
                }
            } catch (YSException e) {
                // A YSException from any lookup or save is printed and not rethrown, so the bill
                // keeps its old pay state.
                e.printStackTrace();
            }

        }
    }



    /**
     * 任务队列处理类
     */
    public class PaymentTask implements Runnable {

        private String  billNo;
        private String  settlement;
        private JsonResponseHandler  callback;

        /**
         * The settlement is stored, but run only needs billNo and callback.
         */
        public PaymentTask(String billNo,String settlement,JsonResponseHandler callback){
            this.billNo = billNo ;
            this.settlement = settlement ;
            this.callback = callback;
        }

        /**
         * PayRouter forwards the query to whichever pay service it chose when it was built, and
         * the reply comes back through callback.
         */
        @Override
        public void run() {
            //查询支付状态
            PayRouter.getInstance().queryPayment(billNo, callback);
        }
    }

    /**
     * 任务完成回调类
     */
    private class BillStatusCallback extends JsonResponseHandler{

        /**
         * This is the online bill number the query was made for. It is copied into each PayResult
         * so handlePayResult can find the settlement entry again.
         */
        private String billNo;

        public BillStatusCallback(String billNo){
            this.billNo = billNo ;
        }

        @Override
        public void onSuccess(Object response) {
            // The cast assumes the response body is a JSON object.
            handleResponse((JSONObject) response);
        }

        @Override
        public void onFailure(Request request, Exception e) {

        }

        /**
         * Maps the reply's returnCode. "0" carries tradeNo and marks success. "2" and "4" pass
         * their code on without a trade number. "10" posts error code 10001 and skips
         * handlePayResult. Any other code is ignored.
         */
        public void handleResponse(JSONObject object){
            String returnCode = object.optString("returnCode");
            if("0".equals(returnCode)){
                String tradeNo = object.optString("tradeNo");
                PayResult  paymentRst = new PayResult();
                paymentRst.setReturn_code("0");
                paymentRst.setOut_trade_no(tradeNo);
                paymentRst.setUnique_no(billNo);
                handlePayResult(paymentRst);
                // The flag is set only after handlePayResult returns. onFinish reads it under the
                // same lock as the count.
                paySucceeded = true ;//标记支付成功
            }else if("2".equals(returnCode)){
                PayResult  paymentRst = new PayResult();
                paymentRst.setReturn_code("2");
                paymentRst.setUnique_no(billNo);
                handlePayResult(paymentRst);
            }else if("4".equals(returnCode)){
                PayResult  paymentRst = new PayResult();
                paymentRst.setReturn_code("4");
                paymentRst.setUnique_no(billNo);
                handlePayResult(paymentRst);
            }else if("10".equals(returnCode)){
                ErrorCodeNotifier.post(10001);
            }

        }

        @Override
        public void onFinish() {
            super.onFinish();
            //任务退出
            boolean lastTask;
            // This locks the outer instance, which is the same monitor used by the synchronized
            // count methods, so the decrement and the check form one step. With two tasks and one
            // success, the first finish leaves 1 and posts nothing; the second leaves 0 and posts
            // 10000.
            synchronized (PayResultHandler.this) {
                decreaseTaskCount();
                lastTask = taskCount==0&&paySucceeded;
            }

            //检测
            if(lastTask){
                ErrorCodeNotifier.post(10000);
                //触发数据同步
                if(NetworkUtils.isNetworkConnected(YSApplication.getAppContext())){
                    Intent intent = new Intent(YSApplication.getAppContext(), AutoCommitService.class);
                    // The sync service gets extra "type" set to 3 and is started only when the
                    // network check passes.
                    intent.putExtra("type", 3);
                    YSApplication.getAppContext().startService(intent);
                }
            }

        }
    }

    /**
     * 总数统计
     */
    private synchronized void increaseTaskCount(){
        // Synchronized on the handler, so increments from checkPendingPayments cannot interleave
        // with decrements from callbacks.
        taskCount++;
        Logger.info(TAG, "task add 1, total = " + taskCount);
    }
    private  synchronized void decreaseTaskCount(){
        taskCount--;
        Logger.info(TAG,"task minus 1, total = "+taskCount);
    }

}
