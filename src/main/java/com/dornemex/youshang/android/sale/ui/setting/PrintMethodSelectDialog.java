/*
 * Offers up to three print methods taken from the saved label printer setting and reports the one
 * the user taps. The constructor inflates the layout and wires the three option rows and the
 * action bar to this dialog. loadPrintMethods must then be called to fill the rows from
 * ReceiptPrinter's label setting. Tapping a row dismisses the dialog and passes that row's trimmed
 * text to the MethodSelectListener, while the action bar's back and right buttons only dismiss it.
 */
package com.dornemex.youshang.android.sale.ui.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.common.print.ReceiptPrinter;

public class PrintMethodSelectDialog extends BaseDialog implements View.OnClickListener, CustomActionBar.OnActionBarClickListener {

    private final static String TAG = PrintMethodSelectDialog.class.getSimpleName();

    private TextView txtOne;
    private TextView txtTwo;
    private TextView txtThree;

    /**
     * Holds exactly three slots, one per option row; a slot stays null when the setting lists
     * fewer methods.
     */
    private String[] methodNames;

    private Context mContext;

    private CustomActionBar actionBar;

    private MethodSelectListener listener;

    public PrintMethodSelectDialog(Context context, MethodSelectListener listener) {
        super(context);
        // With a null context nothing is inflated and the listener is not stored.
        if (context != null) {
            mContext = context;
        } else
            return;

        this.listener = listener;

        initViews();
    }

    private void initViews() {
        View rootView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sale_dialog_label_printer_method_select, null);

        actionBar = (CustomActionBar) rootView.findViewById(R.id.custom_actionbar);
        actionBar.setOnCustomActionBarClickListener(this);

        //初始化视图
        txtOne = (TextView) findView(rootView, R.id.txt_one);
        txtTwo = (TextView) findView(rootView, R.id.txt_two);
        txtThree = (TextView) findView(rootView, R.id.txt_three);

        txtOne.setOnClickListener(this);
        txtTwo.setOnClickListener(this);
        txtThree.setOnClickListener(this);

        setContentView(rootView);
    }

    public void loadPrintMethods() {
        //预先设定打印方式
        methodNames = new String[3];
        String method = ReceiptPrinter.loadLabelSetting().method;
        if (!TextUtils.isEmpty(method)) {
            // The setting is split on the ideographic comma: "A、B" fills slots 0 and 1 and leaves
            // slot 2 null, which a TextView shows as empty text, and any method past the third is
            // ignored.
            String[] nodes = method.split("、");

            int size = methodNames.length;
            for (int i = 0; i < size; i++) {
                if (i < nodes.length) {
                    methodNames[i] = nodes[i];
                } else
                    break;
            }
        }

        //绑定界面
        txtOne.setText(methodNames[0]);
        txtTwo.setText(methodNames[1]);
        txtThree.setText(methodNames[2]);
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes first, then the tapped row's text is read; a click from any other view
        // reports an empty string.
        dismiss();

        String methodSelected = "";

        switch (v.getId()) {
            case R.id.txt_one:
                methodSelected = txtOne.getText().toString().trim();
                break;
            case R.id.txt_two:
                methodSelected = txtTwo.getText().toString().trim();
                break;
            case R.id.txt_three:
                methodSelected = txtThree.getText().toString().trim();
                break;
            default:
                break;
        }

        if (listener != null)
            listener.onMethodSelected(methodSelected);
    }

    @Override
    public void onBackClick() {
        dismiss();
    }

    @Override
    public void onRightClick() {
        dismiss();
    }

    /**
     * Receives the trimmed text of the tapped row, which is the method name read from the setting.
     */
    public interface MethodSelectListener {
        void onMethodSelected(String methodTag);
    }

}
