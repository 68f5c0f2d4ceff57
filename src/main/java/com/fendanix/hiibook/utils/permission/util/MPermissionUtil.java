/*
 * Provides the checks behind a permission flow that uses annotated callbacks. It finds the host
 * Activity from an Activity or a support Fragment, and sorts requested permissions into those not
 * granted, those needing a rationale and those refused for good. It also finds, by reflection, the
 * method annotated for a given request code. The permission helpers call API 23 methods directly,
 * so callers need isOverMarshmallow to be true before using them.
 */
package com.fendanix.hiibook.utils.permission.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.fendanix.hiibook.utils.permission.annotation.OnMPermissionDenied;
import com.fendanix.hiibook.utils.permission.annotation.OnMPermissionGranted;
import com.fendanix.hiibook.utils.permission.annotation.OnMPermissionNeverAskAgain;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * MPermission 用到的权限查询和回调查找
 */
public class MPermissionUtil {

    public static boolean isOverMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Activity 本身，或 Fragment 所在的 Activity
     */
    public static Activity getActivity(Object object) {
        // Fragment is tested first; a fragment that is not attached gives null, and so does an
        // object of any other type.
        if (object instanceof Fragment) {
            return ((Fragment) object).getActivity();
        } else if (object instanceof Activity) {
            return (Activity) object;
        }
        return null;
    }

    /**
     * 还没有授予的权限
     */
    public static List<String> findDeniedPermissions(Activity activity, String... permissions) {
        List<String> denyPermissions = new ArrayList<>();
        for (String value : permissions) {
            if (activity.checkSelfPermission(value) != PackageManager.PERMISSION_GRANTED) {
                denyPermissions.add(value);
            }
        }
        return denyPermissions;
    }

    /**
     * 需要向用户说明理由的权限（用户拒绝过，但没有勾选不再询问）
     */
    public static List<String> findRationalePermissions(Activity activity, String... permissions) {
        List<String> rationaleList = new ArrayList<>();
        for (String value : permissions) {
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after never-ask-again, so this list holds only permissions that were refused without
            // that choice.
            if (activity.shouldShowRequestPermissionRationale(value)) {
                rationaleList.add(value);
            }
        }
        return rationaleList;
    }

    /**
     * 没有授予且不再询问的权限
     */
    public static List<String> findNeverAskAgainPermissions(Activity activity, String... permissions) {
        List<String> neverAskAgainPermission = new ArrayList<>();
        for (String value : permissions) {
            // Not granted and no rationale. A permission that has never been requested also passes
            // this test, so the result means never-ask-again only when it is read after a request
            // has been refused.
            if (activity.checkSelfPermission(value) != PackageManager.PERMISSION_GRANTED
                    && !activity.shouldShowRequestPermissionRationale(value)) {
                neverAskAgainPermission.add(value);
            }
        }
        return neverAskAgainPermission;
    }

    /**
     * The same test as findNeverAskAgainPermissions, but it stops at the first match; an empty
     * list gives false.
     */
    public static boolean hasNeverAskAgainPermission(Activity activity, List<String> permission) {
        for (String value : permission) {
            if (activity.checkSelfPermission(value) != PackageManager.PERMISSION_GRANTED
                    && !activity.shouldShowRequestPermissionRationale(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 在 clazz 中找标注了 annotation 且请求码为 requestCode 的方法
     */
    public static <A extends Annotation> Method findMethodWithRequestCode(Class clazz, Class<A> annotation, int requestCode) {
        // getDeclaredMethods returns only methods declared in clazz itself, private ones included,
        // but no inherited ones. Its order is not specified, so when two methods carry the same
        // annotation and code, either one may be returned.
        for (Method method : clazz.getDeclaredMethods()) {
            A found = method.getAnnotation(annotation);
            // For an annotation type other than the three checked in requestCode, the code is -1,
            // so such a method can match only when -1 is the code asked for.
            if (found != null && requestCode(found) == requestCode) {
                return method;
            }
        }
        return null;
    }

    private static int requestCode(Annotation annotation) {
        if (annotation instanceof OnMPermissionGranted) {
            return ((OnMPermissionGranted) annotation).value();
        } else if (annotation instanceof OnMPermissionDenied) {
            return ((OnMPermissionDenied) annotation).value();
        } else if (annotation instanceof OnMPermissionNeverAskAgain) {
            return ((OnMPermissionNeverAskAgain) annotation).value();
        }
        return -1;
    }
}
