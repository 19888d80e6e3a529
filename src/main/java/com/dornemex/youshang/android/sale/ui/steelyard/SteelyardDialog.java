/*
 * Dialog that reads weight from a serial scale, shows weight and amount for a bound inventory
 * item, and returns them to a listener on confirm. bindInventory sets the unit price, and show()
 * resets weight and amount and starts startScale. startScale opens a ScaleConnection and starts a
 * WeightReader task that polls the device every 300 ms. Each reading is posted to the main handler
 * with code 200, and handleWeight updates weight, amount and stable from it. release() stops the
 * loop and closes the device. The reader and release() share scaleDevice under scaleLock.
 */
package com.dornemex.youshang.android.sale.ui.steelyard;

import norlavio.AclasScale;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.task.TaskExecutor;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.common.hardware.HardwareUtils;
import com.dornemex.youshang.android.sale.common.scale.ScaleCommands;
import com.dornemex.youshang.android.sale.common.scale.ScaleConnection;
import com.dornemex.youshang.android.sale.common.scale.ScaleReading;
import com.dornemex.youshang.android.sale.common.scale.ScaleResponseParser;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.business.inventory.UnitUtils;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.sku.InvSku;
import com.dornemex.youshang.android.scm.ui.inventory.price.PriceCalculator;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

/**
 * 智能电子秤
 */
public class SteelyardDialog extends BaseDialog implements View.OnClickListener {

    private static final String TAG = SteelyardDialog.class.getSimpleName();
    private Context context;

    /**
     * weight and amount are written only on the main handler path and in show(); the confirm
     * button reads them.
     */
    private BigDecimal weight; // 重量
    private BigDecimal price; // 单价
    private BigDecimal amount; // 金额
    private boolean stable;//是否稳定
    /**
     * Stored by bindInventory and only exposed through isSelectable; the dialog itself does not
     * use it.
     */
    private boolean selectable; // 是否可选择数据

    private Inventory inventory;
    private InvSku invSku;

    /**
     * volatile, with scaleLock guarding the read and the close, so release() can never close the
     * connection while the reader is inside GetWeight.
     */
    private volatile ScaleConnection scaleDevice;
    private volatile boolean running = false;
    private final Object scaleLock = new Object();
    private OnWeightConfirmListener confirmListener;

    private CustomActionBar actionBar;
    private TextView nameText;
    private TextView weightText;
    private TextView priceText;
    private TextView amountText;
    private TextView peelingText;
    private TextView zeroText;
    private TextView unitText;


    public SteelyardDialog(Context context) {
        this(context, 0);
    }

    public SteelyardDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initViews();
        initActionBar();
    }

    @Override
    public void show() {
        super.show();
        // Values from an earlier session are cleared before polling starts, so confirming before
        // the first reading is refused as zero weight.
        weight = BigDecimal.ZERO;
        amount = BigDecimal.ZERO;
        startScale();
    }

    private void initViews() {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.sale_dialog_steelyard, null);

        actionBar = (CustomActionBar) view.findViewById(R.id.custom_actionbar);
        nameText = (TextView) findView(view, R.id.txt_name);
        weightText = (TextView) findView(view, R.id.txt_weight);
        priceText = (TextView) findView(view, R.id.txt_price);
        amountText = (TextView) findView(view, R.id.txt_amount);
        peelingText = (TextView) findView(view, R.id.txt_peeling);
        zeroText = (TextView) findView(view, R.id.txt_zero);
        unitText = (TextView) findView(view, R.id.txt_unit);
        peelingText.setOnClickListener(this);
        zeroText.setOnClickListener(this);
        setContentView(view);
    }

    private void initActionBar() {
        actionBar.setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {
            @Override
            public void onBackClick() {
                dismiss();
            }

            @Override
            public void onRightClick() {
                // Confirm is passed on only when a listener is set, the weight is positive and the
                // last reading was stable. Otherwise the matching tip is shown, or nothing happens
                // when there is no listener.
                if (confirmListener != null) {
                    if (weight != null && weight.compareTo(BigDecimal.ZERO) > 0) {
                        if (stable) {
                            confirmListener.onConfirm(weight, amount);
                        } else {
                            showToast(context.getString(R.string.steelyard_no_weight_stable_tip));
                        }
                    } else {
                        showToast(context.getString(R.string.steelyard_no_weight_tip));
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_peeling:
                // Tare and zero commands are sent only while a connection is open; a tap does
                // nothing if the scale is unsupported or failed to open.
                if (scaleDevice != null) {
                    scaleDevice.writeCommand(ScaleCommands.CMD_QUERY_TK);
                }

                break;
            case R.id.txt_zero:
                if (scaleDevice != null) {
                    scaleDevice.writeCommand(ScaleCommands.CMD_QUERY_ZK);
                }

                break;
        }
    }

    /**
     * Sets the unit price that handleWeight multiplies by the weight. A null inventory gives a
     * zero price and dashes in every field.
     */
    public void bindInventory(Inventory inventory, InvSku invSku, boolean selectable) {
        this.inventory = inventory;
        this.invSku = invSku;
        this.selectable = selectable;
        String unitType = SaleSession.getInstance().getUnitType();
        unitText.setText(unitType);
        if (inventory == null) {
            price = BigDecimal.ZERO;
            nameText.setText("--");
            weightText.setText("--");
            priceText.setText("--");
            amountText.setText("--");
        } else {
            nameText.setText(inventory.getName());
            // For the "g" unit type the base price is used, and it is divided by
            // AppConstants.THOUSAND when the item's real unit is a kilogram unit. Any other unit
            // type uses the sale price.
            if ("g".equals(unitType)) {
                price = PriceCalculator.getBasePrice(inventory);
                if (UnitUtils.isKilogramUnit(inventory.getRealUnit())) {
                    price = DecimalUtils.divide(price, AppConstants.THOUSAND);
                }
            } else {
                price = PriceCalculator.getSalePrice(inventory);
            }

            weightText.setText("0.00");
            priceText.setText(BigDecimalUtils.formatMoney(price));
            amountText.setText("0.00");
        }

        // The tip is shown for any item that UnitUtils does not treat as weighed, including a null
        // inventory; binding still goes ahead.
        if (!UnitUtils.isWeighedInventory(inventory)) {
            showToast(context.getString(R.string.steelyard_unit_tip));
        }
    }

    @Override
    protected boolean handleMainMessage(Message msg) {
        switch (msg.what) {
            // 200 is the code WeightReader uses when it posts readings.
            case 200:
                // 读取到的称重数据
                handleWeight((ScaleReading) msg.obj);
                break;
        }
        return super.handleMainMessage(msg);
    }

    /**
     * 更新重量相关信息的显示
     */
    private void handleWeight(ScaleReading scaleReading) {
        if (scaleReading != null) {
            // A null weight counts as zero. For example, weight 0.5 with price 20 gives an amount
            // from DecimalUtils.multiply2 of the two. Only status "S" marks the reading as stable.
            weight = scaleReading.getWeight() == null ? BigDecimal.ZERO : scaleReading.getWeight();
            amount = DecimalUtils.multiply2(weight, price);
            stable = "S".equals(scaleReading.getStatus());
            weightText.setText(BigDecimalUtils.formatAmount(weight));
            amountText.setText(BigDecimalUtils.formatMoney(amount));
        }
    }

    public void release() {
        // Dialog消失的时候，需要通知后台线程结束动作
        Logger.debug(TAG, "onDismiss()");
        // running is cleared before taking the lock, so the reader stops at its next check even
        // while release() waits for a read in progress.
        running = false;
        synchronized (scaleLock) {
            if (scaleDevice != null) {
                scaleDevice.close();
                scaleDevice = null;
            }
        }
    }

    public Inventory getInventory() {
        return inventory;
    }

    public InvSku getInvSku() {
        return invSku;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setOnWeightConfirmListener(OnWeightConfirmListener onWeightConfirmListener) {
        this.confirmListener = onWeightConfirmListener;
    }

    /**
     * On unsupported hardware it returns before setting running, so no reader starts. If opening
     * the port fails, scaleDevice is null and the reader started below exits on its first pass.
     */
    private void startScale() {
        try {
            if (!HardwareUtils.isScaleSupported()) {
                return;
            }
            String port = SaleSession.getInstance().getPortType();
            Logger.debug(TAG, "scale new aclas scale:" + port);
            // Opens the port path from SaleSession at 9600 baud using the auto-upload protocol;
            // the frame command sent next must match the session's unit type.
            scaleDevice = new ScaleConnection(new File(port), 9600, 0, AclasScale.ACLAS_SCALE_PROTOCOL_TYPE.scale_protocol_autoupload);
            // 按重量单位选择数据帧格式
            if ("g".equals(SaleSession.getInstance().getUnitType())) {
                scaleDevice.writeCommand(ScaleCommands.CMD_FRAME_3);
            } else {
                scaleDevice.writeCommand(ScaleCommands.CMD_FRAME_2);
            }
        } catch (SecurityException e) {
            scaleDevice = null;
            e.printStackTrace();
        } catch (IOException e) {
            scaleDevice = null;
            e.printStackTrace();
        }
        Logger.debug(TAG, "scale start run thread");
        running = true;
        TaskExecutor.execute(new WeightReader());
    }

    private class WeightReader implements Runnable {
        @Override
        public void run() {
            // Each pass checks running and the device and reads under scaleLock, then posts
            // outside the lock and sleeps 300 ms. A null parse result is skipped, and the loop
            // ends only through the break.
            while (true) {
                ScaleReading reading;
                synchronized (scaleLock) {
                    ScaleConnection device = scaleDevice;
                    if (!running || device == null) {
                        break;
                    }
                    reading = ScaleResponseParser.parse(device.GetWeight());
                }
                if (reading != null) {
                    Message weightMessage = getMainHandler().obtainMessage(200, reading);
                    getMainHandler().sendMessage(weightMessage);
                }
                try {
                    Thread.sleep(300);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface OnWeightConfirmListener {
        /**
         * weightTotal receives the weight and priceTotal receives the computed amount.
         */
        void onConfirm(BigDecimal weightTotal, BigDecimal priceTotal);
    }
}
