/*
 * Reply carrying one user's column settings under a key. The value list holds one ColumnSetting
 * per column. Each setting gives the field it binds to, a label, a sort key, an alias and four
 * visibility flags for different screens. A caller reads the list as given; this class does not
 * reorder, filter or merge the entries.
 */
package com.dornemex.youshang.android.sale.model.memberretail;

import java.util.List;

public class UserSettingRes {

    private String key;
    private long userId;
    /**
     * May be null when the reply has no value. A caller that iterates over it should check for
     * null first.
     */
    private List<ColumnSetting> value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public List<ColumnSetting> getValue() {
        return value;
    }

    public void setValue(List<ColumnSetting> value) {
        this.value = value;
    }

    /**
     * Declared static, so it can be created without an outer UserSettingRes instance. A reflective
     * deserializer needs this to build list elements on its own.
     */
    public static class ColumnSetting {
        private String label;
        private String field;
        private String sortKey;
        private String nameAs;
        /**
         * The four flags are primitive booleans that start as false. A flag the reply omits
         * therefore reads as hidden, not as unknown.
         */
        private boolean show;
        private boolean addShow;
        private boolean queryShow;
        private boolean inputShow;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getField() {
            return field;
        }

        public void setField(String field) {
            this.field = field;
        }

        public String getSortKey() {
            return sortKey;
        }

        public void setSortKey(String sortKey) {
            this.sortKey = sortKey;
        }

        public String getNameAs() {
            return nameAs;
        }

        public void setNameAs(String nameAs) {
            this.nameAs = nameAs;
        }

        public boolean isShow() {
            return show;
        }

        public void setShow(boolean show) {
            this.show = show;
        }

        public boolean isAddShow() {
            return addShow;
        }

        public void setAddShow(boolean addShow) {
            this.addShow = addShow;
        }

        public boolean isQueryShow() {
            return queryShow;
        }

        public void setQueryShow(boolean queryShow) {
            this.queryShow = queryShow;
        }

        public boolean isInputShow() {
            return inputShow;
        }

        public void setInputShow(boolean inputShow) {
            this.inputShow = inputShow;
        }
    }
}
