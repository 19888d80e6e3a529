/*
 * Marks the bean field TreeBuilder reads as a node's display name; it must hold a String.
 */
package com.dornemex.youshang.android.scm.ui.view.tree;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)  
@Retention(RetentionPolicy.RUNTIME)  
public @interface TreeName {  
}
