/*
 * Holds string constants naming permissions, grouped in the nested permission class so code can
 * refer to them by field instead of retyping the strings. All but one share the app's package
 * prefix; INTERACT_ACROSS_USERS_FULL is a platform permission name.
 */
package com.dalviza.com;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.dalviza.com.permission.C2D_MESSAGE";
    public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
    public static final String JPUSH_MESSAGE = "com.dalviza.com.permission.JPUSH_MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.dalviza.com.permission.MIPUSH_RECEIVE";
    public static final String PROCESS_PUSH_MSG = "com.dalviza.com.permission.PROCESS_PUSH_MSG";
    public static final String PUSH_PROVIDER = "com.dalviza.com.permission.PUSH_PROVIDER";
    public static final String PUSH_WRITE_PROVIDER = "com.dalviza.com.permission.PUSH_WRITE_PROVIDER";
  }
}
