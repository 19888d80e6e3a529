/*
 * Declares the operations a prepaid card plugin offers: reading a Card from a CardSource, then
 * balance, purchase, cancel and refund against that Card, offline variants that take the
 * CardSource directly, settlement, sign-in, reversal, printing and parameter access.
 */
package com.jalrarix.prepaid;

import com.jalrarix.pay.UnionPay.Card;
import com.jalrarix.pay.UnionPay.TradingItem;

import java.util.HashMap;

public interface IPrepaidPlugin {
	HashMap<String, String> init(HashMap<String, String> inParams);
	/**读卡*/
	Card readCard(CardSource src);
	/**查余额*/
	TradingItem chaXunYuE(Card card);
	/**库外查询余额*/
	TradingItem chaXunYuE_offline(CardSource src);
	/**消费撤销*/
	TradingItem xiaoFeiCheXiao(Card card, TradingItem chaXunYuEItem);
	/**消费*/
	TradingItem xiaoFei(Card card, String amount);
	/**库外消费*/
	TradingItem xiaoFei_offline(CardSource src, String amount);
	/**库外消费上送*/
	TradingItem xiaoFeiShangSong_offline(TradingItem offline_tradingItem);
	/**退货*/
	public TradingItem tuiHuo(Card card, TradingItem chaXunYuEItem);
	
	public TradingItem piJieSuan(HashMap<String, String> params);
	public HashMap<String, String> canShuXiaZai();
	public boolean needQianDao();
	public TradingItem qianDao(String afterQianDao);
	public boolean needChongZheng();
	public TradingItem chongZheng();
	/**删除冲正标记*/
	public boolean delChongZhengFlag();
	public boolean print(HashMap<String, String> params);
	public HashMap<String, String> getParams(String[] paraNames);
	public void setParams(HashMap<String, String> params);
}
