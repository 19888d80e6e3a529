package com.dornemex.youshang.android.scm.model.base;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Base of every stored and synchronised model. It holds no columns itself: each model declares its
 * own id (local key) and fid (the cloud id) and overrides these accessors.
 */
public abstract class BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The local id; null for a model without one.
	 */
	public Long getId() {
		return null;
	}

	public void setId(Long id) {
	}

	/**
	 * The cloud id; null for a model without one.
	 */
	public Long getFid() {
		return null;
	}

	public void setFid(Long fid) {
	}

	public JSONObject toJSON() {
		return null;
	}

	public Object from(JSONObject jsonObject) {
		return null;
	}
}
