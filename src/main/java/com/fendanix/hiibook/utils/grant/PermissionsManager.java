/*
 * Keeps one manager for the whole process, with a list of pending callbacks, each holding the
 * permissions it still waits for. A request first drops the permissions already granted, queues
 * its callback with the rest and asks the system with a fixed request code.
 * notifyPermissionsChange then strikes the answered permissions from every pending entry and fires
 * each callback once: onDenied on the first refusal, onGranted when no permission is left. All
 * public methods synchronize on the single instance, so calls from different threads cannot change
 * the list at the same time.
 */
package com.fendanix.hiibook.utils.grant;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 运行时权限申请：已全部授予的直接回调 onGranted，否则向系统申请缺少的权限，
 * 界面在 onRequestPermissionsResult 中把结果交给 notifyPermissionsChange，
 * 再回调等待中的 PermissionsResultAction。
 */
public class PermissionsManager {

    /**
     * Every request uses the same code, so results cannot be told apart by code; they are matched
     * to pending entries by permission name instead.
     */
    private static final int REQUEST_CODE = 1;

    private static PermissionsManager instance;

    /**
     * Holds each callback, and whatever it refers to, until an answer removes it; an entry whose
     * result never arrives stays in this list.
     */
    private final List<PendingAction> pendingActions = new ArrayList<>();

    private static class PendingAction {
        final PermissionsResultAction action;
        final List<String> permissions;

        PendingAction(PermissionsResultAction action, List<String> permissions) {
            this.action = action;
            this.permissions = permissions;
        }
    }

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    public synchronized void requestPermissions(Activity activity, String[] permissions, PermissionsResultAction action) {
        List<String> missing = findMissing(activity, permissions);
        if (missing.isEmpty()) {
            // When nothing is missing, as always happens below Android M, the callback runs at
            // once, before requestPermissions returns, and no system dialog is shown.
            action.onGranted();
            return;
        }
        // Queued before the system call, so the entry already exists when the result comes back
        // through notifyPermissionsChange.
        pendingActions.add(new PendingAction(action, missing));
        // Activity.requestPermissions exists only from API 23; it is reached only with a non-empty
        // list, which findMissing can return only on Android M or later.
        activity.requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }

    public synchronized void requestPermissions(Fragment fragment, String[] permissions, PermissionsResultAction action) {
        // The permissions are checked against the host activity, but the request goes through the
        // fragment, so the result arrives in the fragment's onRequestPermissionsResult.
        List<String> missing = findMissing(fragment.getActivity(), permissions);
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        pendingActions.add(new PendingAction(action, missing));
        fragment.requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }

    /**
     * 系统返回的申请结果
     */
    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        Iterator<PendingAction> iterator = pendingActions.iterator();
        while (iterator.hasNext()) {
            PendingAction pending = iterator.next();
            String denied = null;
            boolean answered = false;
            // Bounded by both arrays, so arrays of different lengths cannot index past either one;
            // an empty results array answers nothing and leaves every entry queued.
            for (int i = 0; i < permissions.length && i < results.length; i++) {
                // remove() both tests whether the entry holds the name and strikes it, so one
                // result can answer several pending entries that asked for the same permission.
                if (pending.permissions.remove(permissions[i])) {
                    answered = true;
                    // Only the first refusal, in result order, is reported; later refusals are
                    // still struck from the entry's list.
                    if (results[i] != PackageManager.PERMISSION_GRANTED && denied == null) {
                        denied = permissions[i];
                    }
                }
            }
            if (denied != null) {
                iterator.remove();
                // A refusal drops the entry at once, even when other permissions in it are still
                // unanswered, so onDenied fires at most once and onGranted never follows it.
                pending.action.onDenied(denied);
            } else if (answered && pending.permissions.isEmpty()) {
                iterator.remove();
                pending.action.onGranted();
            }
        }
    }

    private static List<String> findMissing(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        // Below Android M permissions are granted at install time, so the missing list is empty
        // and callers take the immediate onGranted path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return missing;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
