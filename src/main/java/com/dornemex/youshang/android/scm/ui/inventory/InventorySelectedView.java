/*
 * Builds one swipeable row for each selected SKU of a product, and keeps each row's count, amounts
 * and stock text in step with its SelectInfo. The second constructor must run first, since it
 * supplies the handlers, form and bill types, DAOs and no-picture flag that setSelected relies on.
 * setSelected inflates the root layout, and addItemViews then fills it with rows. Plus/minus taps
 * and typed counts go through updateSelectCount, which writes the new count and recomputes
 * discount, amount and tax with or without tax included. Stock is fetched by loadRemainQty, whose
 * sync callback stores the quantity and posts the label text.
 */
package com.dornemex.youshang.android.scm.ui.inventory;

import android.content.Context;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.imageloader.ImageLoaderFactory;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.sku.InvSkuService;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.DecimalTextWatcher;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.InputViewUtil;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.ui.inventory.price.PriceCalculator;
import com.dornemex.youshang.android.scm.ui.view.ProductSelected;
import com.dornemex.youshang.android.scm.ui.view.ProductSelected.SelectInfo;
import com.dornemex.youshang.android.scm.ui.widget.swipe.SwipeListener;
import com.dornemex.youshang.android.scm.ui.widget.swipe.SwipeLinearLayout;
import com.dornemex.youshang.android.scm.ui.widget.swipe.base.SwipeItemLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InventorySelectedView extends SwipeItemLayout {
	
	private static final String TAG = InventorySelectedView.class.getSimpleName();
	
	private String formType,billType;
	private SelectedProductAdapter.SelectedProductListener selectListener;
	private Handler handler;
	private Handler uiHandler;
	private View rootView;
	private LocationDao locationBiz;
	private InvSkuService invSkuBiz;
    /**
     * Read once when the view is created; updateSelectCount reads the same config again instead of
     * using this field, so the two can differ if the setting changes while the view exists.
     */
    private boolean taxInclusive = BusinessConfig.getInstance().isProductPriceContainTax();
    /**
     * When true, no product image is loaded, so rows show no picture and have no click-to-enlarge.
     */
    private boolean noPicMode = false;
	
	public InventorySelectedView(Context context,AttributeSet attrs) {
		super(context,attrs);
	}
	
	/**
	 * Chains to the XML constructor with null attributes, then sets up everything addItemViews
	 * needs, so rows should only be built on views made by this constructor.
	 */
	public InventorySelectedView(Context context,Handler handler,Handler uiHandler,String formType,String billType, SelectedProductAdapter.SelectedProductListener listener){
		this(context,null);		
		this.formType=formType;
		this.billType=billType;
		this.selectListener = listener;
		this.handler=handler;
		this.uiHandler = uiHandler;
		this.locationBiz=(LocationDao) BizFactory.getCommonDao(BizFactory.BizType.LOCATION);
		this.invSkuBiz = (InvSkuService)BizFactory.getDao(BizFactory.BizType.INVSKU);
		noPicMode = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("product_scanmode_isnopic", false);
	}
	
	/**
	 * Inflating with this view as the parent attaches the root layout to it; every child item then
	 * becomes a row inside ll_product_root.
	 */
	public void setSelected(ProductSelected parentItem, List<SelectInfo> childItems){			
		rootView =LayoutInflater.from(getContext()).inflate(R.layout.adapter_inv_selected_root, this);
		rootView.setVisibility(View.VISIBLE);
    	LinearLayout parent = (LinearLayout)rootView.findViewById(R.id.ll_product_root);
		addItemViews(parentItem,childItems,parent);
	}
	
	private void addItemViews(ProductSelected parentItem, List<SelectInfo> childItems,LinearLayout parent){
    	// Any null argument silently builds no rows.
    	if(parentItem==null || childItems==null || parent==null){
    		return;
    	}
    	final Inventory mParentItem = parentItem.getProduct();
    	boolean isFirstItem = false;
    	for (int i = 0; i < childItems.size(); i++) {
    		final SelectInfo mChildItem = childItems.get(i);
    		//add ui
    		SwipeLinearLayout itemView = (SwipeLinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_inv_selected, null);
    		itemView.setEnabled(true);
    		
    		ImageView ivProductImg = (ImageView) itemView.findViewById(R.id.iv_product_img);
    		ImageView ivProductItemSn = (ImageView)itemView.findViewById(R.id.iv_product_item_sn);
    		
    		//product info
    		TextView tvName = (TextView) itemView.findViewById(R.id.tv_inv_name);
    		TextView tvSpec = (TextView) itemView.findViewById(R.id.tv_product_spec);
    		TextView tvSku = (TextView) itemView.findViewById(R.id.tv_inv_sku);
    		RelativeLayout rlPrice = (RelativeLayout) itemView.findViewById(R.id.rl_price);
    		TextView tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
    		TextView tvPriceLabel = (TextView) itemView.findViewById(R.id.tv_price_label);
    		final TextView tvRemain = (TextView) itemView.findViewById(R.id.tv_inv_remain_qty);
    		
    		//count
    		LinearLayout llCount = (LinearLayout) itemView.findViewById(R.id.ll_inv_count);    		
    		LinearLayout llSerCount = (LinearLayout) itemView.findViewById(R.id.ll_inv_ser_count);
    		TextView tvserCount = (TextView) itemView.findViewById(R.id.tv_inv_ser_count);
    		ImageView ivCounMinus =(ImageView) itemView.findViewById(R.id.iv_inv_count_minus);
    		ImageView ivCountAdd = (ImageView) itemView.findViewById(R.id.iv_inv_count_add);
    		final EditText etCount = (EditText) itemView.findViewById(R.id.sale_bill_selectproduct_selectcount_edt);
    		
    		// For form type "150807" the count field cannot be typed into; it shows only what the
    		// plus/minus handlers write into it.
    		if("150807".equals(formType)){
    			etCount.setBackgroundResource(R.color.transparent);
    			etCount.setClickable(false);
    			etCount.setFocusable(false);
    			etCount.setEnabled(false);
    		}
    		
    		// Images are skipped for form type "150807" and in no-picture mode.
    		if(!"150807".equals(formType) && !noPicMode) {
    		    // 加载图片，分无规格和多规格
                String productImgUrl = null;
                // A product with SKU classes and a non-zero SKU id uses that SKU's own image. If
                // the lookup throws, the URL stays null and the row gets no image or click
                // handler. Otherwise the local image path wins over the remote URL.
                if (PriceCalculator.hasSkuClass(mParentItem) && !mChildItem.getSkuId().equals(0L)) {
                    try {
                        productImgUrl = invSkuBiz.getImgUrl(mParentItem.getId(), mChildItem.getSkuId());
                    } catch (YSException e) {
                        e.printStackTrace();
                    }
                } else {
                    productImgUrl = mParentItem.getImage() == null ? mParentItem
                            .getImgRemoteUrl() : mParentItem.getImage();
                }
                // 显示图片
                if (productImgUrl != null) {

                    ImageLoaderFactory.getInstance().load(getContext(),
                            ivProductImg, productImgUrl, ImageView.ScaleType.CENTER_CROP);

                    // 显示大图
                    final String austoreUrl = productImgUrl;
                    ivProductImg
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    InputViewUtil.showImageDialog(getContext(), austoreUrl);
                                }
                            });
                    ivProductImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
    		}

    		// Serial-numbered products (getIsSerNum of 1) hide the editable counter and show a
    		// read-only count and the serial icon instead.
    		if(1 == mParentItem.getIsSerNum()){
    			llCount.setVisibility(View.GONE);
    			llSerCount.setVisibility(View.VISIBLE);
    			ivProductItemSn.setVisibility(View.VISIBLE);
    		}else{
    			llCount.setVisibility(View.VISIBLE);
    			llSerCount.setVisibility(View.GONE);
    			ivProductItemSn.setVisibility(View.GONE);
    		}

    		/* 计算库存 */
    		if (formType.equals("150807")) {
    			final BigDecimal remainQty = mChildItem.getRemainQty();
    			if (remainQty != null && remainQty.compareTo(new BigDecimal(-1)) != 0) {
				    tvRemain.setText("库存:"
							    + remainQty);
    			} else {
			        /*
                     * 获取库存数量 start
                     */
				    Location loc = locationBiz.findById(mChildItem.getLocationId());
				    if (loc != null) {
					    // The stock load is posted to uiHandler rather than run inline. If the
					    // location id matches no location, only an error is logged and the stock
					    // label keeps its layout text.
					    uiHandler.post(new Runnable() {
						    @Override
						    public void run() {
							    loadRemainQty(tvRemain, mParentItem, mChildItem, loc, mChildItem.getSkuId());
						    }
					    });
				    } else {
					    Logger.e(TAG,
							    "init location error");
				    }

				}
			} else {
				/*
                 * 获取库存数量 start
                 */
				Location loc = locationBiz.findById(mChildItem.getLocationId());
				if (loc != null) {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							loadRemainQty(tvRemain, mParentItem, mChildItem, loc, mChildItem.getSkuId());
						}
					});
				} else {
					Logger.e(TAG,
							"init location error");
				}
			}

    		//设置产品信息
    		tvName.setText(StringUtil.nullToDefault(mParentItem.getName(), "无"));
    		tvSpec.setText(StringUtil.nullToDefault(mParentItem.getSpec(),"无"));
    		tvSku.setText(StringUtil.nullToDefault(mChildItem.getSkuName(), "无"));
    		// With tax included, the tax price is shown (null shows as zero); otherwise the
    		// selling price is shown.
    		if(taxInclusive){
    		    tvPriceLabel.setText("含税单价：");
                tvPrice.setText(BigDecimalUtils.formatPrice(DecimalUtils.nullToZero(mChildItem.getTaxPrice())));
    		}else{
    		    tvPriceLabel.setText("单价：");
                tvPrice.setText(BigDecimalUtils.formatPrice(DecimalUtils.toBigDecimal(mChildItem.getSelectPrice()))
                );
    		}
    		
    		OnClickListener clickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
				    switch (v.getId()) {
				    case R.id.iv_inv_count_minus:
				    	BigDecimal minusText = DecimalUtils.parseSafe(etCount.getText().toString());
				    	// Minus acts only when the current count is above 1, so taps never take it
				    	// below 1. For example "3" becomes 2, while "1" or "0.5" stays as it is.
				    	if(DecimalUtils.nullToZero(minusText).compareTo(DecimalUtils.parseSafe("1")) >0){
				    		BigDecimal inputCount = DecimalUtils.subtract2(minusText, BigDecimal.ONE);
				    		//显示价格等相关信息
				    		updateSelectCount(etCount, mChildItem, inputCount);
				    		
				    		// 通知主上界面已经更新
				    		if(selectListener!=null){
				    			selectListener.onRefresh();
				    		}
				    	}
				    	break;
				    case R.id.iv_inv_count_add:
				    	// Plus always adds one, so "2.5" becomes 3.5, formatted by
				    	// updateSelectCount.
				    	BigDecimal inputCount = DecimalUtils.add2(DecimalUtils.parseSafe(etCount.getText().toString()),BigDecimal.ONE);
				    	
			    		//显示价格等相关信息
			    		updateSelectCount(etCount, mChildItem, inputCount);
			    		// 通知主上界面已经更新
			    		if(selectListener!=null){
			    			selectListener.onRefresh();
			    		}
				    	break;
				    default:
				    	break;
				    }
				}
			};
    		
    		ivCounMinus.setOnClickListener(clickListener);
    		ivCountAdd.setOnClickListener(clickListener);
    		// The initial text is set before the watcher is attached, so filling the field does
    		// not trigger a recalculation. A missing count shows as "1".
    		etCount.setText(StringUtil.nullToDefault(mChildItem.getSelectCounts(),"1"));
    		// The watcher limits input to 9 digits and to the configured quantity precision.
    		etCount.addTextChangedListener(new DecimalTextWatcher(9,BusinessConfig.getInstance().getQtyPrecision()) {
				@Override
				public void onValueChecked() {
					super.onValueChecked();
					// Only typing by the user, while the field has focus, recalculates. Text
					// written by the plus/minus path while unfocused is ignored here.
					if(InputViewUtil.hasInputFocus(etCount) && etCount!=null && !StringUtil.isNullString(etCount.getText().toString())){
						BigDecimal inputCount = DecimalUtils.parseSafe(etCount.getText().toString());
						// Values below 1 are ignored, so the model keeps its previous count and
						// amounts until a valid value is typed.
						if(inputCount.compareTo(DecimalUtils.parseSafe("1"))<0){
				    		return;
				    	}
				    	
						//显示价格等相关信息
				    	updateSelectCount(null, mChildItem, inputCount);
				    	
				    	//通知主界面跟新数据
				    	if(selectListener!=null){
				    		selectListener.onRefresh();
				    	}
					}
				}
			});
    		
    		tvserCount.setText(StringUtil.nullToDefault(mChildItem.getSelectCounts(),"1"));
    		
    		//根据billType修改界面
    		//若为INVOI_OUT或调拨，不显示价格
    		if("INVOI_OUT".equals(billType) || "TRANSFER".equals(billType)){
    			rlPrice.setVisibility(View.GONE);
    		}
    		
    		// Under the type-two service the price is hidden unless the user holds all three
    		// AMOUNT rights: INAMOUNT, OUTAMOUNT and COSTAMOUNT.
    		if(ServiceHelper.isTypeTwoService()) {
    			if(!UserRightManager.getInstance().hasRight("AMOUNT","INAMOUNT") 
        				|| !UserRightManager.getInstance().hasRight("AMOUNT","OUTAMOUNT") 
        				|| !UserRightManager.getInstance().hasRight("AMOUNT","COSTAMOUNT")){	
        			tvPrice.setVisibility(View.GONE);
        		}
    		}
    		
    		// The flag turns true after the first row, so only the first row gets the top padding.
    		if(!isFirstItem){
    			itemView.setPadding(0, YSApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.form_item_padding_bit), 0, 0);
    			isFirstItem = true;
    		}			
    		//添加事件
    		final int position = i;
    		// Swipe events pass through to the product-click and line-delete listeners, each only
    		// if it is set.
    		itemView.setSwipeLayoutListener(new SwipeListener() {
    			
    			
				@Override
				public void onItemClick() {
					if(productClickListener!=null){
						productClickListener.onProductClick(position, mChildItem);
    				}
				}
				
				@Override
				public void onDelete() {
					if(lineDeleteListener!=null){
						lineDeleteListener.onLineDelete(mChildItem);
					}
				}
			});
    		
    		parent.addView(itemView);
    	}
    }
	
	/**
	 * 修改品名拥有数量的价格等相关
	 */

	private void updateSelectCount(EditText etCount,
			SelectInfo mChildItem, BigDecimal inputCount) {
		try {
            if (inputCount != null) {
                if (inputCount.scale() > 0) {
                    mChildItem.setSelectCounts(DecimalUtils.format2(inputCount,
                            DecimalUtils.repeatPattern("#", BusinessConfig
                                    .getInstance().getQtyPrecision())));
                } else {
                    mChildItem.setSelectCounts(inputCount.toPlainString());
                }
            }
			BigDecimal discountRate = mChildItem.getDisRate();
			// The branch follows the current tax-inclusive setting, not the value the row used for
			// its price label.
			if(BusinessConfig.getInstance().isProductPriceContainTax()){
				calcAmountsInclTax(inputCount, discountRate, mChildItem);
			}else{
				calcAmountsExclTax(inputCount, discountRate, mChildItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(etCount!=null){
			etCount.setText(mChildItem.getSelectCounts());
		}
	}
	
	// 不含税 用数量计算 对产品表金额字段计算
	private void calcAmountsExclTax(BigDecimal inputCount, BigDecimal discountRate, SelectInfo mChildItem) {
		BigDecimal taxPrice = DecimalUtils.toBigDecimal(mChildItem.getSelectPrice());
		BigDecimal taxRate = mChildItem.getTaxRate();
		
		//折扣额
		BigDecimal disAmount = DecimalUtils.divide(DecimalUtils.multiply2(taxPrice, DecimalUtils.multiply2(inputCount, discountRate)), AppConstants.HUNDRED);
		mChildItem.setDisAmount(disAmount);
		
		//金额(不含折扣) = 单价*数量 - 折扣额
		BigDecimal disPrice = DecimalUtils.subtract2(DecimalUtils.multiply2(taxPrice, inputCount), disAmount);
		mChildItem.setSelectAmount(DecimalUtils.formatDecimal(disPrice));
		//税额 = 金额(含折扣)*税率
		mChildItem.setTax(DecimalUtils.divide(DecimalUtils.multiply2(disPrice, taxRate), AppConstants.HUNDRED));
	}
	
	// 含税 用数量计算 输入的为含税销售价格
	private void calcAmountsInclTax(BigDecimal inputCount, BigDecimal discountRate, SelectInfo mChildItem) {
		BigDecimal taxPrice = mChildItem.getTaxPrice();
		BigDecimal taxRate = mChildItem.getTaxRate();
		
        BigDecimal totleDisPrice = PriceCalculator.calculateTax(taxPrice,
                inputCount, discountRate);// 总优惠金额
        BigDecimal amtTax = DecimalUtils.divide(DecimalUtils.multiply2(totleDisPrice, taxRate), DecimalUtils.add2(AppConstants.HUNDRED, taxRate));// 总税额
        mChildItem.setTax(amtTax);
        // 总产品金额
        mChildItem.setSelectAmount(DecimalUtils.formatDecimal(DecimalUtils.subtract2(totleDisPrice,
                amtTax)));

        // 折扣额
        mChildItem.setDisAmount(DecimalUtils.divide(DecimalUtils.multiply2(
                DecimalUtils.multiply2(inputCount, taxPrice), discountRate),
                DecimalUtils.add2(AppConstants.HUNDRED, taxRate)));
		
	}
	
	/**
	 *加载库存数量
	 */
	private void loadRemainQty(final TextView tvRemain,
			final Inventory inventory, final SelectInfo selectInfos,
			final Location location, final Long skuId) {
    // The sync call takes a list, so the single product is wrapped in one.
    ArrayList<Inventory> list = new ArrayList<Inventory>();
		list.add(inventory);
		
		/* 同步库存，不做提示 */
		SynchManager.SilientScheduler scheduler = new SynchManager.SilientScheduler() {
			
			@Override
			public int getCount() {
				return 0;
			}
			
			@Override
			public long getItemIdAtPosition(int position) {
				return 0;
			}
			
			@Override
			public void onCompleted(Map<String, String> resultMap) {
                // Entries in the result map are keyed by the product's fid as a string. A null or
                // empty map sets the stored stock to zero and shows 0.
                if (resultMap != null && resultMap.size() != 0) {
				 // 当前数量
				    for (Map.Entry<String, String> entry : resultMap.entrySet()) {
					    final Map.Entry<String, String> entryArg = entry;
					    if(entry.getKey() != null
							        && entry.getKey().equals(String.valueOf(inventory.getFid()))) {
						    try {
							    // A matching value is parsed to BigDecimal and stored. If parsing
							    // fails, the exception is printed and neither the model nor the
							    // label changes for that entry.
							    BigDecimal remainQty = new BigDecimal(entry.getValue());
							    selectInfos.setRemainQty(remainQty);
							
							    // Label updates go through handler, while the load itself was
							    // started from uiHandler.
							    handler.post(new Runnable() {
								    @Override
								    public void run() {
									    tvRemain.setText("库存:"
											    + entryArg.getValue());
								    }
							    });
						    } catch (Exception e) {
							    e.printStackTrace();
						    }
					    } else {
                            // Each entry whose key is not this product's fid also writes zero to
                            // the model and the label, so the last entry visited decides what
                            // remains.
                            selectInfos.setRemainQty(BigDecimal.ZERO);
						    handler.post(new Runnable() {
							    @Override
							    public void run() {
								    tvRemain.setText("库存:0");
							    }
						    });
					    }
				    }
                } else {
                    selectInfos.setRemainQty(BigDecimal.ZERO);
				    handler.post(new Runnable() {
					    @Override
					    public void run() {
						    tvRemain.setText("库存:0");
					    }
				    });
				    
			    }
			}
		};
		
		// The stock sync runs for this product at the row's location and SKU, and the scheduler
		// above receives the result.
		SynchManager.synchInventoryQty(scheduler, list,
				location, skuId);		
	}
}
