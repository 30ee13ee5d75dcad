package com.google.android.gms.common.annotation;

/**
 * Marks the members that this library offers to its callers.
 */
public @interface a {
}
