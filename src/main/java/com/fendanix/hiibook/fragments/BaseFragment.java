/*
 * Common base for fragments, with network-state callbacks, a progress dialog, activity launching,
 * soft-keyboard helpers, sampled bitmap decoding and dp conversion. onActivityCreated registers a
 * NetChangeObserver with NetStateReceiver that forwards to the overridable onNetChanged and
 * onNetDisconnected, and onDestroyView removes it. onAttach captures the input method manager and
 * the window's decor view, which the keyboard helpers need.
 */
package com.fendanix.hiibook.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fendanix.hiibook.utils.network.NetChangeObserver;
import com.fendanix.hiibook.utils.network.NetStateReceiver;
import com.fendanix.hiibook.utils.network.NetUtils;
import com.fendanix.hiibook.widgets.ProgressHUD;

import java.io.InputStream;

public class BaseFragment extends Fragment {

    protected InputMethodManager inputMethodManager;
    protected boolean keyboardVisible = false;
    private View decorView;

    protected NetChangeObserver netObserver = null;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new observer is created on each activity creation and stored in netObserver, which
        // onDestroyView hands to removeObserver.
        netObserver = new NetChangeObserver() {
            @Override
            public void onNetConnected(NetUtils.NetType type) {
                onNetChanged(type);
            }

            @Override
            public void onNetDisconnected() {
                BaseFragment.this.onNetDisconnected();
            }
        };
        NetStateReceiver.addObserver(netObserver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onActivityCreated adds a new observer each time the view is recreated, so the one it
        // added goes with the view.
        NetStateReceiver.removeObserver(netObserver);
    }

    /**
     * 网络连接状态更改回调
     * <p/>
     * 如需对某个更改方式做出处理可重写此方法
     */
    protected void onNetChanged(NetUtils.NetType type) {
    }

    /**
     * 断开网络时回调
     */
    protected void onNetDisconnected() {
    }

    private ProgressHUD progressHud;

    /**
     * Cancels the HUD from an earlier call, then creates a new one on the UI thread and stores it
     * for dismissProgress; getActivity() must not be null when this is called.
     */
    protected void showProgress(final String message) {
        if (progressHud != null) {
            progressHud.cancel();
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressHud = ProgressHUD.show(getActivity(), message, true, true, null);
            }
        });
    }

    /**
     * Dismisses, on the UI thread, the last HUD stored by showProgress; with none stored it does
     * nothing.
     */
    protected void dismissProgress() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressHud != null) {
                    progressHud.dismiss();
                }
            }
        });
    }

    protected void openActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    protected void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Returns false, meaning the key is not consumed; subclasses override it to handle keys.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null if the window has no decor view yet. showKeyboard and
        // forceHideKeyboard check for that, while hideKeyboard needs it to be set.
        decorView = activity.getWindow().peekDecorView();
    }

    protected void toggleKeyboard(boolean isShow) {
        // keyboardVisible is not changed here, so a subclass must keep it current for this check
        // to toggle only when the requested state differs.
        if (keyboardVisible != isShow) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Toggles the soft input without looking at keyboardVisible, so it hides the keyboard if it is
     * already showing.
     */
    protected void showKeyboard() {
        if (inputMethodManager != null && decorView != null) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Passes 0 as flags, unlike hideKeyboard's HIDE_NOT_ALWAYS, so the keyboard is hidden even if
     * it was shown forcibly.
     */
    protected void forceHideKeyboard() {
        if (inputMethodManager != null && decorView != null) {
            inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }
    }

    /**
     * Decodes an image scaled down by an integer factor. A bounds-only pass reads the size, the
     * longer side divided by reqSize gives inSampleSize, and a second pass decodes with it. For
     * example, 4000x3000 with reqSize 1000 gives 4; a square image, or one whose longer side is at
     * most reqSize, keeps factor 1.
     */
    protected Bitmap decodeSampledBitmap(InputStream inputStream, int reqSize) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        // Calculate inSampleSize
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        if (width > height) {
            if (width > reqSize) {
                inSampleSize = options.outWidth / reqSize;
            }
        } else if (width < height) {
            if (height > reqSize) {
                inSampleSize = options.outHeight / reqSize;
            }
        }
        // Keeps the factor at least 1.
        options.inSampleSize = inSampleSize > 0 ? inSampleSize : 1;
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeStream(inputStream, null, options);
    }

    protected int dpToPx(int dps) {
        // Converts using the display density and truncates the result: 10 dp at density 1.5 gives
        // 15 px, and 3 dp at 1.5 gives 4 (4.5 truncated).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, this.getResources()
                .getDisplayMetrics());
    }
}
