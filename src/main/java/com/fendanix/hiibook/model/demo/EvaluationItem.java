package com.fendanix.hiibook.model.demo;

import java.util.List;

/**
 * An evaluation shown in the feed pager: who wrote it, the text and its pictures.
 */
public class EvaluationItem {
    public Avatar avatar;
    private String userName;
    private String content;
    private List<EvaluationPic> attachments;

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public List<EvaluationPic> getAttachments() {
        return attachments;
    }

    /**
     * The writer's picture.
     */
    public static class Avatar {
        public String smallPicUrl;
    }
}
