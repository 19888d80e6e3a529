/*
 * Collects the bills linked to a given bill and flattens sales orders, sales bills, purchase
 * orders and purchase bills into SrcBaseBill rows. listSrcBills fetches DAOs from BizFactory,
 * queries the linked parent and child bills according to transType, and converts each result with
 * the matching toSrcBill overload. Each overload sets the display name and type code from the
 * bill's transaction type. A null or empty transType returns null, and an unrecognised one returns
 * an empty list.
 */
package com.dornemex.youshang.android.scm.business.srcbill;

import android.text.TextUtils;

import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.business.global.database.OrmLiteDao;
import com.dornemex.youshang.android.scm.business.invpo.InvPo2Service;
import com.dornemex.youshang.android.scm.business.invpu.InvPu2Dao;
import com.dornemex.youshang.android.scm.business.invsa.InvSaManager;
import com.dornemex.youshang.android.scm.business.salesorder.SalesOrderBusiness;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.base.SrcBaseBill;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.model.invpo.InvPo2;
import com.dornemex.youshang.android.scm.model.invpu.InvPu2;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invso.InvSo;

import java.util.ArrayList;
import java.util.List;

public class SrcBillConverter {
	
	/**
	 * fId identifies the linked order and billId the linked bill. start and limit page only the
	 * first query of the paged branches.
	 */
	public List<SrcBaseBill> listSrcBills(String transType, Long fId, Long billId, int start, int limit) {
		List<SrcBaseBill> list = null;
		if(!TextUtils.isEmpty(transType)) {
			list = new ArrayList<SrcBaseBill>();
			
			// All four DAOs are fetched whatever the branch, and each branch casts only the ones
			// it needs.
			BaseDao invSaBiz = BizFactory.getDao(BizFactory.BizType.INVSA);
			BaseDao invSoBiz = BizFactory.getDao(BizFactory.BizType.INVSO);
			OrmLiteDao invPuBiz = BizFactory.getCommonDao(BizFactory.BizType.INVPU2);
			OrmLiteDao invPoBiz = BizFactory.getCommonDao(BizFactory.BizType.INVPO2);
			
			switch(transType) {
				// Lists one page of 150601 bills whose source order is fId, then the 150602 bills
				// whose source bill is each of them. All parents are added before all children.
				case "SALE_ORDER": 
				case "SALE_ORDER_RETURN":{
					SearchFilter filter = new SearchFilter();
					filter.setTranstype(150601L);
					filter.setSrcOrderId(fId);
					InvSaManager invSaManager = (InvSaManager) invSaBiz;
					if(invSaManager != null) {
						List<InvSa> pubillList = invSaManager.queryBills(filter, start, limit);
						List<InvSa> srcbillList = new ArrayList<InvSa>();
						filter.setTranstype(150602L);
						// Clearing the order id makes the child query match on the source bill id
						// alone.
						filter.setSrcOrderId(null);
						for(InvSa pubill : pubillList) {
							list.add(toSrcBill(pubill));
							filter.setSrcBillId(pubill.getBillid());
							// Each child query reads from offset 0 with the same limit, so every
							// parent's children are cut to that limit.
							List<InvSa> srcbills = invSaManager.queryBills(filter, 0, limit);
							for(InvSa srcbill :  srcbills) {
								srcbillList.add(srcbill);
							}
						}
						for(InvSa srcbill :  srcbillList) {
							list.add(toSrcBill(srcbill));
						}
					}
					break;
				}
				// The source order comes first if it is found, then one page of 150602 bills whose
				// source bill is billId. A lookup failure is printed, and the child query still
				// runs.
				case "SALE": {
					try {
						InvSo pusobill = ((SalesOrderBusiness)invSoBiz).findSoByField("fid", fId);
						SrcBaseBill pubill = toSrcBill(pusobill);
						if(pubill != null) {
							list.add(pubill);
						}
					} catch (YSException e) {
						e.printStackTrace();
					}
					SearchFilter filter = new SearchFilter();
					filter.setTranstype(150602L);
					filter.setSrcBillId(billId);
					List<InvSa> srcbills = ((InvSaManager)invSaBiz).queryBills(filter, start, limit);
					for(InvSa srcbill :  srcbills) {
						list.add(toSrcBill(srcbill));
					}
					break;
				}
				// Adds the source order and then the source bill, each only if found. This branch
				// does no paging.
				case "SALE_RETURN":
					try {
						InvSo srcso = ((SalesOrderBusiness) invSoBiz).findSoByField("fid", fId);
						InvSa pusbill = ((InvSaManager) invSaBiz).findBill("fid", billId);
						SrcBaseBill srcbaseso = toSrcBill(srcso);
						if(srcbaseso != null) list.add(srcbaseso);
						SrcBaseBill srcbasesa = toSrcBill(pusbill);
						if(srcbasesa != null) list.add(srcbasesa);
					} catch (YSException e) {
						e.printStackTrace();
					}
					break;
				case "PURCHASE_ORDER_RETURN": 
				// Mirrors the sales order branch using 150501 parents and 150502 children through
				// queryPage.
				case "PURCHASE_ORDER" : {
					SearchFilter filter = new SearchFilter();
					filter.setTranstype(150501L);
					filter.setSrcOrderId(fId);
					InvPu2Dao invPuDaoBiz = (InvPu2Dao) invPuBiz;
					if(invPuDaoBiz != null) {
						List<InvPu2> pusbills = invPuDaoBiz.queryPage(filter, start, limit);
						List<InvPu2> srcbillList = new ArrayList<InvPu2>();
						filter.setTranstype(150502L);
						filter.setSrcOrderId(null);
						for(InvPu2 pusbill : pusbills) {
							list.add(toSrcBill(pusbill));
							filter.setSrcBillId(pusbill.getBillId());
							// As in the sales branch, children are read from offset 0, but with
							// twice the limit. For example, a limit of 10 reads up to 20 per
							// parent.
							List<InvPu2> srcbills = invPuDaoBiz.queryPage(filter, 0, limit * 2);
							for(InvPu2 srcbill : srcbills) {
								srcbillList.add(srcbill);
							}
						}
						for(InvPu2 srcbill :  srcbillList) {
							list.add(toSrcBill(srcbill));
						}
					}
					break;
				}
				// The order is looked up by fbillId as text. The child query starts at offset 0
				// with twice the limit, so start is not used for it here.
				case "PURCHASE": {
					try {
						InvPo2 pupobill = ((InvPo2Service)invPoBiz).findFirstByField("fbillId", fId.toString());
						SrcBaseBill pubill = toSrcBill(pupobill);
						if(pubill != null)
							list.add(pubill);
					} catch (YSException e) {
						e.printStackTrace();
					}
					SearchFilter filter = new SearchFilter();
					filter.setTranstype(150502L);
					filter.setSrcBillId(billId);
					List<InvPu2> srcbills = ((InvPu2Dao)invPuBiz).queryPage(filter, 0, limit * 2);
					for(InvPu2 srcbill :  srcbills) {
						list.add(toSrcBill(srcbill));
					}
					break;
				}
				case "PURCHASE_RETURN":
					try {
						// Null ids are replaced before toString is called, so the lookups run
						// instead of throwing.
						InvPo2 srcpo = ((InvPo2Service)invPoBiz).findFirstByField("fbillId", fId != null ? fId.toString() : "");
						InvPu2 pupbill = ((InvPu2Dao)invPuBiz).findFirstBy("fbillId", billId != null ? billId.toString() : "");
						SrcBaseBill srcbase = toSrcBill(srcpo);
						if(srcbase != null) list.add(srcbase);
						SrcBaseBill srcbasepb = toSrcBill(pupbill);
						if(srcbasepb != null) list.add(srcbasepb);
					} catch (YSException e) {
						e.printStackTrace();
					}
					break;
				// Unknown types leave the list empty.
				default:
					break;
			}
		}
		return list;
	}

	/**
	 * Null input gives null output. billId is filled from fid here. Transaction type 150601 maps
	 * to SALE_ORDER, and every other value maps to SALE_ORDER_RETURN.
	 */
	public static SrcBaseBill toSrcBill(InvSo bill) {
		SrcBaseBill srcBill = null;
		if(bill != null) {
			srcBill = new SrcBaseBill();
			srcBill.setAmount(bill.getAmount());
			srcBill.setId(bill.getId());
			srcBill.setFid(bill.getFid());
			srcBill.setBillId(bill.getFid());
			srcBill.setBillNo(bill.getBillNo());
			srcBill.setContackName(bill.getContack() != null ? bill.getContack().getName() : null);
			srcBill.setDate(bill.getCreateDate());
			srcBill.setIsCheck(bill.getIsCheck());
			srcBill.setTransType(bill.getTransType());
			if(bill.getTransType() == 150601L) {
				srcBill.setBillTypeName("销货订单");
				srcBill.setBillType("SALE_ORDER");
			} else {
				srcBill.setBillTypeName("销货退货订单");
				srcBill.setBillType("SALE_ORDER_RETURN");
			}
			// The source entity is kept so that callers can reach fields that SrcBaseBill does not
			// copy.
			srcBill.setBillObject(bill);
		}
		return srcBill;
	}
	
	/**
	 * Null input gives null output. billNo comes from getNumber. Type 150601 maps to SALE, and
	 * every other value maps to SALE_RETURN.
	 */
	public static SrcBaseBill toSrcBill(InvSa bill) {
		SrcBaseBill srcBill = null;
		if(bill != null) {
			srcBill = new SrcBaseBill();
			srcBill.setAmount(bill.getAmount());
			srcBill.setId(bill.getId());
			srcBill.setFid(bill.getFid());
			srcBill.setBillId(bill.getBillid());
			srcBill.setBillNo(bill.getNumber());
			srcBill.setContackName(bill.getContack() != null ? bill.getContack().getName() : null);
			srcBill.setDate(bill.getDate());
			srcBill.setIsCheck(bill.getIsCheck());
			srcBill.setTransType(bill.getTransType());
			if(bill.getTransType() == 150601L) {
				srcBill.setBillTypeName("销货单");
				srcBill.setBillType("SALE");
			} else {
				srcBill.setBillTypeName("销货退货单");
				srcBill.setBillType("SALE_RETURN");
			}
			srcBill.setBillObject(bill);
		}
		return srcBill;
	}
	
	/**
	 * Null input gives null output. The contact name is taken from getBuName. Type 150501 maps to
	 * PURCHASE, and every other value maps to PURCHASE_RETURN.
	 */
	public static SrcBaseBill toSrcBill(InvPu2 bill) {
		SrcBaseBill srcBill = null;
		if(bill != null) {
			srcBill = new SrcBaseBill();
			srcBill.setAmount(bill.getAmount());
			srcBill.setId(bill.getId());
			srcBill.setFid(bill.getFid());
			srcBill.setBillId(bill.getBillId());
			srcBill.setBillNo(bill.getBillNo());
			srcBill.setContackName(bill.getBuName());
			srcBill.setDate(bill.getDate());
			srcBill.setIsCheck(bill.getIsCheck());
			srcBill.setTransType(bill.getTransType());
			if(bill.getTransType() == 150501L) {
				srcBill.setBillTypeName("购货单");
				srcBill.setBillType("PURCHASE");
			} else {
				srcBill.setBillTypeName("购货退货单");
				srcBill.setBillType("PURCHASE_RETURN");
			}
			srcBill.setBillObject(bill);
		}
		return srcBill;
	}

	/**
	 * Null input gives null output. Type 150501 maps to PURCHASE_ORDER, and every other value maps
	 * to PURCHASE_ORDER_RETURN.
	 */
	public static SrcBaseBill toSrcBill(InvPo2 bill) {
		SrcBaseBill srcBill = null;
		if(bill != null) {
			srcBill = new SrcBaseBill();
			srcBill.setAmount(bill.getAmount());
			srcBill.setId(bill.getId());
			srcBill.setFid(bill.getFid());
			srcBill.setBillId(bill.getBillId());
			srcBill.setBillNo(bill.getBillNo());
			srcBill.setContackName(bill.getBuName());
			srcBill.setDate(bill.getDate());
			srcBill.setIsCheck(bill.getIsCheck());
			srcBill.setTransType(bill.getTransType());
			if(bill.getTransType() == 150501L) {
				srcBill.setBillTypeName("购货订单");
				srcBill.setBillType("PURCHASE_ORDER");
			} else {
				srcBill.setBillTypeName("购货退货订单");
				srcBill.setBillType("PURCHASE_ORDER_RETURN");
			}
			srcBill.setBillObject(bill);
		}
		return srcBill;
	}
}
