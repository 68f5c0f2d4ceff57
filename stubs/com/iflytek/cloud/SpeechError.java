// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served by Maven Central): why a recognition failed.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
