// Stand-in for the K-9 mail library (not served by Maven Central): the HTML of a quoted original with the
// points where a quote header and the user's own text go (before or after the quote).
package com.fsck.k9.message;

public class InsertableHtmlContent {

    public enum InsertionLocation {
        BEFORE_QUOTE,
        AFTER_QUOTE
    }

    private int headerInsertionPoint = 0;
    private int footerInsertionPoint = 0;
    private StringBuilder quotedContent = new StringBuilder();
    private String userContent = "";
    private InsertionLocation insertionLocation = InsertionLocation.BEFORE_QUOTE;

    public void setHeaderInsertionPoint(int headerInsertionPoint) {
        this.headerInsertionPoint = headerInsertionPoint;
    }

    public void setFooterInsertionPoint(int footerInsertionPoint) {
        this.footerInsertionPoint = footerInsertionPoint;
    }

    public void setQuotedContent(StringBuilder content) {
        this.quotedContent = content;
    }

    public String getQuotedContent() {
        return quotedContent.toString();
    }

    /** Inserts text (e.g. the "Original message" header) at the header point; the footer point moves along. */
    public void insertIntoQuotedHeader(String content) {
        quotedContent.insert(headerInsertionPoint, content);
        footerInsertionPoint += content.length();
    }

    public void setUserContent(String userContent) {
        this.userContent = userContent != null ? userContent : "";
    }

    public void setInsertionLocation(InsertionLocation insertionLocation) {
        this.insertionLocation = insertionLocation;
    }

    /** The whole HTML: the quoted content with the user's text at the chosen point. */
    @Override
    public String toString() {
        int point = insertionLocation == InsertionLocation.BEFORE_QUOTE ? headerInsertionPoint : footerInsertionPoint;
        point = Math.max(0, Math.min(point, quotedContent.length()));
        return new StringBuilder(quotedContent).insert(point, userContent).toString();
    }
}
