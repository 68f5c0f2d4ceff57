// Stand-in for the K-9 mail library (not served by Maven Central): builds the MIME message of a mail being
// sent: From (the identity), To/Cc/Bcc, subject, the body (HTML with a plain-text alternative, or plain text,
// with the quoted original) and the attachments. The message is put together with Jakarta Mail.
package com.fsck.k9.message;

import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

import com.fsck.k9.Identity;
import com.fsck.k9.activity.misc.Attachment;
import com.fsck.k9.helper.HtmlConverter;
import com.fsck.k9.mail.Address;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.internet.MimeMessage;
import com.fsck.k9.mail.internet.MimeUtility;

import jakarta.activation.DataHandler;
import jakarta.activation.DataSource;
import jakarta.activation.FileDataSource;
import jakarta.mail.Message.RecipientType;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public abstract class MessageBuilder {
    protected final Context context;

    private String subject;
    private List<Address> to = Collections.emptyList();
    private List<Address> cc = Collections.emptyList();
    private List<Address> bcc = Collections.emptyList();
    private SimpleMessageFormat messageFormat = SimpleMessageFormat.TEXT;
    private String text;
    private Identity identity;
    private List<Attachment> attachments = Collections.emptyList();
    // the identity of the stand-in carries no signature, so these two settings have nothing to place
    private boolean signatureBeforeQuotedText;
    private boolean signatureChanged;
    private boolean isDraft;
    private String quotedText;
    private QuotedTextMode quotedTextMode = QuotedTextMode.NONE;
    private InsertableHtmlContent quotedHtmlContent;
    private boolean replyAfterQuote;

    public interface Callback {
        void onMessageBuildSuccess(MimeMessage message, boolean isDraft);

        void onMessageBuildCancel();

        void onMessageBuildException(MessagingException exception);

        /**
         * This stub only ever calls onMessageBuildSuccess or onMessageBuildException, never
         * onMessageBuildCancel or onMessageBuildReturnPendingIntent, unlike the library's builders
         * for signed or encrypted mail, which can hand back a PendingIntent for user interaction.
         */
        void onMessageBuildReturnPendingIntent(PendingIntent pendingIntent, int requestCode);
    }

    protected MessageBuilder(Context context) {
        this.context = context;
    }

    /**
     * Builds the message and reports to the callback. The stand-in builds on the calling thread (the app calls
     * this from its task worker), so the callback has run when this returns.
     */
    public void buildAsync(Callback callback) {
        MimeMessage message;
        try {
            message = build();
        } catch (MessagingException e) {
            callback.onMessageBuildException(e);
            return;
        }
        callback.onMessageBuildSuccess(message, isDraft);
    }

    protected MimeMessage build() throws MessagingException {
        try {
            jakarta.mail.internet.MimeMessage mime = new jakarta.mail.internet.MimeMessage(MimeMessage.getParsingSession());
            if (identity != null && identity.getEmail() != null) {
                mime.setFrom(new InternetAddress(identity.getEmail(), identity.getName(), "UTF-8"));
            }
            mime.setRecipients(RecipientType.TO, toInternet(to));
            mime.setRecipients(RecipientType.CC, toInternet(cc));
            mime.setRecipients(RecipientType.BCC, toInternet(bcc));
            mime.setSubject(subject != null ? subject : "", "UTF-8");
            mime.setSentDate(new Date());

            String userText = text != null ? text : "";
            MimeBodyPart body = new MimeBodyPart();
            MimeMultipart alternative = null;
            if (messageFormat == SimpleMessageFormat.HTML) {
                String html;
                if (quotedTextMode == QuotedTextMode.SHOW && quotedHtmlContent != null) {
                    quotedHtmlContent.setInsertionLocation(replyAfterQuote
                            ? InsertableHtmlContent.InsertionLocation.AFTER_QUOTE
                            : InsertableHtmlContent.InsertionLocation.BEFORE_QUOTE);
                    quotedHtmlContent.setUserContent(HtmlConverter.textToHtmlFragment(userText));
                    html = quotedHtmlContent.toString();
                } else {
                    html = HtmlConverter.textToHtml(userText);
                }
                alternative = new MimeMultipart("alternative");
                MimeBodyPart plainPart = new MimeBodyPart();
                plainPart.setText(HtmlConverter.htmlToText(html), "UTF-8", "plain");
                MimeBodyPart htmlPart = new MimeBodyPart();
                htmlPart.setText(html, "UTF-8", "html");
                alternative.addBodyPart(plainPart);
                alternative.addBodyPart(htmlPart);
                body.setContent(alternative);
            } else {
                String plain = userText;
                if (quotedTextMode == QuotedTextMode.SHOW && quotedText != null) {
                    plain = replyAfterQuote ? quotedText + "\r\n\r\n" + userText : userText + "\r\n\r\n" + quotedText;
                }
                body.setText(plain, "UTF-8", "plain");
            }

            if (!attachments.isEmpty()) {
                MimeMultipart mixed = new MimeMultipart("mixed");
                mixed.addBodyPart(body);
                for (Attachment attachment : attachments) {
                    mixed.addBodyPart(toBodyPart(attachment));
                }
                mime.setContent(mixed);
            } else if (alternative != null) {
                mime.setContent(alternative);
            } else {
                mime.setText((String) body.getContent(), "UTF-8", "plain");
            }
            mime.saveChanges();
            return new MimeMessage(mime);
        } catch (MessagingException e) {
            throw e;
        } catch (Exception e) {
            throw MessagingException.from(e);
        }
    }

    private static InternetAddress[] toInternet(List<Address> addresses) throws MessagingException {
        List<InternetAddress> result = new ArrayList<InternetAddress>();
        for (Address a : addresses) {
            result.add(a.toInternetAddress());
        }
        return result.toArray(new InternetAddress[0]);
    }

    private MimeBodyPart toBodyPart(Attachment attachment) throws Exception {
        String type = attachment.contentType != null ? attachment.contentType
                : MimeUtility.getMimeTypeByExtension(attachment.name);
        DataSource source;
        Uri uri = attachment.uri;
        if ("file".equals(uri.getScheme())) {
            source = new FileDataSource(new File(uri.getPath())) {
                @Override
                public String getContentType() {
                    return type;
                }
            };
        } else {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                source = new ByteArrayDataSource(in, type);
            } finally {
                in.close();
            }
        }
        MimeBodyPart part = new MimeBodyPart();
        part.setDataHandler(new DataHandler(source));
        part.setFileName(attachment.name != null ? attachment.name : uri.getLastPathSegment());
        part.setDisposition(jakarta.mail.Part.ATTACHMENT);
        return part;
    }

    public MessageBuilder setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public MessageBuilder setTo(List<Address> to) {
        this.to = to;
        return this;
    }

    public MessageBuilder setCc(List<Address> cc) {
        this.cc = cc;
        return this;
    }

    public MessageBuilder setBcc(List<Address> bcc) {
        this.bcc = bcc;
        return this;
    }

    public MessageBuilder setMessageFormat(SimpleMessageFormat messageFormat) {
        this.messageFormat = messageFormat;
        return this;
    }

    public MessageBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public MessageBuilder setIdentity(Identity identity) {
        this.identity = identity;
        return this;
    }

    public MessageBuilder setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
        return this;
    }

    public MessageBuilder setSignatureBeforeQuotedText(boolean signatureBeforeQuotedText) {
        this.signatureBeforeQuotedText = signatureBeforeQuotedText;
        return this;
    }

    public MessageBuilder setSignatureChanged(boolean signatureChanged) {
        this.signatureChanged = signatureChanged;
        return this;
    }

    public MessageBuilder setDraft(boolean isDraft) {
        this.isDraft = isDraft;
        return this;
    }

    public MessageBuilder setQuotedText(String quotedText) {
        this.quotedText = quotedText;
        return this;
    }

    public MessageBuilder setQuotedTextMode(QuotedTextMode quotedTextMode) {
        this.quotedTextMode = quotedTextMode;
        return this;
    }

    public MessageBuilder setQuotedHtmlContent(InsertableHtmlContent quotedHtmlContent) {
        this.quotedHtmlContent = quotedHtmlContent;
        return this;
    }

    public MessageBuilder setReplyAfterQuote(boolean replyAfterQuote) {
        this.replyAfterQuote = replyAfterQuote;
        return this;
    }
}
