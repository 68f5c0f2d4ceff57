/*
 * Constant strings naming the app's own custom permissions, each in the app package's permission
 * namespace, grouped under the nested permission class so code can refer to them by field.
 */
package com.fendanix.hiibook;

public final class Manifest {
  public static final class permission {
    public static final String DELETE_MESSAGES="com.fendanix.hiibook.permission.DELETE_MESSAGES";

    public static final String READ_ATTACHMENT="com.fendanix.hiibook.permission.READ_ATTACHMENT";

    public static final String READ_MESSAGES="com.fendanix.hiibook.permission.READ_MESSAGES";

    public static final String RECEIVE_MSG="com.fendanix.hiibook.permission.RECEIVE_MSG";

    public static final String REMOTE_CONTROL="com.fendanix.hiibook.permission.REMOTE_CONTROL";
  }
}
