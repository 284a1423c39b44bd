/*
 * Serializable holder for an array of items that carry only a name; items may be null.
 */
package com.ju.component.account.model;

import java.io.Serializable;

public class AccountListResult implements Serializable {
    public AccountItem[] items;


    public static class AccountItem implements Serializable {
        public String   name;
    }
}
