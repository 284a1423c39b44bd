/*
 * Outer layer of a customer-info reply; result carries the code and detail and may be null.
 */
package com.ju.component.account.model;

import java.io.Serializable;

public class CustomerInfoResponse implements Serializable {
    private CustomerInfoResult result;

    public CustomerInfoResponse() {
    }

    public CustomerInfoResult getResult() {
        return result;
    }
}
