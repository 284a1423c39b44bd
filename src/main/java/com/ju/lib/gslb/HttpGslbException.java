/*
 * Reports a failed lookup for one host. It carries either an exception from the prepare stage or a
 * list of per-GSLB-host failures, plus a Status that stays Invalid until setStatus is called. Each
 * GslbHostException records one GSLB host's result flag, error code, message and cause as public
 * fields.
 */
package com.ju.lib.gslb;

import java.util.List;

/**
 * 定义Http Gslb中所有异常类
 */

public class HttpGslbException extends Exception {
    /**
     * The single constructor always overwrites the -1 default of errorCode.
     */
    public static class GslbHostException extends Exception {
        public String gslbHost;
        public String host;
        public boolean result;
        public int errorCode = -1;
        public String errorMessage;
        public Throwable throwable;

        public GslbHostException(String gslbHost, String host, boolean result, int errorCode, String errorMessage, Throwable throwable) {
            this.gslbHost = gslbHost;
            this.host = host;
            this.result = result;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.throwable = throwable;
        }

        @Override
        public String toString() {
            // The stored throwable is a plain field and is not passed to super as the cause.
            return "GslbException{" +
                    "gslbHost='" + gslbHost + '\'' +
                    ", host='" + host + '\'' +
                    ", result=" + result +
                    ", errorCode=" + errorCode +
                    ", errorMessage='" + errorMessage + '\'' +
                    ", throwable=" + throwable +
                    "} " + super.toString();
        }
    }

    /**
     * error Status
     */
    public enum Status {
        /**
         * Indexes run from -1 to 6 in declaration order and are read only by toString.
         */
        Invalid(-1, "Invalid"),
        Success(0, "Success"),
        NetworkNotConnected(1, "NetworkNotConnected"),
        Frozen(2, "Frozen"),
        ParsedListInvalid(3, "ParsedListInvalid"),
        ParsedListUnsupported(4, "ParsedListUnsupported"),
        RequestParamError(5, "RequestParamError"),
        Other(6, "Other");

        private final int index;
        private final String description;

        Status(int index, String description) {
            this.index = index;
            this.description = description;
        }

        @Override
        public String toString() {
            return "Status{" +
                    "index=" + index +
                    ", des='" + description + '\'' +
                    '}';
        }
    }

    private String host;
    /**
     * The first constructor sets only this field and the second sets only gslbExceptions, so one
     * of them stays null.
     */
    private Exception prepareException;
    private List<GslbHostException> gslbExceptions;
    private Status status = Status.Invalid;

    public HttpGslbException(String host, Exception exception) {
        this.host = host;
        this.prepareException = exception;
    }

    public HttpGslbException(String host, List<GslbHostException> ge) {
        this.host = host;
        this.gslbExceptions = ge;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Returns this so the status can be chained onto construction, for example new
     * HttpGslbException(host, e).setStatus(Status.Frozen).
     */
    public HttpGslbException setStatus(Status status) {
        this.status = status;
        return this;
    }

    @Override
    public String toString() {
        // The host is printed under the label parsedHost. Neither constructor passes a message to
        // super, so super.toString adds just the class name.
        return "HttpGslbException{" +
                "parsedHost='" + host + '\'' +
                ", prepareException=" + prepareException +
                ", gslbExceptions=" + gslbExceptions +
                ", mStatus=" + status +
                "} " + super.toString();
    }
}
