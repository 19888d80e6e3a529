package com.dornemex.youshang.android.scm.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.dornemex.youshang.android.scm.R;

import java.util.List;

/**
 * 逐页显示引导布局的对话框
 *
 */
public class GuideDialog extends Dialog implements View.OnClickListener {

    /**
     * Index of the next page to inflate, advanced after each page is set.
     */
    private int currentPage = 0;
    private List<Integer> pageLayouts;
    private Context context;

    private GuideDialog(Context context, int theme) {
        super(context, theme);
    }

    public GuideDialog(Context context, List<Integer> pageLayouts) {
        this(context, R.style.dialog_not_full_screen);
        this.context = context;
        this.pageLayouts = pageLayouts;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showNextPage();
        disableCancel();
    }

    @Override
    public void show() {
        if (pageLayouts != null && pageLayouts.size() > 0) {
            super.show();
        }
    }

    private void showNextPage() {
        // Example with 3 layouts: onCreate shows page 0, two clicks show pages 1 and 2, and the
        // third click finds currentPage 3 and dismisses.
        if (pageLayouts == null || pageLayouts.size() <= currentPage) {
            dismiss();
        } else {
            View view = LayoutInflater.from(context).inflate(pageLayouts.get(currentPage), null);
            setContentView(view);

            // Every layout must contain imgNext, or findViewById returns null and setting the
            // listener throws.
            View nextButton = view.findViewById(R.id.imgNext);
            nextButton.setOnClickListener(this);
            currentPage++;
        }
    }

    // disable cancel when user click outside
    private void disableCancel() {
        // Blocks Back as well as outside touches, so finishing the pages is the only way to close
        // it.
        this.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgNext:
                showNextPage();
                break;

            default:
                break;
        }
    }
}
