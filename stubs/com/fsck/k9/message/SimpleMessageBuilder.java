// Stand-in for the K-9 mail library (not served by Maven Central): the message builder for mail sent without
// encryption or signing.
package com.fsck.k9.message;

import android.content.Context;

public class SimpleMessageBuilder extends MessageBuilder {

    public SimpleMessageBuilder(Context context) {
        super(context);
    }
}
