/*
 * Marks the bean field TreeBuilder reads as a node's id; it must hold a Number.
 */
package com.dornemex.youshang.android.scm.ui.view.tree;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)  
@Retention(RetentionPolicy.RUNTIME)
public @interface TreeId {  
}
