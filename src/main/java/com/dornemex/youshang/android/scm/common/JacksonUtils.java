/*
 * Turns an org.json JSONArray into a typed List by writing it to text and reading it back with one
 * shared Jackson ObjectMapper whose dates use the "yyyy-MM-dd HH:mm:ss.SSS" pattern. The mapper is
 * created during class loading, when deserializationConfig is initialized. toList is synchronized
 * on the class, so calls to it run one at a time.
 */
package com.dornemex.youshang.android.scm.common;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;
import org.json.JSONArray;

public class JacksonUtils {

    public static ObjectMapper mapper;

    private static DeserializationConfig deserializationConfig = getMapper()
            .getDeserializationConfig();

    private static SimpleDateFormat dateTimeMsFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);

    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    private static ObjectMapper getMapper() {
        if (null == mapper) {
            synchronized (JacksonUtils.class) {
                if (null == mapper) {
                    mapper = new ObjectMapper();
                }
            }
        }
        return mapper;
    }

    /**
     * Installs the date format on the shared mapper and returns that same mapper, so the setting
     * also applies to anyone using the public mapper field.
     */
    private static ObjectMapper getDateMapper() {
        return getMapper().setDeserializationConfig(
                deserializationConfig.withDateFormat(dateTimeMsFormat));
    }

    /**
     * Returns null when json or clazz is null or the text cannot be read; otherwise, e.g. for
     * clazz Item, it returns a List of Item.
     */
    @SuppressWarnings("unchecked")
    public synchronized static <T> List<T> toList(JSONArray json, Class<?> clazz) {
        List<T> result = null;
        try {
            if (null != json && null != clazz) {
                JavaType javaType = getDateMapper().getTypeFactory()
                        .constructParametricType(List.class, clazz);
                result = getDateMapper().readValue(json.toString(), javaType);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

}
