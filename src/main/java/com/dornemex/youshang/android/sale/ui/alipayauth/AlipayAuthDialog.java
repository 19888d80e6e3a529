/*
 * Shows a dialog with a QR code for an Alipay app-to-app authorization link, then polls the server
 * until it reports an authorization made after the dialog opened. The constructor sets up fields,
 * view and action bar, then starts a background QR render and a polling timer. Each timer tick
 * posts a message to a Handler, which calls ScanPayService.queryAuth with the shared
 * AuthResultCallback. A matching reply shows a toast and dismisses the dialog, and dismissal
 * cancels the timer and task.
 */
package com.dornemex.youshang.android.sale.ui.alipayauth;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.pay.scan.ScanPayService;
import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.remote.JsonResponseHandler;
import com.squareup.okhttp.Request;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Dialog that shows an Alipay authorization QR code and polls for the authorization result.
 */
public class AlipayAuthDialog extends BaseDialog {

    private Context context;

    private CustomActionBar actionBar;

    private ImageView authImage;

    private ScanPayService payBusiness;

    private Handler handler;

    private Timer pollTimer;

    private TimerTask pollTask;

    private AuthResultCallback callback;

    /**
     * Wall-clock time at dialog creation, in milliseconds; replies whose startTime is earlier are
     * treated as stale authorizations and ignored.
     */
    private long startTime;

    public AlipayAuthDialog(Context context) {
        super(context);
        this.context = context;
        // initFields must run first, because requestAuthQr starts polling, and the polling ticks
        // use handler and callback.
        initFields();
        initView();
        initActionBar();
        requestAuthQr();
    }

    private void initFields() {
        startTime = System.currentTimeMillis();
        payBusiness = new ScanPayService();
        // Built without a Looper argument, so it runs on the thread that constructs the dialog;
        // ticks from the Timer thread are handed over here before queryAuth is called.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        payBusiness.queryAuth(callback);
                        break;
                }
            }
        };
        pollTimer = new Timer();
        callback = new AuthResultCallback();
    }

    private void requestAuthQr() {
        // The link carries the current database id as dbId so the server can tie the authorization
        // to it.
        String url = "https://openauth.alipay.com/oauth2/appToAppAuth.htm?app_id=YOUR_ALIPAY_APP_ID&redirect_uri=https://payments.example/pay/authAlipay.do&dbId="
                + YSApplication.getDbId();
        QrCodeTask qrCodeTask = new QrCodeTask(context, url);
        qrCodeTask.execute();
        startPolling();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.sale_dialog_alipay_setting, null);
        actionBar = (CustomActionBar) contentView.findViewById(R.id.custom_actionbar);
        authImage = (ImageView) contentView.findViewById(R.id.img_auth);
        setContentView(contentView);
    }

    private void initActionBar() {
        actionBar.setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {
            @Override
            public void onBackClick() {
                AlipayAuthDialog.this.dismiss();
            }

            @Override
            public void onRightClick() {
            }
        });
    }

    @Override
    public void dismiss() {
        // Stops polling before closing so no further ticks are scheduled; stopPolling nulls what
        // it cancels, so repeated dismiss calls do no harm.
        stopPolling();
        super.dismiss();
    }

    /**
     * Polls the authorization result every 5 seconds, starting after 10 seconds.
     */
    private void startPolling() {
        // A cancelled Timer cannot schedule again, and stopPolling sets it to null, so a fresh one
        // is made here.
        if (pollTimer == null) {
            pollTimer = new Timer();
        }

        if (pollTask == null) {
            pollTask = new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            };
        }

        if (pollTimer != null && pollTask != null) {
            // The first query comes after 10000 ms, then one every 5000 ms: at 10 s, 15 s, 20 s
            // and so on. A TimerTask can be scheduled only once, so stopPolling clears it for
            // recreation.
            pollTimer.schedule(pollTask, 10000, 5000);
        }
    }

    private void stopPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
    }

    private class AuthResultCallback extends JsonResponseHandler {

        @Override
        public void onSuccess(Object t) {
            // The cast assumes the response handler delivers a JSONObject on success.
            JSONObject json = (JSONObject) t;
            handleAuthResult(json);
        }

        @Override
        public void onFailure(Request request, Exception e) {
            // A failed query leaves polling running, as a "not yet" reply does: the timer queries
            // again 5 s later, until the dialog is dismissed.
        }

        public void handleAuthResult(JSONObject result) {
            String returnCode = result.optString("returnCode");
            if ("0".equals(returnCode)) {
                // optLong yields 0 when the field is missing, which is below the dialog's start
                // time, so such replies keep polling. For example, if the dialog opened at 1000, a
                // reply startTime of 900 is ignored and 1200 succeeds.
                long startTime = result.optLong("startTime");
                // Only accept an authorization made after this dialog was opened
                if (startTime >= AlipayAuthDialog.this.startTime) {
                    AlipayAuthDialog.this.showToast(R.string.sale_auth_success);
                    AlipayAuthDialog.this.dismiss();
                }
            }
        }

    }

    private class QrCodeTask extends AsyncTask<String, Void, Bitmap> {

        private Context context;
        private String url;

        public QrCodeTask(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        /**
         * Runs on the AsyncTask worker thread and ignores params, encoding the constructor's URL
         * at the pixel size given by the dimension resources.
         */
        protected Bitmap generateQrBitmap(String... params) {
            return com.zxing.encoding.EncodingHandler.createQRCode(
                    url,
                    context.getResources().getDimensionPixelSize(R.dimen.sale_pay_auth_width),
                    context.getResources().getDimensionPixelSize(R.dimen.sale_pay_auth_height)
            );
        }

        protected void showQrBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Called from onPostExecute on the UI thread; a null bitmap leaves the image view
            // unchanged.
            if (bitmap != null) {
                authImage.setImageBitmap(bitmap);
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return generateQrBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showQrBitmap(bitmap);
        }
    }

}
