/*
 * Kept at run time and allowed only on methods, so MPermissionUtil.findMethodWithRequestCode can
 * find the handler by reflection by matching value against a request code.
 */
package com.fendanix.hiibook.utils.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 权限申请成功的回调方法，value 为请求码
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnMPermissionGranted {
    int value();
}
