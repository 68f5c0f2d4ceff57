package com.fendanix.hiibook.widgets.editor;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fendanix.hiibook.widgets.editor.model.Options;
import com.fendanix.hiibook.widgets.richeditor.EditorPage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Drives an HTML editor page (EditorPage) in the given WebView: extra CSS and scripts are added
 * before load(); the toolbar hears which commands are active. getHtml answers from the copy of the
 * content the page reports after every change (and that setContent sets). Calls made before the
 * page has loaded are run when it has; then the load listener runs.
 */
public class RichEditor {

    private final Toolbar toolbar;
    private final Options options;
    private final WebView webView;
    private final List<String> cssUrls = new ArrayList<String>();
    private final List<String> jsUrls = new ArrayList<String>();
    private final List<String> pendingScripts = new ArrayList<String>();
    private volatile String content = "";
    private boolean ready = false;
    private Runnable onLoadListener;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public RichEditor(Toolbar toolbar, Options options, WebView webView) {
        this.toolbar = toolbar;
        this.options = options;
        this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Bridge(), EditorPage.BRIDGE_NAME);
    }

    public void addCss(String url) {
        cssUrls.add(url);
    }

    public void addJs(String url) {
        jsUrls.add(url);
    }

    public void setOnLoadListener(Runnable onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void load() {
        ready = false;
        pendingScripts.add(0, "RE.setPlaceholder(" + EditorPage.quote(options.getPlaceholder()) + ");");
        webView.loadDataWithBaseURL(EditorPage.BASE_URL,
                EditorPage.build(cssUrls, jsUrls, options.getTagAttributesJson()), "text/html", "utf-8", null);
    }

    public void setContent(String html) {
        content = html == null ? "" : html;
        exec("RE.setHtml(" + EditorPage.quote(content) + ");");
    }

    /** Answers {"content": html} with the current content. */
    public void getHtml(Callback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callback.onResult(json.toString());
    }

    /**
     * Runs an editor command on the selection: bold, italic, underline, strikethrough, ol, ul,
     * blockquote, code, hr, alignLeft, alignCenter, alignRight, indent, outdent, link (the
     * selected text becomes a link to itself), fontSize (value 1..7).
     */
    public void execCommand(String command, String value) {
        String script;
        if ("ol".equals(command)) {
            script = "RE.exec('insertOrderedList');";
        } else if ("ul".equals(command)) {
            script = "RE.exec('insertUnorderedList');";
        } else if ("blockquote".equals(command)) {
            script = "RE.exec('formatBlock','blockquote');";
        } else if ("code".equals(command)) {
            script = "RE.exec('formatBlock','pre');";
        } else if ("hr".equals(command)) {
            script = "RE.exec('insertHorizontalRule');";
        } else if ("strikethrough".equals(command)) {
            script = "RE.exec('strikeThrough');";
        } else if ("alignLeft".equals(command)) {
            script = "RE.exec('justifyLeft');";
        } else if ("alignCenter".equals(command)) {
            script = "RE.exec('justifyCenter');";
        } else if ("alignRight".equals(command)) {
            script = "RE.exec('justifyRight');";
        } else if ("link".equals(command)) {
            script = "RE.exec('createLink',String(window.getSelection()));";
        } else if (value != null) {
            script = "RE.exec(" + EditorPage.quote(command) + "," + EditorPage.quote(value) + ");";
        } else {
            script = "RE.exec(" + EditorPage.quote(command) + ");";
        }
        exec(script);
    }

    private void exec(String script) {
        if (ready) {
            webView.evaluateJavascript(script, null);
        } else {
            pendingScripts.add(script);
        }
    }

    /** The command names the page reports, as the toolbar buttons name them. */
    private static String toButtonCommand(String pageCommand) {
        if ("insertOrderedList".equals(pageCommand)) {
            return "ol";
        } else if ("insertUnorderedList".equals(pageCommand)) {
            return "ul";
        } else if ("strikeThrough".equals(pageCommand)) {
            return "strikethrough";
        } else if ("justifyLeft".equals(pageCommand)) {
            return "alignLeft";
        } else if ("justifyCenter".equals(pageCommand)) {
            return "alignCenter";
        } else if ("justifyRight".equals(pageCommand)) {
            return "alignRight";
        }
        return pageCommand;
    }

    /** Receives the page's reports (on the WebView's bridge thread). */
    private class Bridge {
        @JavascriptInterface
        public void onLoaded() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    ready = true;
                    for (String script : pendingScripts) {
                        webView.evaluateJavascript(script, null);
                    }
                    pendingScripts.clear();
                    if (onLoadListener != null) {
                        onLoadListener.run();
                    }
                }
            });
        }

        @JavascriptInterface
        public void onContentChanged(String html) {
            content = html;
        }

        @JavascriptInterface
        public void onStateChanged(String commands) {
            final HashSet<String> active = new HashSet<String>();
            if (commands != null && commands.length() > 0) {
                for (String c : Arrays.asList(commands.split(","))) {
                    active.add(toButtonCommand(c));
                }
            }
            webView.post(new Runnable() {
                @Override
                public void run() {
                    toolbar.onStateChanged(active);
                }
            });
        }
    }
}
