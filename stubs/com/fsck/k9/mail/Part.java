// Stand-in for the K-9 mail library (not served by Maven Central): one MIME part. Its body is the content
// Jakarta Mail gives for it, or null while that content has not been downloaded.
package com.fsck.k9.mail;

import jakarta.activation.DataHandler;

public interface Part {
    DataHandler getBody();
}
