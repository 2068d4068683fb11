/*
 * Carries the xid and error of one deletion, with a null error type meaning success, so isSuccess
 * needs no separate flag.
 */
package kd.fi.bd.account.ctsy;

// Outcome of one try-confirm-cancel deletion.
public class TccDeleteResult {

    public enum ErrorType { BIZ_EXCEPTION, SYS_EXCEPTION }

    private final String xid;
    private final ErrorType errorType;
    private final String errorMessage;

    /**
     * Package-private, so only classes in this package build results; the coordinator passes null
     * type and message on success.
     */
    TccDeleteResult(String xid, ErrorType errorType, String errorMessage) {
        this.xid = xid;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return errorType == null;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getXid() {
        return xid;
    }
}
