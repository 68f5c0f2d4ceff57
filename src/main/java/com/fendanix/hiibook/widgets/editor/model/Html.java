package com.fendanix.hiibook.widgets.editor.model;

/**
 * The editor's answer to getHtml, read from its JSON {"content": html}.
 */
public class Html {

    private String content;

    public String getContent() {
        return content;
    }
}
