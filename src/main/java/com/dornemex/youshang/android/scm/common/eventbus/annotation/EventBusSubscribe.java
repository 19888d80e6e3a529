package com.dornemex.youshang.android.scm.common.eventbus.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public method taking one android.os.Message as a receiver of the codes posted through
 * {@link com.dornemex.youshang.android.scm.common.event.ErrorCodeNotifier}; registering the object
 * finds such methods by reflection.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventBusSubscribe {
}
