/*
 * One page of results: the items together with the limit and offset paging values.
 */
package com.dornemex.youshang.android.scm.model.global;

import java.util.List;

public class ResultSet<M> {

	public List<M> datas;
	public int limit;
	public int offset;

}
