package com.dornemex.youshang.android.scm.model.contack;

import java.io.Serializable;

/**
 * A customer price level: its name and number (0 retail, then the vip and discount levels).
 */
public class ContackLevel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String levelName;

	private int levelNum;

	public String getLevelName() {
		return levelName;
	}

	public int getLevelNum() {
		return levelNum;
	}

	public ContackLevel(String levelName, int levelNum) {
		this.levelName = levelName;
		this.levelNum = levelNum;
	}
}
