/*
 * Pairs a numeric code with the profile detail; when unset, the code stays 0 and the detail stays
 * null.
 */
package com.ju.component.account.model;

import java.io.Serializable;

public class CustomerInfoResult implements Serializable {
    private CustomerInfoDetail detail;
    private int                code;

    public CustomerInfoDetail getDetail() {
        return detail;
    }

    public int getCode() {
        return code;
    }
}
