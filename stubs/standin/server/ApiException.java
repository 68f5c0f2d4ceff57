// Stand-in for the app's own API server (not available): a failed call, answered with its code.
package standin.server;

/**
 * Ends a call with an error reply {"code":code,"message":message}. Codes the app knows: 104 bad
 * authorisation, 105 account disabled, 600/601 log in again; any other code is shown as an error.
 */
public class ApiException extends Exception {

    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
