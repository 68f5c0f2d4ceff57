package com.fendanix.hiibook.utils.grant;

/**
 * 权限申请结果的回调：全部授予时调用 onGranted，有一项被拒绝时调用 onDenied（带被拒绝的权限）。
 * onPermissionGranted / a() 与 onGranted 同义，onPermissionDenied / a(String) 与 onDenied 同义，
 * 子类覆盖其中一个即可。
 */
public abstract class PermissionsResultAction {

    public void onGranted() {
        onPermissionGranted();
    }

    public void onPermissionGranted() {
        a();
    }

    public void a() {
    }

    public void onDenied(String permission) {
        onPermissionDenied(permission);
    }

    public void onPermissionDenied(String permission) {
        a(permission);
    }

    public void a(String permission) {
    }
}
