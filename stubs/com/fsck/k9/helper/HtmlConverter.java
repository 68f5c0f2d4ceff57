// Stand-in for the K-9 mail library (not served by Maven Central): converts between plain text and HTML.
package com.fsck.k9.helper;

import android.text.Html;

public class HtmlConverter {

    /** The readable text of an HTML document (head, style and script left out). */
    @SuppressWarnings("deprecation")
    public static String htmlToText(String html) {
        if (html == null) {
            return null;
        }
        String body = html.replaceAll("(?is)<head.*?</head>", "")
                .replaceAll("(?is)<style.*?</style>", "")
                .replaceAll("(?is)<script.*?</script>", "");
        return Html.fromHtml(body).toString().replace('\uFFFC', ' ').replace('\u00A0', ' ').trim();
    }

    /** Plain text as a complete HTML document. */
    public static String textToHtml(String text) {
        return "<html><head><meta charset=\"utf-8\"></head><body>" + textToHtmlFragment(text) + "</body></html>";
    }

    /** Plain text as HTML to put inside a document: special characters escaped, line breaks kept. */
    public static String textToHtmlFragment(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\r':
                    break;
                case '\n':
                    sb.append("<br />");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
