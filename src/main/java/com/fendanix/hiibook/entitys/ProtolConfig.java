/*
 * Groups three Protol settings, one each for SMTP, POP and IMAP, together with an int
 * receiveState. The fixed serialVersionUID of 1 keeps previously saved instances readable as long
 * as the fields stay compatible.
 */
package com.fendanix.hiibook.entitys;

import java.io.Serializable;
import com.fendanix.hiibook.model.Protol;

public class ProtolConfig implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private Protol smtpConfig;
	private Protol popConfig;
	private Protol imapConfig;
	/**
	 * receiveState starts at 1 instead of Java's default of 0, so a new instance is not in state
	 * 0.
	 */
	private int receiveState = 1;

	public Protol getSmtpConfig() {
		return smtpConfig;
	}

	public void setSmtpConfig(Protol smtpConfig) {
		this.smtpConfig = smtpConfig;
	}

	public Protol getPopConfig() {
		return popConfig;
	}

	public void setPopConfig(Protol popConfig) {
		this.popConfig = popConfig;
	}

	public Protol getImapConfig() {
		return imapConfig;
	}

	public void setImapConfig(Protol imapConfig) {
		this.imapConfig = imapConfig;
	}

	public int getReceiveState() {
		return receiveState;
	}

	public void setReceiveState(int receiveState) {
		this.receiveState = receiveState;
	}

}
