package com.fendanix.hiibook.utils;

/**
 * json 与对象之间的转换，即 GsonUtils
 */
public class GsonUtil extends GsonUtils {
}
