/*
 * Holds a receive mode, imap, pop3 and smtp Protol settings and an authtype; it is Serializable,
 * so any non-null Protol it holds must be Serializable too.
 */
package com.fendanix.hiibook.model;

import java.io.Serializable;

public class EmailProtocolConfig implements Serializable {
  public static final int RECEIVE_TYPE_POP3 = 1;
  public static final int RECEIVE_TYPE_IMAP = 2;
  /**
   * receiverState starts at RECEIVE_TYPE_POP3 (1); the setter accepts any int, not only the two
   * constants.
   */
  private int receiverState = RECEIVE_TYPE_POP3;
  /**
   * 认证类型
   */
  public Integer authtype;

  public Protol getImapProtocl() {
    return imapProtocl;
  }

  public void setImapProtocl(Protol imapProtocl) {
    this.imapProtocl = imapProtocl;
  }

  public Protol getPop3Protocl() {
    return pop3Protocl;
  }

  public void setPop3Protocl(Protol pop3Protocl) {
    this.pop3Protocl = pop3Protocl;
  }

  public Protol getSmtpProtocl() {
    return smtpProtocl;
  }

  public void setSmtpProtocl(Protol smtpProtocl) {
    this.smtpProtocl = smtpProtocl;
  }

  private Protol imapProtocl;
  private Protol pop3Protocl;
  private Protol smtpProtocl;
  
  public int getReceiverState() {
    return receiverState;
  }

  public void setReceiverState(int receiverState) {
    this.receiverState = receiverState;
  }

}
