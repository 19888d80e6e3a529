/*
 * One chart series: a legend plus value and label arrays of the size passed to the constructor.
 * Index i pairs a value with its label.
 */
package com.dornemex.youshang.android.scm.model.global;

public class TrendDataset {
	
	public String legend = "";
	public double[] values;//同坐标（时间）对比数值
	public String[] labels;//标签
	
	/**
	 * A negative size throws NegativeArraySizeException. Values start at 0 and labels start as
	 * null.
	 */
	public TrendDataset(int size){
		values = new double[size];
		labels = new String[size];
	}
}
