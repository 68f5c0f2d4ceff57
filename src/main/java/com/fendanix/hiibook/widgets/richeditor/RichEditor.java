/*
 * Loads the editor page at construction with the bridge registered, then drives it by evaluating
 * RE calls. exec runs a call at once after the page has reported onLoaded, or queues it until
 * then. onLoaded runs the queue in order on the UI thread. The page's onContentChanged reports
 * keep contents current, so getHtml never waits on script.
 */
package com.fendanix.hiibook.widgets.richeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * A WebView that edits HTML (see EditorPage). getHtml() answers at once from the copy of the
 * content that the page reports after every change (and that setHtml sets). Calls made before the
 * page has loaded are run when it has.
 */
public class RichEditor extends WebView {

    /**
     * volatile because the bridge writes it on the bridge thread while getHtml reads it elsewhere.
     */
    private volatile String contents = "";
    /**
     * Set, together with the flush of pendingScripts, on the UI thread, where onLoaded posts its
     * work.
     */
    private boolean ready = false;
    private final List<String> pendingScripts = new ArrayList<String>();

    public RichEditor(Context context) {
        this(context, null);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), EditorPage.BRIDGE_NAME);
        // No extra stylesheets or scripts, and {} so cleaning keeps every attribute.
        loadDataWithBaseURL(EditorPage.BASE_URL, EditorPage.build(null, null, "{}"), "text/html",
                "utf-8", null);
    }

    /** Receives the page's reports (on the WebView's bridge thread). */
    private class Bridge {
        @JavascriptInterface
        public void onLoaded() {
            // Bridge calls arrive on the bridge thread, and WebView calls belong on the UI thread,
            // hence the post.
            post(new Runnable() {
                @Override
                public void run() {
                    ready = true;
                    // Queued calls run in the order they were made.
                    for (String script : pendingScripts) {
                        evaluateJavascript(script, null);
                    }
                    pendingScripts.clear();
                }
            });
        }

        @JavascriptInterface
        public void onContentChanged(String html) {
            contents = html;
        }

        /**
         * Formatting-state reports are received and ignored.
         */
        @JavascriptInterface
        public void onStateChanged(String commands) {
        }
    }

    private void exec(String script) {
        if (ready) {
            evaluateJavascript(script, null);
        } else {
            pendingScripts.add(script);
        }
    }

    public void setHtml(String html) {
        // Stored at once so getHtml returns it even before the page loads; the page reports the
        // content again when RE.setHtml runs.
        contents = html == null ? "" : html;
        exec("RE.setHtml(" + EditorPage.quote(contents) + ");");
    }

    public String getHtml() {
        return contents;
    }

    public void setPlaceholder(String placeholder) {
        exec("RE.setPlaceholder(" + EditorPage.quote(placeholder) + ");");
    }

    /** Text size in CSS px. */
    public void setEditorFontSize(int px) {
        exec("RE.setFontSize(" + px + ");");
    }

    /** Minimum height of the editing area in CSS px. */
    public void setEditorHeight(int px) {
        exec("RE.setHeight(" + px + ");");
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // The same numbers pad the view and, in CSS px, the editor div.
        exec("RE.setPadding(" + left + "," + top + "," + right + "," + bottom + ");");
    }

    /** Colours the selected text (or what is typed next). */
    public void setTextColor(int color) {
        // Drops the alpha byte and prints six hex digits; 0xFF3366CC becomes #3366CC.
        String hex = String.format("#%06X", 0xFFFFFF & color);
        exec("RE.setTextColor(" + EditorPage.quote(hex) + ");");
    }

    public void setBold() {
        exec("RE.exec('bold');");
    }

    public void setItalic() {
        exec("RE.exec('italic');");
    }

    public void setUnderline() {
        exec("RE.exec('underline');");
    }

    public void insertImage(String url, String alt) {
        // The values are HTML-escaped for the attribute and the link text, then the whole fragment
        // is quoted as a script string.
        String html = "<img src=\"" + TextUtils.htmlEncode(url) + "\" alt=\"" + TextUtils.htmlEncode(alt)
                + "\" />";
        exec("RE.insertHtml(" + EditorPage.quote(html) + ");");
    }

    public void insertLink(String href, String title) {
        String html = "<a href=\"" + TextUtils.htmlEncode(href) + "\">" + TextUtils.htmlEncode(title) + "</a>";
        exec("RE.insertHtml(" + EditorPage.quote(html) + ");");
    }

    public void focusEditor() {
        // Takes view focus as well as placing the cursor in the editor.
        requestFocus();
        exec("RE.focus();");
    }

    public void clearFocusEditor() {
        exec("RE.blur();");
    }
}
