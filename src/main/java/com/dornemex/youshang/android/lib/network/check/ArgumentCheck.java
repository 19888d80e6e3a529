/*
 * Turns a message into a thrown IllegalArgumentException for argument checks.
 */
package com.dornemex.youshang.android.lib.network.check;

public class ArgumentCheck {
  public static void throwIllegalArgument(String msg){
    throw new IllegalArgumentException(msg);
  }

}
