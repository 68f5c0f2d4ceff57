// Stand-in for the K-9 mail library (not served by Maven Central): the crypto results of a message. The
// stand-in has no OpenPGP/S-MIME support, so an instance simply carries no annotation.
package com.fsck.k9.ui;

public class MessageCryptoAnnotations {
}
