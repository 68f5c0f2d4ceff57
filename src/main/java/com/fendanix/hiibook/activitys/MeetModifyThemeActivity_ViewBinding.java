/*
 * Butter Knife view binding for MeetModifyThemeActivity. The constructor fills seven view fields
 * from the source view by id. The back, save-menu and clear views also get debouncing click
 * listeners that call the activity's onClick. Those three views are kept in their own fields so
 * that unbind can detach the listeners after it nulls the activity's fields.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class MeetModifyThemeActivity_ViewBinding<T extends MeetModifyThemeActivity> implements Unbinder {
    protected T target;
    private View backClickView;
    private View menuClickView;
    private View deleteClickView;

    @UiThread
    public MeetModifyThemeActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // The lookup result is assigned to view inside the expression so that the same view can be
        // remembered and given a listener on the next lines.
        target.titleBarBack = Utils.castView(view = Utils.findRequiredView(source, R.id.title_bar_back, "field 'titleBarBack' and method 'onClick'"), R.id.title_bar_back, "field 'titleBarBack'", Button.class);
        backClickView = view;
        // A DebouncingOnClickListener ignores a click that comes too soon after another one, so a
        // quick double tap does not run onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.titleBarTitle = Utils.findRequiredViewAsType(source, R.id.title_bar_title, "field 'titleBarTitle'", TextView.class);
        // Same pattern as the back button: the save menu's view is found, kept and wired to
        // onClick, which leads to submitTheme.
        target.titleBarMenu = Utils.castView(view = Utils.findRequiredView(source, R.id.title_bar_menu, "field 'titleBarMenu' and method 'onClick'"), R.id.title_bar_menu, "field 'titleBarMenu'", Button.class);
        menuClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.editName = Utils.findRequiredViewAsType(source, R.id.editName, "field 'editName'", EditText.class);
        // The clear view is wired the same way, and onClick empties the theme field.
        target.editDelete = Utils.castView(view = Utils.findRequiredView(source, R.id.edit_delete, "field 'editDelete' and method 'onClick'"), R.id.edit_delete, "field 'editDelete'", TextView.class);
        deleteClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.themeSrc = Utils.findRequiredViewAsType(source, R.id.theme_src, "field 'themeSrc'", TextView.class);
        target.themeDescripView = Utils.findRequiredViewAsType(source, R.id.theme_descrip, "field 'themeDescripView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.titleBarBack = null;
        target.titleBarTitle = null;
        target.titleBarMenu = null;
        target.editName = null;
        target.editDelete = null;
        target.themeSrc = null;
        target.themeDescripView = null;

        // Removing the listeners stops the views from keeping references to the activity after the
        // bindings are cleared.
        backClickView.setOnClickListener(null);
        backClickView = null;
        menuClickView.setOnClickListener(null);
        menuClickView = null;
        deleteClickView.setOnClickListener(null);
        deleteClickView = null;

        this.target = null;
    }
}
