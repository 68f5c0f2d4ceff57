// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served by Maven Central): a plain stand-in with no
// speech engine. It recognises nothing: creating it reports the missing engine to the InitListener and every
// listening session ends at once with an error through the RecognizerListener, on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class SpeechRecognizer {
    /** The code reported when no speech engine is present. */
    public static final int ERROR_NO_ENGINE = 21001;
    private static final String NO_ENGINE_DESCRIPTION = "语音识别不可用：没有语音引擎";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<String, String> parameters = new HashMap<String, String>();

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ERROR_NO_ENGINE);
                }
            });
        }
        return recognizer;
    }

    /** Stores a session parameter; the key "params" with a null value clears them all. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    /** @return the error code the listener is also given */
    public int startListening(final RecognizerListener listener) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new SpeechError(ERROR_NO_ENGINE, NO_ENGINE_DESCRIPTION));
                }
            });
        }
        return ERROR_NO_ENGINE;
    }

    /** No session is ever running, so there is nothing to stop. */
    public void stopListening() {
    }

    /** Drops the events not yet delivered. */
    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }

    public void destroy() {
        cancel();
    }
}
