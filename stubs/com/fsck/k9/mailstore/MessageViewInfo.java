// Stand-in for the K-9 mail library (not served by Maven Central): a message decoded for display: per
// container the HTML text and the attachments.
package com.fsck.k9.mailstore;

import java.util.List;

public class MessageViewInfo {
    public final List<MessageViewContainer> containers;

    public MessageViewInfo(List<MessageViewContainer> containers) {
        this.containers = containers;
    }

    public static class MessageViewContainer {
        public final String text;
        public final List<AttachmentViewInfo> attachments;

        public MessageViewContainer(String text, List<AttachmentViewInfo> attachments) {
            this.text = text;
            this.attachments = attachments;
        }
    }
}
