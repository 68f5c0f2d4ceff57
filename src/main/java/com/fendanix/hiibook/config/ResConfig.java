/*
 * Holds a shared int array of resource ids.
 */
package com.fendanix.hiibook.config;

/**
 * 资源Id列表
 */

public class ResConfig {
    public static final int [] resIds={};
}
