/*
 * Codes for where a record lives: 0 for local and 1 for cloud. XModel compares against them to
 * decide synchronization.
 */
package com.dornemex.youshang.android.scm.model.base;

public interface XDataType
{
	public int DATA_TYPE_LOCAL = 0;
	public int DATA_TYPE_CLOUD = 1;
}
