package com.torvotia.api.requests;

/**
 * What the login answered; each constant holds the server's status text.
 */
public enum LoginResult {
    OK("OK"),
    BLOCKED("blocked"),
    SIM_CHANGED("sim changed"),
    DISABLED_SERVICE("disabled service"),
    WRONG_PASSWORD("wrong password"),
    NOT_REGISTERED("not registered"),
    /**
     * No answer, or one the app cannot read.
     */
    NO_CONNECTION(null);

    private final String mStatus;

    LoginResult(String status) {
        mStatus = status;
    }

    public static LoginResult fromStatus(String status) {
        for (LoginResult result : values()) {
            if (result.mStatus != null && result.mStatus.equals(status)) {
                return result;
            }
        }
        return NO_CONNECTION;
    }
}
