/*
 * Hosts a category list and a product list as child fragments next to a search box, and relays
 * events between them. Text typed or scanned into the box passes through the text watcher. The
 * watcher strips newlines, decides whether the input came from a fast scanner, and forwards the
 * keyword to the product fragment. Category selections and the category name-to-position map flow
 * from the category fragment to the product fragment. A product pick is passed on to the listener
 * set with setOnProductSelectListener, and categories reload whenever the product fragment reports
 * that its refresh has ended.
 */
package com.dornemex.youshang.android.sale.ui.billing;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.pay.scanner.ScanManager;
import com.dornemex.youshang.android.sale.common.session.PosSettings;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.zxing.activity.CaptureActivity;

import java.util.List;
import java.util.Map;

/**
 * 商品分类和商品列表的容器
 *
 */
public class SaleCategoryAndProductFragment extends BaseFragment implements View.OnClickListener,
        SaleProductCategoryFragment.OnCategorySelectListener, SaleProductFragment.ProductSelectListener {


    private static final String TAG = SaleCategoryAndProductFragment.class
            .getSimpleName();


    private SaleProductCategoryFragment mSaleProductCategoryFragment;


    private SaleProductFragment mSaleProductFragment;

    /**
     * Request code that onActivityResult matches to pick up the CaptureActivity result.
     */
    private final int REQUEST_TOSCAN = 502;  //扫描


    private EditText editSearch; //输入关键词返回的


    private ImageView ivClearSearch; // 清空关键字

    private ImageView ivScan;
    /**
     * Time of the last handled text change; a newline arriving less than 100 ms after it marks the
     * input as scanner input.
     */
    private long mLastTextChangedTime = 0;
    private OnProductSelectListener mOnProductSelectListner;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sale_category_and_product, container, false);
        // initData must run first because initView commits the child fragments it creates, and
        // bindEvents needs the editSearch that initView finds.
        initData();
        initView(view);
        bindEvents();
        // The category fragment drops this request unless it is already added; it also loads by
        // itself in onActivityCreated.
        loadCategory();
        return view;

    }

    private void initData() {
        mSaleProductCategoryFragment = new SaleProductCategoryFragment();
        mSaleProductCategoryFragment.setOnCategorySelectListener(this);

        mSaleProductFragment = new SaleProductFragment();
        mSaleProductFragment.setOnProductSelectListener(this);

    }

    @Override
    protected void initView(View view) {
        super.initView(view);


        ivClearSearch = (ImageView) findView(view, R.id.iv_clear);
        editSearch = (EditText) findView(view, R.id.et_search);
        editSearch.setHint(R.string.input_message_to_search_product);
        ivScan = (ImageView) findView(view, R.id.iv_scan);

        ivClearSearch.setOnClickListener(this);
        ivScan.setVisibility(View.VISIBLE);
        ivScan.setOnClickListener(this);


        // Both child fragments go into their containers in a single transaction.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_category, mSaleProductCategoryFragment)
                .replace(R.id.layout_product, mSaleProductFragment)
                .commit();
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        editSearch.addTextChangedListener(mSearchWatcher);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_scan:
                // Partner sessions scan through ScanManager, whose callback fills the search box
                // and puts the cursor at the end; the break inside the if keeps the camera path
                // for all other sessions.
                if (PosSettings.getInstance().isPartner()) {
                    ScanManager.getInstance().login(getActivity(), new ScanManager.ScanCallback() {
                        @Override
                        public void onScanned(String scanResult) {
                            editSearch.setText(scanResult);
                            if (!TextUtils.isEmpty(scanResult)) {
                                editSearch.setSelection(scanResult.length());
                            }
                        }
                    });
                    break;
                }
                startActivityForResult(
                        new Intent(getActivity(), CaptureActivity.class),
                        REQUEST_TOSCAN);
                break;
            case R.id.iv_clear:
                // Setting empty text runs the watcher, which hides the clear icon and sends an
                // empty keyword.
                editSearch.setText("");
                break;
            default:
                break;
        }
    }


    /**
     * Interprets every edit of the search box. Only onTextChanged does any work.
     */
    TextWatcher mSearchWatcher = new TextWatcher() {


        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {


            // hasNewLine stays true whenever the text held a newline; scan becomes true only when
            // that newline came within 100 ms of the previous change.
            boolean hasNewLine = true;
            boolean scan = false;
            if (s != null) {
                String word = s.toString();


                // A lone newline just empties the box: the product fragment is not told and the
                // timestamp is not updated.
                if (word.equals("\n")) {
                    setTextWithNoChange("");
                } else {
                    if (word.contains("\n")) {


                        // 距上次输入不足100毫秒即出现换行，视为扫描枪输入
                        if (System.currentTimeMillis() - mLastTextChangedTime < 100) {
                            scan = true;
                        }


                        // Example: "abc\n" becomes "abc". If typed slowly, the box shows "abc" and
                        // "abc" is searched with hasNewLine true. If scanned, the box is emptied
                        // but "abc" is still sent with scan true.
                        word = word.replaceAll("\\n", "");
                        word = word.trim();


                        if (scan) {
                            setTextWithNoChange("");
                        } else {
                            setTextWithNoChange(word);
                        }
                    } else {
                        hasNewLine = false;
                    }


                    if (TextUtils.isEmpty(word)) {
                        ivClearSearch.setVisibility(View.GONE);
                    } else {
                        ivClearSearch.setVisibility(View.VISIBLE);
                    }
                    // Edits without a newline arrive here as well, with hasNewLine and scan both
                    // false.
                    mSaleProductFragment.onKeywordChange(word, hasNewLine, scan);


                    mLastTextChangedTime = System.currentTimeMillis();
                }
            } else {
                // With null text the clear icon is shown and no keyword is sent.
                ivClearSearch.setVisibility(View.VISIBLE);
            }


        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {


        }


        @Override
        public void afterTextChanged(Editable s) {


        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {


            case REQUEST_TOSCAN:
                if (data != null) {
                    // setText runs the watcher, so the scanned value is handled like any other
                    // input.
                    String result = data.getStringExtra("RESULT");
                    editSearch.setText(result);
                    Logger.log(TAG, result);
                }


                break;
            default:
                break;
        }
    }


    /**
     * Rewrites the box with the watcher detached, so the rewrite does not re-enter onTextChanged
     * and send a second keyword; the cursor moves to the end when the text is non-empty.
     */
    private void setTextWithNoChange(String txt) {
        editSearch.removeTextChangedListener(mSearchWatcher);
        editSearch.setText(txt);
        if (!TextUtils.isEmpty(txt)) {
            editSearch.setSelection(txt.length());
        }
        editSearch.addTextChangedListener(mSearchWatcher);
    }

    public void loadCategory() {
        mSaleProductCategoryFragment.loadCategory();
    }

    @Override
    public void onCategorySelect(int groupPosition, List<String> list) {
        // Only the name list is forwarded; the position is ignored.
        mSaleProductFragment.onCategoryChange(list);
    }

    @Override
    public void setCategoryNamePositionMap(Map<String, Integer> map) {
        mSaleProductFragment.setCategoryNamePositionMap(map);
    }

    @Override
    public void onProductSelect(Inventory inventory) {
        if (mOnProductSelectListner != null) {
            mOnProductSelectListner.onProductSelect(inventory);
        }
    }

    @Override
    public void onResetCategoryAll() {

    }

    /**
     * Reloads the categories after the product list has refreshed.
     */
    @Override
    public void refreshProductEnd() {
        mSaleProductCategoryFragment.loadCategory();
    }

    public void setOnProductSelectListener(OnProductSelectListener l) {
        this.mOnProductSelectListner = l;
    }

    /**
     * Implemented by the owner of this fragment to receive the picked inventory item.
     */
    public interface OnProductSelectListener {
        void onProductSelect(Inventory inv);
    }
}
