/*
 * Callers must implement onGranted, while onDenied does nothing unless overridden.
 */
package com.fendanix.hiibook.utils.grant;

/**
 * 权限申请结果的回调：全部授予时调用 onGranted，有一项被拒绝时调用 onDenied（带被拒绝的权限）。
 */
public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public void onDenied(String permission) {
    }
}
