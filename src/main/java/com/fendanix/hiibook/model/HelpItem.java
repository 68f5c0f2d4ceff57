/*
 * A serializable pair of title and content with plain getters and setters and no checks, so either
 * field may be null until it is set.
 */
package com.fendanix.hiibook.model;

import java.io.Serializable;

/**
 * 帮助中心的一条：标题和内容
 */
public class HelpItem implements Serializable {

    /**
     * A fixed version id keeps stored copies readable after edits that leave the fields
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
