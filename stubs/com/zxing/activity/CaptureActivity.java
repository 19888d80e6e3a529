// Part of the app's bundled barcode-capture screen (com.zxing.*, not served): the plain capture
// screen that other screens start for a result.
package com.zxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.dornemex.youshang.android.scm.R;
import com.zxing.view.ViewfinderView;

/**
 * Scans one code and returns it to the caller as the string extra "RESULT" with RESULT_OK. The
 * extra "KEY_IS_JALRARIX" (set when started on the card terminal) keeps the camera picture
 * unrotated, as that device is used in landscape.
 */
public class CaptureActivity extends CaptureBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);
        cbFlash = (CheckBox) findViewById(R.id.cb_flash);
        findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initParams();
        bindEvents();
        scanLine.startAnimation(lineAnimation);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_capture;
    }

    @Override
    public boolean getIsTopScan() {
        return false;
    }

    @Override
    protected boolean isOrientationLand() {
        return getIntent().getBooleanExtra("KEY_IS_JALRARIX", false);
    }

    @Override
    public void handleScanDecode(String barcode) {
        Intent data = new Intent();
        data.putExtra("RESULT", barcode);
        setResult(RESULT_OK, data);
        finish();
    }
}
