/*
 * Masks a number, keeping its first six and last four characters: sixteen characters give six
 * kept, six asterisks, four kept. Ten characters or fewer are unchanged, and null becomes empty.
 */
package com.jalrarix.poscore.util;

/**
 * 本类用于处理银行卡信息
 *
 */
public class CardUtil {

	private static final String XS = "*****************************";

	/**
	 * 银行卡等号码掩码
	 * @param cardNb 原始数据
	 * @return 返回掩码后的数据
	 */
	public static final String mask(String cardNb)
	{
		if (cardNb == null)
		{
			cardNb = "";
		} else {
			int adj = cardNb.length() - 10;
			if (adj > 0)
				cardNb = cardNb.substring(0, 6) + XS.substring(0, adj)
						+ cardNb.substring(cardNb.length() - 4);
		}
		return cardNb;
	}

}
