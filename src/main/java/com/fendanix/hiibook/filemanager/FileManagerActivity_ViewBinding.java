/*
 * Links the file manager screen's header bar, per-category count labels and seven category rows
 * from a source view into fields of the activity, and sends clicks on each category row to the
 * activity's onClick through a debouncing listener. The constructor does every lookup at once;
 * unbind undoes them by nulling the activity's fields, detaching each row's listener and clearing
 * target. The private View fields exist only so unbind can reach the rows whose listeners were
 * set. Lookups and unbinding are meant for the UI thread.
 */
package com.fendanix.hiibook.filemanager;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

public class FileManagerActivity_ViewBinding<T extends FileManagerActivity> implements Unbinder {
  /**
   * Holds the activity until unbind; a null value marks the bindings as already cleared.
   */
  protected T target;

  /**
   * Each of these row fields keeps the view whose click listener was installed, so unbind can
   * remove that listener even after the activity's own fields are nulled.
   */
  private View imageCategoryView;

  private View videoCategoryView;

  private View musicCategoryView;

  private View documentCategoryView;

  private View zipCategoryView;

  private View apkCategoryView;

  private View othersCategoryView;

  @UiThread
  public FileManagerActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The quoted description is only used in the error raised when the layout lacks the id, so it
    // names the field to look for.
    target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
    target.tvImageCount = Utils.findRequiredViewAsType(source, R.id.tv_image_count, "field 'tvImageCount'", TextView.class);
    // The row is fetched once and used both as the activity's LinearLayout field and as the click
    // target, so the cast and the listener refer to the same view.
    view = Utils.findRequiredView(source, R.id.view_category_image, "field 'viewCategoryImage' and method 'onClick'");
    target.viewCategoryImage = Utils.castView(view, R.id.view_category_image, "field 'viewCategoryImage'", LinearLayout.class);
    imageCategoryView = view;
    // The debouncing listener filters rapid repeat clicks before forwarding them, so one tap does
    // not open a category twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // v is the row that was tapped, which lets a single onClick tell the categories apart by
        // view id.
        target.onClick(v);
      }
    });
    target.tvVideoCount = Utils.findRequiredViewAsType(source, R.id.tv_video_count, "field 'tvVideoCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.view_category_video, "field 'viewCategoryVideo' and method 'onClick'");
    target.viewCategoryVideo = Utils.castView(view, R.id.view_category_video, "field 'viewCategoryVideo'", LinearLayout.class);
    videoCategoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvMusicCount = Utils.findRequiredViewAsType(source, R.id.tv_music_count, "field 'tvMusicCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.view_category_music, "field 'categoryMusic' and method 'onClick'");
    target.categoryMusic = Utils.castView(view, R.id.view_category_music, "field 'categoryMusic'", LinearLayout.class);
    musicCategoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvDocumentCount = Utils.findRequiredViewAsType(source, R.id.tv_document_count, "field 'tvDocumentCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.view_category_document, "field 'viewCategoryDocument' and method 'onClick'");
    target.viewCategoryDocument = Utils.castView(view, R.id.view_category_document, "field 'viewCategoryDocument'", LinearLayout.class);
    documentCategoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvZipCount = Utils.findRequiredViewAsType(source, R.id.tv_zip_count, "field 'tvZipCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.view_category_zip, "field 'viewCategoryZip' and method 'onClick'");
    target.viewCategoryZip = Utils.castView(view, R.id.view_category_zip, "field 'viewCategoryZip'", LinearLayout.class);
    zipCategoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvApkCount = Utils.findRequiredViewAsType(source, R.id.tv_apk_count, "field 'tvApkCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.view_category_apk, "field 'categoryApk' and method 'onClick'");
    target.categoryApk = Utils.castView(view, R.id.view_category_apk, "field 'categoryApk'", LinearLayout.class);
    apkCategoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The others row has no count label in this layout, so only the row and its click handler are
    // bound.
    view = Utils.findRequiredView(source, R.id.view_category_others, "field 'viewCategoryOthers' and method 'onClick'");
    target.viewCategoryOthers = Utils.castView(view, R.id.view_category_others, "field 'viewCategoryOthers'", LinearLayout.class);
    othersCategoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Subclasses that override unbind must still call this so fields and listeners are released.
   */
  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and fails here rather than dereferencing the nulled
    // row fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerBar = null;
    target.tvImageCount = null;
    target.viewCategoryImage = null;
    target.tvVideoCount = null;
    target.viewCategoryVideo = null;
    target.tvMusicCount = null;
    target.categoryMusic = null;
    target.tvDocumentCount = null;
    target.viewCategoryDocument = null;
    target.tvZipCount = null;
    target.viewCategoryZip = null;
    target.tvApkCount = null;
    target.categoryApk = null;
    target.viewCategoryOthers = null;

    // Removing the listener drops the anonymous listener's reference to target, so the row no
    // longer keeps the activity reachable.
    imageCategoryView.setOnClickListener(null);
    imageCategoryView = null;
    videoCategoryView.setOnClickListener(null);
    videoCategoryView = null;
    musicCategoryView.setOnClickListener(null);
    musicCategoryView = null;
    documentCategoryView.setOnClickListener(null);
    documentCategoryView = null;
    zipCategoryView.setOnClickListener(null);
    zipCategoryView = null;
    apkCategoryView.setOnClickListener(null);
    apkCategoryView = null;
    othersCategoryView.setOnClickListener(null);
    othersCategoryView = null;

    // Cleared last, after all other work succeeds, so the guard above only trips on a genuine
    // repeat call.
    this.target = null;
  }
}
