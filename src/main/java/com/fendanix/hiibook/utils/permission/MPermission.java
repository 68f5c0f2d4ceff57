/*
 * Wraps runtime permission requests for an Activity or a support Fragment and routes the outcome
 * to annotated callback methods on that target, found by reflection and matched by request code.
 * Requests can be made through the static requestPermissions overloads or the fluent with,
 * setPermissions, setRequestCode and request chain. Below Marshmallow, or when nothing is denied,
 * the granted callback runs at once and no dialog is shown. Otherwise only the denied permissions
 * are requested, and the host must forward its result to onRequestPermissionsResult here, which
 * picks the granted, never-ask-again or denied callback. The static query helpers return subsets
 * of a given permission list.
 */
package com.fendanix.hiibook.utils.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.fendanix.hiibook.utils.permission.annotation.OnMPermissionDenied;
import com.fendanix.hiibook.utils.permission.annotation.OnMPermissionGranted;
import com.fendanix.hiibook.utils.permission.annotation.OnMPermissionNeverAskAgain;
import com.fendanix.hiibook.utils.permission.util.MPermissionUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MPermission {

    /**
     * The Activity and Fragment overloads cast to Object so that one private version serves both;
     * MPermissionUtil.getActivity resolves the Activity from either.
     */
    public static List<String> getDeniedPermissions(Activity activity, String[] permissions) {
        return getDeniedPermissions((Object)activity, permissions);
    }


    public static List<String> getDeniedPermissions(Fragment fragment, String[] permissions) {
        return getDeniedPermissions((Object)fragment, permissions);
    }

    /**
     * 获取当前已拒绝的权限
     * @param object
     * @param permissions
     * @return
     */
    private static List<String> getDeniedPermissions(Object object, String[] permissions) {
        // A null or empty input returns null, not an empty list, so callers must check for null;
        // the same holds for the never-ask and rationale queries.
        List<String> rationaleList = null;
        if (permissions != null && permissions.length > 0) {
            rationaleList = MPermissionUtil.findDeniedPermissions(MPermissionUtil.getActivity(object), permissions);
        }
        return rationaleList;
    }


    public static List<String> getNeverAskPermissions(Activity activity, String[] permissions) {
        return getNeverAskPermissions((Object) activity, permissions);
    }

    public static List<String> getNeverAskPermissions(Fragment fragment, String[] permissions) {
        return getNeverAskPermissions((Object) fragment, permissions);
    }

    /**
     * 获取不在提醒列表的权限
     * @param object
     * @param permissions
     * @return
     */
    private static List<String> getNeverAskPermissions(Object object, String[] permissions) {
        List<String> rationaleList = null;
        if (permissions != null && permissions.length > 0) {
            rationaleList = MPermissionUtil.findNeverAskAgainPermissions(MPermissionUtil.getActivity(object), permissions);
        }
        return rationaleList;
    }


    public static List<String> getRationalePermissions(Activity activity, String[] permissions) {
        return getRationalePermissions((Object) activity, permissions);
    }

    public static List<String> getRationalePermissions(Fragment fragment, String[] permissions) {
        return getRationalePermissions((Object) fragment, permissions);
    }

    /**
     * 获取当前需要提供提示的权限
     * @param object
     * @param permissions
     * @return
     */
    private static List<String> getRationalePermissions(Object object, String[] permissions) {
        List<String> rationaleList = null;
        if (permissions != null && permissions.length > 0) {
            rationaleList = MPermissionUtil.findRationalePermissions(MPermissionUtil.getActivity(object), permissions);
        }
        return rationaleList;
    }


    // =============== request permissions ===============
    private Object target;
    /**
     * Stays 0 unless setRequestCode is called, so the callbacks are then matched against request
     * code 0.
     */
    private int requestCode;
    /**
     * request passes this on as stored, so setPermissions should be called before request.
     */
    private String[] permissions;


    /**
     * Private, so instances only come from with(), which accepts only an Activity or a Fragment.
     */
    private MPermission(@NonNull Object target) {
        this.target = target;
    }

    public static MPermission with(@NonNull Activity activity) {
        return new MPermission(activity);
    }

    public static MPermission with(@NonNull Fragment fragment) {
        return new MPermission(fragment);
    }

    public MPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public MPermission setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * TargetApi only silences the lint warning; the version check happens at run time in the
     * private requestPermissions.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void request() {
        requestPermissions(target, requestCode, permissions);
    }

    public static void requestPermissions(@NonNull Activity activity,
                                          int requestCode,
                                          @NonNull String[] permissions) {
        requestPermissions((Object)activity, requestCode, permissions);
    }

    public static void requestPermissions(@NonNull Fragment fragment,
                                          int requestCode,
                                          @NonNull String[] permissions) {
        requestPermissions((Object)fragment, requestCode, permissions);
    }

    /**
     * A single permission is wrapped in a one-element array and follows the array path.
     */
    public static void requestPermissions(@NonNull Activity activity,
                                           int requestCode,
                                           @NonNull String permission) {
        requestPermissions(activity, requestCode, new String[] { permission });
    }

    public static void requestPermissions(@NonNull Fragment fragment,
                                          int requestCode,
                                          @NonNull String permission) {
        requestPermissions(fragment, requestCode, new String[] { permission });
    }


    /**
     * 申请已拒绝的权限数组
     * @param object
     * @param requestCode
     * @param permissions
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void requestPermissions(@NonNull Object object,
                                            int requestCode,
                                            @NonNull String[] permissions) {
        // Below Marshmallow nothing is asked, and the granted callback is called directly for any
        // target type.
        if (!MPermissionUtil.isOverMarshmallow()) {
            // 版本小于M, 手动调用授权成功的方法.
            invokeGrantedCallback(object, requestCode);
        } else {
            List<String> deniedPermissions = MPermissionUtil.findDeniedPermissions(MPermissionUtil.getActivity(object), permissions);
            // Only the still-denied permissions go to the system. For example, asking for CAMERA
            // and STORAGE with CAMERA already granted requests only STORAGE, so the later result
            // covers STORAGE alone.
            if (deniedPermissions.size() > 0) {
                // 请求权限
                if (object instanceof Activity) {
                    ((Activity) object).requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
                } else if (object instanceof Fragment) {
                    ((Fragment) object).requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
                } else {
                    throw new IllegalArgumentException(object.getClass().getName() + " is not supported");
                }
            } else {
                // 权限己同意，并不需要申请  ===手动调用授权成功的方法
                invokeGrantedCallback(object, requestCode);
            }
        }
    }

    /**
     * 权限回调  里面决定是否需要手动回调
     */
    public static void onRequestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        handleResult((Object) activity, requestCode, permissions, grantResults);
    }


    public static void onRequestPermissionsResult(@NonNull Fragment fragment, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        handleResult((Object) fragment, requestCode, permissions, grantResults);
    }

    private static void handleResult(Object object, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results are paired with permissions by index. For [A, B] with [GRANTED, DENIED], this
        // list becomes [B] and the denied branch runs. An empty grantResults array leaves the list
        // empty and leads to the granted callback.
        List<String> deniedPermissions = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }

        // Exactly one callback runs per result: never-ask-again takes precedence over plain denial
        // for the denied set.
        if (deniedPermissions.size() > 0) {
            // 拒绝的权限
            if (MPermissionUtil.hasNeverAskAgainPermission(MPermissionUtil.getActivity(object), deniedPermissions)) {
                // 用户拒绝且不再询问, 调用 NeverAskAgain回调
                invokeNeverAskAgainCallback(object, requestCode);
            } else {
                // 用户拒绝询问, 调用 Denied回调
                invokeDeniedCallback(object, requestCode);
            }
        } else {
            // 用户同意权限, 调用Granted回调
            invokeGrantedCallback(object, requestCode);
        }
    }

    private static void invokeGrantedCallback(Object object, int requestCode) {
        // The lookup runs on the target's runtime class. If no method carries the annotation with
        // this request code, the result is null and invokeMethod does nothing.
        Method method = MPermissionUtil.findMethodWithRequestCode(object.getClass(), OnMPermissionGranted.class, requestCode);
        invokeMethod(object, method);
    }

    private static void invokeDeniedCallback(Object object, int requestCode) {
        Method method = MPermissionUtil.findMethodWithRequestCode(object.getClass(), OnMPermissionDenied.class, requestCode);
        invokeMethod(object, method);
    }

    private static void invokeNeverAskAgainCallback(Object object, int requestCode) {
        Method method = MPermissionUtil.findMethodWithRequestCode(object.getClass(), OnMPermissionNeverAskAgain.class, requestCode);
        invokeMethod(object, method);
    }

    private static void invokeMethod(Object object, Method method) {
        // Callbacks are invoked with no arguments, so annotated methods must declare no
        // parameters.
        invokeMethod(object, method, new Object[] {});
    }

    private static void invokeMethod(Object object, Method method, Object... objects) {
        try {
            if (method != null) {
                // Making the method accessible lets private annotated callbacks be invoked.
                if (!method.isAccessible()) method.setAccessible(true);
                method.invoke(object, objects);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
        }
    }
}
