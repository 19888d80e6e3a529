/*
 * Subclass of Other whose ORMLite billType column defaults to 1, against 2 for OtherEx.
 */
package com.dornemex.youshang.android.scm.model.oris.otherin;

import com.j256.ormlite.field.DatabaseField;
import com.dornemex.youshang.android.scm.model.oris.Other;

/**
 * 其他收入
 * 
 *
 */
public class OtherIn extends Other {

	private static final long serialVersionUID = 56154984987843L;

	@DatabaseField(defaultValue = "1")
	private Integer billType;

}
