/*
 * Wraps one order's state under the field response.
 */
package com.ju.component.rights.gamesdk.entity;

public class PayStatusResponse {
    public PayStatusBean response;
}
