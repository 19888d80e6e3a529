/*
 * Holds the relative folder name that every storage path in the app is built under.
 */
package com.dornemex.youshang.android.scm.common.config;

import java.io.File;

public class AppFolder {
	
	/**
	 * 系统根路径
	 */
	public static final String ROOT_DIR = "YouShang" + File.separator + "scm";
}
