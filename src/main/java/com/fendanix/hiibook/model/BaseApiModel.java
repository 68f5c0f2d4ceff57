/*
 * Carries an int code and a message string, with no logic.
 */
package com.fendanix.hiibook.model;

public class BaseApiModel {
    public int code;
    public String message;
}
