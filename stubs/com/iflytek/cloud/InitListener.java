// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served by Maven Central): told the outcome of
// creating a recognizer.
package com.iflytek.cloud;

public interface InitListener {
    /** @param code 0 on success, otherwise an error code */
    void onInit(int code);
}
