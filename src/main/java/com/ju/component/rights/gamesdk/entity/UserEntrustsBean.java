/*
 * Pairs a result code with the contracts that came with it.
 */
package com.ju.component.rights.gamesdk.entity;

public class UserEntrustsBean {
    public int resultCode;
    public UserEntrusts userEntrusts;
}
