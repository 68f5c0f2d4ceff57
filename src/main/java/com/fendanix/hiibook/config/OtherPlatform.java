/*
 * Holds one string constant naming another platform.
 */
package com.fendanix.hiibook.config;

/**
 * 其他平台的名字
 */

public class OtherPlatform {
    public static final String platformName="";
}
