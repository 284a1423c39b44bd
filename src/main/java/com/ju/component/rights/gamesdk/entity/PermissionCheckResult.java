package com.ju.component.rights.gamesdk.entity;

/**
 * The pay server's answer to the pay-permission query: an error when the package has none.
 */
public class PermissionCheckResult {
    private ErrorInfo errorInfo;

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public static class ErrorInfo {
        public String errorCode;
        public String errorName;
    }
}
