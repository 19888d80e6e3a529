/*
 * Stand-in for the trinea Android common library (cn.trinea.android.common), which is not
 * served: why an image could not be got.
 */
package cn.trinea.android.common.entity;

/**
 * The cause of a failed image request, as the image cache's listener receives it.
 */
public class FailedReason {
}
