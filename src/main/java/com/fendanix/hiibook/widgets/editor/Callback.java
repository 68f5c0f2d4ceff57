package com.fendanix.hiibook.widgets.editor;

/**
 * Receives an answer of the editor, e.g. the JSON {"content": html} of getHtml.
 */
public interface Callback {

    void onResult(String data);
}
