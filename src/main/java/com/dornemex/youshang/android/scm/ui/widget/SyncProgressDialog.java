package com.dornemex.youshang.android.scm.ui.widget;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * 进度条对话框
 *
 */
@SuppressLint("HandlerLeak")
public class SyncProgressDialog extends ProgressDialog {

    public interface OnSyncCompleteListener {
        void onSyncComplete();
    }

    /**
     * 监听消息
     */
    private OnSyncCompleteListener syncListener;
    private Context context;
    /**
     * 视图相关
     */
    private RelativeLayout progressLayout;
    private FrameLayout phoneLayout;
    private FrameLayout cloudLayout;
    private ImageView phoneMask;
    private ImageView cloudMask;
    private ImageView progressBall;
    private ImageView progressBar;
    private ImageView completeIcon;
    private TextView titleView;
    private TextView progressTextView;
    private float progressBarWidth;
    private float phoneWidth;
    private float phoneHeight;
    private float cloudWidth;
    /**
     * Runs 0 to 300 in each cycle; the mask scale is progress / 300.
     */
    private float progress = 1f;
    /**
     * Set only after measuring, so text setters and the completion animation do nothing before
     * onCreate.
     */
    private boolean viewsMeasured = false;
    /**
     * Once true, each tick adds 2 instead of 1 and the loop ends at the next 300.
     */
    private boolean syncFinished = false;
    private boolean keepOpen = false;
    private boolean syncSuccess = true;

    public SyncProgressDialog(Context context) {
        this(context, R.style.custom_dialog_no_title);
    }

    public SyncProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        setupDialog();
    }

    private void setupDialog() {
        setIndeterminate(false);
        setCancelable(true);
    }

    public void setOnSyncCompleteListener(OnSyncCompleteListener syncListener) {
        this.syncListener = syncListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sync_data);

        bindViews();
        measureViews();
        // Starts the tick loop; on first show onStart sees this message pending and does not queue
        // a second one.
        handler.sendEmptyMessage(10);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the loop after an earlier onStop cleared it, without doubling a loop that is
        // already queued.
        if (!handler.hasMessages(10)) {
            handler.sendEmptyMessage(10);
        }
    }

    @Override
    protected void onStop() {
        // Removes both message kinds, so no tick or delayed dismiss runs while stopped.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        cloudMask = (ImageView) findViewById(R.id.iv_cloud_mask);
        phoneMask = (ImageView) findViewById(R.id.iv_phone_mask);
        progressBall = (ImageView) findViewById(R.id.iv_progress_ball);
        progressBar = (ImageView) findViewById(R.id.iv_progress_bar);
        completeIcon = (ImageView) findViewById(R.id.iv_sync_complete);
        titleView = (TextView) findViewById(R.id.tv_title);
        progressTextView = (TextView) findViewById(R.id.tv_progress);
        phoneLayout = (FrameLayout) findViewById(R.id.layout_phone);
        cloudLayout = (FrameLayout) findViewById(R.id.layout_cloud);
        progressLayout = (RelativeLayout) findViewById(R.id.layout_progress);
    }

    /**
     * 获取视图相关的数值
     */
    private void measureViews() {
        // UNSPECIFIED lets each view report its natural size before layout has run.
        int myWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int myHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        cloudMask.measure(myWidth, myHeight);
        phoneMask.measure(myWidth, myHeight);
        progressBar.measure(myWidth, myHeight);
        cloudWidth = cloudMask.getMeasuredWidth();
        phoneWidth = phoneMask.getMeasuredWidth();
        phoneHeight = phoneMask.getMeasuredHeight();
        progressBarWidth = progressBar.getMeasuredWidth();
        viewsMeasured = true;
    }

    /**
     * 设置正在同步过程中的提示文字
     *
     * @param message
     */
    public void setSyncTitle(String message) {
        if (viewsMeasured) {
            titleView.setText(message);
        }
    }

    public void setProgressText(String message) {
        if (viewsMeasured) {
            progressTextView.setText(message);
        }
    }

    /**
     * 设置同步是否成功
     *
     * @param success
     */
    public void setSyncSuccess(boolean success) {
        syncSuccess = success;
    }

    /**
     * 同步工作已完成
     *
     * @param dismissNow 为true时立即关闭对话框; 之后进度加速, 跑满后开始完成动画
     */
    public void finishSync(boolean dismissNow) {
        // Closing here does not call the sync listener; the flag is still set for a loop that
        // keeps running.
        if (dismissNow) {
            super.dismiss();
        }
        syncFinished = true;
    }

    /**
     * 开始同步完成准备动画
     */
    private void startCompleteAnimation() {
        if (viewsMeasured) {
            if(syncSuccess){
                setSyncTitle(context.getString(R.string.cloud_sync_complete));
            }else {
                setSyncTitle(context.getString(R.string.cloud_sync_failed));
            }
            // Stops the tick loop so the masks and ball freeze while the completion animation
            // plays.
            handler.removeCallbacksAndMessages(null);

            completeIcon.setVisibility(View.VISIBLE);
            ObjectAnimator iconAnim = ObjectAnimator.ofFloat(completeIcon, "alpha", 0, 1f);
            iconAnim.setDuration(500);
            ObjectAnimator cloudAnim = ObjectAnimator.ofFloat(cloudLayout, "alpha", 1f, 0);
            cloudAnim.setDuration(500);
            ObjectAnimator progressAnim = ObjectAnimator.ofFloat(progressLayout, "alpha",
                    1f, 0);
            progressAnim.setDuration(500);

            float margin = context.getResources().getDimensionPixelSize(
                    R.dimen.dimen_10);
            ObjectAnimator wordAnim = ObjectAnimator.ofFloat(phoneLayout,
                    "translationX", -(phoneWidth / 2 + progressBarWidth / 2 + margin));
            wordAnim.setDuration(500);

            AnimatorSet completeAnim = new AnimatorSet();
            // The icon fades in for 500 ms first; then the phone slides while the cloud and
            // progress layouts fade out together.
            completeAnim.play(wordAnim).after(iconAnim).with(cloudAnim).with(progressAnim);
            completeAnim.start();

            // The 2000 ms delay covers the 1000 ms of animation before message 11 dismisses.
            handler.sendEmptyMessageDelayed(11, 2000);
        }
    }

    /**
     * @param keepOpen 同步结束时是否保持窗口打开状态
     */
    public void setKeepOpen(boolean keepOpen) {
        this.keepOpen = keepOpen;
    }

    /**
     * When keepOpen is true or the dialog is no longer showing, it neither dismisses nor calls the
     * listener.
     */
    private void dismissIfDone() {
        if (!keepOpen && isShowing()) {
            super.dismiss();
            if (syncListener != null) {
                syncListener.onSyncComplete();
            }
        }
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    float fX = 0;
                    // At 300 the counter wraps to 0 before stepping, so ticks see values 1 to 300
                    // while unfinished.
                    if (progress >= 300) {
                        progress = 0;
                    }
                    // A cycle takes 300 ticks of at least 10 ms while syncing and 150 ticks once
                    // finished.
                    if (syncFinished) {
                        progress += 2f;
                    } else {
                        progress += 1f;
                    }
                    float scale = progress / 300;
                    // 云的mask的y缩放
                    ViewHelper.setPivotX(cloudMask, cloudWidth / 2);
                    ViewHelper.setPivotY(cloudMask, 0);
                    ViewHelper.setScaleY(cloudMask, scale);
                    // 手机mask的y缩放
                    ViewHelper.setPivotX(phoneMask, phoneWidth / 2);
                    ViewHelper.setPivotY(phoneMask, phoneHeight);
                    ViewHelper.setScaleY(phoneMask, scale);
                    // 小球平移
                    float ballTranslationX = 4 * scale;
                    while (ballTranslationX >= 1f) {
                        ballTranslationX -= 1f;
                    }
                    ViewHelper.setTranslationX(progressBall,
                            ballTranslationX * progressBarWidth);
                    // 小球放缩
                    // * * * *
                    // 0 75 150 225 300
                    if (progress > 0 && progress <= 75) {
                        fX = (75 - Math.abs(37.5f - progress)) / 75;
                    } else if (progress > 75 && progress <= 150) {
                        fX = (75 - Math.abs(112.5f - progress)) / 75;
                    } else if (progress > 150 && progress <= 225) {
                        fX = (75 - Math.abs(187.5f - progress)) / 75;
                    } else if (progress > 225 && progress <= 300) {
                        fX = (75 - Math.abs(262.5f - progress)) / 75;
                    }
                    ViewHelper.setScaleX(progressBall, fX);
                    ViewHelper.setScaleY(progressBall, fX);
                    // Alpha rises faster than scale, e.g. fX 0.5 gives alpha 0.6.
                    ViewHelper.setAlpha(progressBall, 1.2f * fX);

                    // Uses >= because the doubled step can overshoot, e.g. 299 + 2 = 301.
                    if (syncFinished && progress >= 300) {
                        startCompleteAnimation();
                    } else {
                        sendEmptyMessageDelayed(10, 10);
                    }
                    break;
                case 11:
                    dismissIfDone();
                    break;

                default:
                    break;
            }
        }
    };

}
