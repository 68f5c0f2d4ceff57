package com.fendanix.hiibook.model.netclient.res;

import java.io.Serializable;

/**
 * The envelope of every reply of the app's API server: {"code":0,"message":"...","body":...}.
 * code 0 is success; 600 and 601 ask for a new login, 104 is bad authorisation, 105 a disabled
 * account, and 1005 marks a reply that never arrived or could not be read (set by the client).
 * method is the request path, set by the client for the caller's bookkeeping; it is not part of
 * the reply. body is filled from the reply's JSON.
 */
public class ResultHead<T> implements Serializable {

    private int code;
    private String message;
    private String method;
    private T body;

    public ResultHead() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public T getBody() {
        return body;
    }
}
