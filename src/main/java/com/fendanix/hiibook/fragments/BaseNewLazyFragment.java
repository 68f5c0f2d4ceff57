/*
 * Same helper set as BaseFragment (network callbacks, progress HUD, activity launching, keyboard
 * control, sampled bitmap decoding and dp conversion), but built on BFragment, so subclasses also
 * get once-per-view lazy loading. onActivityCreated registers a NetChangeObserver that forwards to
 * onNetChanged and onNetDisconnected, and onDestroyView removes it. onAttach stores the input
 * method manager and decor view that the keyboard helpers use. The defaults for createContentView
 * and loadData do nothing, so a subclass supplies both.
 */
package com.fendanix.hiibook.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.fendanix.hiibook.utils.network.NetChangeObserver;
import com.fendanix.hiibook.utils.network.NetStateReceiver;
import com.fendanix.hiibook.utils.network.NetUtils;
import com.fendanix.hiibook.widgets.ProgressHUD;

import java.io.InputStream;

public class BaseNewLazyFragment extends BFragment {

    protected InputMethodManager inputMethodManager;
    protected boolean keyboardVisible = false;
    private View decorView;

    protected NetChangeObserver netObserver = null;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each activity creation makes a fresh observer held in netObserver, which is the one
        // removed when the view is destroyed.
        netObserver = new NetChangeObserver() {
            @Override
            public void onNetConnected(NetUtils.NetType type) {
                onNetChanged(type);
            }

            @Override
            public void onNetDisconnected() {
                BaseNewLazyFragment.this.onNetDisconnected();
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
     * Closes the HUD from an earlier call, then shows a new cancelable one on the UI thread and
     * stores it for dismissProgress.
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
     * Posts to the UI thread; if showProgress has not stored a HUD, nothing is dismissed.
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
     * Returns false, so the key counts as not handled unless a subclass overrides it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // May be null when the window has no decor view yet; hideKeyboard needs it set.
        decorView = activity.getWindow().peekDecorView();
    }

    protected void toggleKeyboard(boolean isShow) {
        // Compares against keyboardVisible, which this class never updates, so subclasses must
        // keep it current.
        if (keyboardVisible != isShow) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Toggles regardless of the current state, and only when onAttach found both the manager and a
     * decor view.
     */
    protected void showKeyboard() {
        if (inputMethodManager != null && decorView != null) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Flags of 0 hide the keyboard even when it was shown forcibly, which HIDE_NOT_ALWAYS would
     * not do.
     */
    protected void forceHideKeyboard() {
        if (inputMethodManager != null && decorView != null) {
            inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }
    }

    /**
     * Runs two decode passes: bounds first, then pixels with inSampleSize set to the longer side
     * divided by reqSize. For 3000x4000 and reqSize 800 the factor is 5 (4000 / 800); images with
     * equal sides or a longer side within reqSize decode at full size.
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
        options.inSampleSize = inSampleSize > 0 ? inSampleSize : 1;
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeStream(inputStream, null, options);
    }

    protected int dpToPx(int dps) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, this.getResources()
                .getDisplayMetrics());
    }

    /**
     * Returning null gives BFragment a fragment with no view, yet BFragment still marks the view
     * created and may call loadData.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * Empty, so a subclass that does not override it loads nothing when BFragment's tryLoad fires.
     */
    @Override
    protected void loadData() {

    }
}
