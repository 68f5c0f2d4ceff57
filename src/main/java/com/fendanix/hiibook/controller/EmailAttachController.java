/*
 * Keeps per-account database records of mail attachments and gets their files onto local storage.
 * downloadAttachment first asks loadAttachmentStatus whether the stored file is complete. If it is
 * not, and the part already has a body, it copies the attachment's content URI to disk through
 * initAttachment. Otherwise it asks MessagingController to fetch the part and finishes in the
 * listener through matchAttachment. Records are keyed by the hash code of the attachment URI, and
 * status 2 marks a record whose local file length equals its recorded size. Progress and outcome
 * are posted as EmailAttachDownloadEvent objects on the default EventBus.
 */
package com.fendanix.hiibook.controller;

import android.net.Uri;
import android.text.TextUtils;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fsck.k9.controller.MessagingController;
import com.fsck.k9.controller.MessagingListener;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.Part;
import com.fsck.k9.mailstore.AttachmentViewInfo;
import com.fsck.k9.mailstore.LocalMessage;
import com.fsck.k9.mailstore.LocalMessageExtractor;
import com.fsck.k9.mailstore.LocalPart;
import com.fsck.k9.mailstore.MessageViewInfo;
import com.fsck.k9.ui.MessageCryptoAnnotations;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.config.DbTableName;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.events.EmailAttachDownloadEvent;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.Log;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class EmailAttachController {

	/**
	 * Created lazily by getInstance, which is synchronized so concurrent first calls still build
	 * only one instance.
	 */
	private static EmailAttachController instance;
	private final String tag="EmailAttachController";

	private EmailAttachController(){
	}

	static synchronized public EmailAttachController getInstance(){
		if(instance==null){
			instance=new EmailAttachController();
		}
		
		return instance;
	}
	
	/**
	 * Flags each attachment row as deleted by its id, then removes its local file if one exists. A
	 * failed update is only printed, and the file is still deleted. A null or empty list does
	 * nothing.
	 */
	public void markAttachmentsDeleted(String email,List<MailAttachment> attachments){
		if(attachments==null||attachments.size()==0)return ;
		DbUtils db=MyApplication.getInstance().getDbUtilsByEmail(email);
		
		for (MailAttachment att:attachments) {
			String sql="update "+DbTableName.MAIL_ATTACHMENT+" set isDelete='1' where  id='"+att.getId()+"'";
			try {
				db.execNonQuery(sql);
			} catch (DbException e) {
				e.printStackTrace();
			}
			String filepath=att.checkLocalFileExist();
			if(!TextUtils.isEmpty(filepath)){
				File fl=new File(filepath);
				fl.delete();
			}
		}
		
	}
	
	/**
	 * If the record already has status 2, nothing is posted and nothing is copied. A part that has
	 * a body is copied locally first. Only if that copy leaves a status other than 2, or throws,
	 * does control fall through to the server fetch. On the fetch path, the success or failure
	 * event comes from the listener callbacks, not from this method.
	 */
	public void downloadAttachment(final String email, MailUserMessage ms, AttachmentViewInfo attachment) {
		
		final MailAttachment newattachment = loadAttachmentStatus(email,attachment);
		final MailUserMessage userMessage=ms;
		// Status 2 here comes from loadAttachmentStatus, which sets it only when the local file
		// length matches the stored size.
		if(newattachment!=null&&newattachment.getStatus()==2){
			Log.debug(tag, "attach file exist ");
		}else {
			
			if(!hasNoBody(attachment)){
				EventBus.getDefault().post(new EmailAttachDownloadEvent(newattachment,90));
				try {
					initAttachment(email,attachment, newattachment);
					if(newattachment.getStatus()==2){
						restoreAttachment(userMessage,newattachment);
						EventBus.getDefault().post(new EmailAttachDownloadEvent(EmailAttachDownloadEvent.type_attach_downloadSuccess,newattachment));
						return;
					}
				} catch (DbException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			
			EventBus.getDefault().post(new EmailAttachDownloadEvent(newattachment,2));
			
			// The fetch path casts the part to LocalPart and resolves the account from the part's
			// account UUID.
			LocalPart part=((LocalPart)attachment.part);
			String accountUuid=part.getAccountUuid();
			Account account= Preferences.getPreferences(MyApplication.getInstance()).getAccount(accountUuid);
			LocalMessage localMessage=part.getMessage();
			
			
			EventBus.getDefault().post(new EmailAttachDownloadEvent(newattachment,5));
			
			MessagingListener  listener=new MessagingListener(){
				public void pendingCommandCompleted(Account account, String commandTitle) {
					super.pendingCommandCompleted(account, commandTitle);
					Log.debug(tag, "pendingCommandCompleted:"+commandTitle);
				}
				
				public void pendingCommandStarted(Account account, String commandTitle) {
					super.pendingCommandStarted(account, commandTitle);
					Log.debug(tag, "pendingCommandStarted:"+commandTitle);
				}

				// matchAttachment re-decodes the fetched message and copies the matching
				// attachment. It leaves status 2 on success and 0 otherwise, and that status
				// chooses the final event type.
				@Override
				public void loadAttachmentFinished(Account account,
						Message message, Part part) {
					matchAttachment(account.getEmail(),message,part,newattachment);
					EventBus.getDefault().post(new EmailAttachDownloadEvent(newattachment,90));
					
					if(newattachment.getStatus()==2){
						restoreAttachment(userMessage,newattachment);
						EventBus.getDefault().post(new EmailAttachDownloadEvent(EmailAttachDownloadEvent.type_attach_downloadSuccess,newattachment));
					}else {
						EventBus.getDefault().post(new EmailAttachDownloadEvent(EmailAttachDownloadEvent.type_attach_downloadfail,newattachment));
					}
					
				}
				
				@Override
				public void loadAttachmentFailed(Account account,
						Message message, Part part, String reason) {
					EventBus.getDefault().post(new EmailAttachDownloadEvent(EmailAttachDownloadEvent.type_attach_downloadfail,newattachment));
				}
			};
			// The listener is added just before loadAttachmentSync and removed right after it, so
			// it stays registered only for the length of that call.
			MessagingController.getInstance(MyApplication.getInstance()).addListener(listener);
			MessagingController.getInstance(MyApplication.getInstance()).loadAttachmentSync(account, localMessage, newattachment, attachment.part, listener);
			MessagingController.getInstance(MyApplication.getInstance()).removeListener(listener);
		}
	}
	
	
	
	
	/**
	 * Clears the deleted flag on every row that shares this attachment's Email_attach_id. It does
	 * so only when the parent message itself is not flagged deleted, so attachments of deleted
	 * messages stay hidden.
	 */
	private void restoreAttachment(MailUserMessage ms,MailAttachment attachment){
		if(ms!=null&&attachment!=null){
			if(!ms.getMailMessage().isDelete()){
				DbUtils db=MyApplication.getInstance().getDbUtilsByEmail(ms.getMailMessage().getEmail());
				String sql="update "+DbTableName.MAIL_ATTACHMENT+" set isDelete='0' where  Email_attach_id='"+attachment.getEmail_attach_id()+"'";
				try {
					db.execNonQuery(sql);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	
	/**
	 * Walks every container's attachments for the one whose URI hash equals the record's
	 * Email_attach_id. The first match goes to initAttachment, which copies it and sets status 2.
	 * If nothing matches or any exception occurs, status 0 is set on the same record.
	 */
	private MailAttachment matchAttachment(final String email, Message message,final Part part,MailAttachment newattachment) {
		try {
			List<MessageViewInfo.MessageViewContainer> containers=LocalMessageExtractor.decodeMessageForView(MyApplication.getInstance(), 
					message, new MessageCryptoAnnotations()).containers;
			if(containers!=null){
				for (int i=0;i<containers.size();i++) {
					MessageViewInfo.MessageViewContainer container=containers.get(i);
					for (AttachmentViewInfo subAttachment:container.attachments) {
						if(subAttachment.uri.hashCode()==newattachment.getEmail_attach_id()){
							newattachment=initAttachment(email,subAttachment,newattachment);
							return newattachment;
						}
					}
				}
			}
			
		} catch (MessagingException e) {
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		newattachment.setStatus(0);
		return newattachment;
	}

	/**
	 * Looks up the record by URI hash and checks its local file; returns null when no row exists.
	 * Example: stored size 2048 and a 1024-byte file means the partial file is deleted and status
	 * becomes 0. A 2048-byte file gives status 2, and no file path gives 0. The status is set only
	 * on the returned object, not written to the database.
	 */
	private MailAttachment loadAttachmentStatus(String email,AttachmentViewInfo attachment){
		MailAttachment fromDb=null;
		
		DbUtils db=MyApplication.getInstance().getDbUtilsByEmail(email);
		try {
			fromDb=db.findFirst(Selector.from(MailAttachment.class).where("Email_attach_id", "=", attachment.uri.hashCode()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		if(fromDb==null){
			return null;
		}
		
		String filepath=fromDb.checkLocalFileExist();
		if(!TextUtils.isEmpty(filepath)){
			File fl=new File(filepath);
			
			if(fl.length()!=fromDb.getSize()){
				fl.delete();
				fromDb.setStatus(0);
			}else {
				Log.debug(tag, "mail attach is exist");
				
				fromDb.setStatus(2);
			}
		}else {
			fromDb.setStatus(0);
		}
		
		return fromDb;
	}
	
	
	/**
	 * Status is set to 2 before the copy. If copyUriToFile throws, the exception propagates and
	 * the record is not saved. A null record returns null without touching anything.
	 */
	private MailAttachment initAttachment(String email,AttachmentViewInfo part,
			MailAttachment attachment) throws DbException, IOException {
		if(attachment==null){
			return null;
		}
		
		attachment.setName(toFileName(part.displayName));
		attachment.setType(FileTypeUtil.getFileType(attachment.getName()));
		attachment.setStatus(2);
		// The long size is narrowed to int here, and the later length comparison uses this
		// narrowed value.
		attachment.setSize((int) part.size);
		
		String path=attachment.generateLocalFilePathByEmail(attachment.getEmail(), part.uri.hashCode()+"", attachment.getName());
		attachment.setPath(path);
		
		Log.debug(tag, "email attach init path:"+attachment.getPath());
		
		File file=new File(path);
		// File.length() is 0 for a missing file, so a missing file triggers a copy unless the
		// recorded size is 0.
		if(file.length()!=attachment.getSize()){
			if(file.exists()){
				file.delete();
			}
			copyUriToFile(path, part.uri);
		}
		
		
		DbUtils db=MyApplication.getInstance().getDbUtilsByEmail(email);
		db.saveOrUpdate(attachment);
				
		return attachment;
	}

	/**
	 * Replaces slashes and backslashes so a display name cannot add path segments. Example:
	 * "a/b\c.pdf" becomes "a_b_c.pdf", "." becomes "_" and ".." becomes "__". Null passes through
	 * as null.
	 */
	private static String toFileName(String name) {
		if (name == null) {
			return null;
		}
		String fileName = name.replace('/', '_').replace('\\', '_');
		if (fileName.equals(".") || fileName.equals("..")) {
			fileName = fileName.replace('.', '_');
		}
		return fileName;
	}

	/**
	 * Creates missing parent directories, then streams the content into the path. The output
	 * stream is closed before the input stream, each in its own finally.
	 */
	private void copyUriToFile(String path, Uri uri) throws IOException {
		InputStream in = MyApplication.getInstance().getContentResolver().openInputStream(uri);
    	try {
    		File destFile=new File(path);
    		if(!destFile.getParentFile().exists()){
    			destFile.getParentFile().mkdirs();
    		}
    		
    		OutputStream out=new FileOutputStream(new File(path));
    		try {
    			IOUtils.copy(in, out);

    			out.flush();
    		} finally {
    			out.close();
    		}
    	} finally {
    		in.close();
    	}
	}
	
	/**
	 * True only for a LocalPart whose body has not been loaded; such a part must be fetched from
	 * the server before it can be copied.
	 */
	private boolean hasNoBody(AttachmentViewInfo part){
		return (part.part.getBody()==null&&part.part instanceof LocalPart);
	}
}
