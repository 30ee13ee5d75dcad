/*
 * All fields are static, so only one action can wait at a time; recording another overwrites it.
 */
package com.jalmevio.ringtoneforiphone.utils;

/**
 * The action that waits on a permission: RingtoneAdapter records it before it asks, and
 * RingtoneActivity runs it once the permission comes back.
 */
public class PendingAction
{
	public static String path;
	public static String title;
	public static int action;
	public static Runnable callback;
}
