/*
 * Subclass of Other whose ORMLite billType column defaults to 2, against 1 for OtherIn.
 */
package com.dornemex.youshang.android.scm.model.oris.otherex;

import com.j256.ormlite.field.DatabaseField;
import com.dornemex.youshang.android.scm.model.oris.Other;

/**
 * 其他支出
 * 
 *
 */
public class OtherEx extends Other {

	private static final long serialVersionUID = 89112016042589421L;
	@DatabaseField(defaultValue = "2")
	private Integer billType;

}
