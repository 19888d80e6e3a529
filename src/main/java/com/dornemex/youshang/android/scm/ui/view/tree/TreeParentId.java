/*
 * Marks the bean field TreeBuilder reads as the id of a node's parent; it must hold a Number.
 */
package com.dornemex.youshang.android.scm.ui.view.tree;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)  
@Retention(RetentionPolicy.RUNTIME)  
public @interface TreeParentId {  
}
