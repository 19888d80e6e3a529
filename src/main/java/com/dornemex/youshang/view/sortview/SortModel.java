/*
 * Serializable holder pairing a display name with a primary sort letter, secondary sort letters
 * and an arbitrary payload object.
 */
package com.dornemex.youshang.view.sortview;

import java.io.Serializable;

public class SortModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String displayName;

    private String sortLetters; // 排序字母

    /**
     * Serialized with the model as a non-transient field, so writing the model throws
     * NotSerializableException unless the payload is Serializable or null.
     */
    private Object obj;

    public String subLetters; // 次排序字母

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSubLetters() {
        return subLetters;
    }

    public void setSubLetters(String subLetters) {
        this.subLetters = subLetters;
    }

}
