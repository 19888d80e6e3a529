package com.dornemex.sdk.common.util;

import com.dornemex.youshang.android.scm.common.OrderHashMap;
import com.dornemex.youshang.android.scm.model.base.BaseModel;

import java.util.List;

/**
 * Collection conversions.
 */
public class CollectionUtils {

    /**
     * The models keyed by id, in list order; a later model with the same id replaces the earlier
     * one in place. Null gives an empty map.
     */
    public static <T extends BaseModel> OrderHashMap<Long, T> toOrderHashMap(List<T> models) {
        OrderHashMap<Long, T> map = new OrderHashMap<Long, T>();
        if (models != null) {
            for (T model : models) {
                map.put(model.getId(), model);
            }
        }
        return map;
    }
}
