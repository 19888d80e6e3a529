/*
 * Typed BaseAdapter subclass that declares only the type parameter T.
 */
package com.dornemex.youshang.android.scm.ui.base;

import android.widget.BaseAdapter;

public abstract class GenericBaseAdapter<T> extends BaseAdapter {
}
