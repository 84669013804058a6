// Stand-in for the AppLovin MAX SDK: a load or display error.
package com.applovin.mediation;

public class MaxError {
    private final int code;
    private final String message;
    private final int mediatedNetworkErrorCode;
    private final String mediatedNetworkErrorMessage;

    /** An error raised by the SDK itself, with no mediated network involved (code 0, message ""). */
    public MaxError(int code, String message) {
        this(code, message, 0, "");
    }

    public MaxError(int code, String message, int mediatedNetworkErrorCode, String mediatedNetworkErrorMessage) {
        this.code = code;
        this.message = message;
        this.mediatedNetworkErrorCode = mediatedNetworkErrorCode;
        this.mediatedNetworkErrorMessage = mediatedNetworkErrorMessage;
    }

    public String getMessage() {
        return message;
    }

    public int getMediatedNetworkErrorCode() {
        return mediatedNetworkErrorCode;
    }

    public String getMediatedNetworkErrorMessage() {
        return mediatedNetworkErrorMessage;
    }

    @Override
    public String toString() {
        return "MaxError{code=" + code + ", message=" + message + ", mediatedNetworkErrorCode="
                + mediatedNetworkErrorCode + ", mediatedNetworkErrorMessage=" + mediatedNetworkErrorMessage + "}";
    }
}
