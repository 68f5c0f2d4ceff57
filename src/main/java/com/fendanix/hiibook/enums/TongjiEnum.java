/*
 * Analytics event keys; renaming a constant changes the string its name() returns.
 */
package com.fendanix.hiibook.enums;

/**
 * 友盟统计枚举
 */
public enum TongjiEnum {
	emailShowMode, topSet, noTrouble, emailTag, meetTag,windowTag
}
