package com.ju.component.rights.gamesdk.entity;

/**
 * The user's auto-renew contracts.
 */
public class EntrustResponse {
    public UserEntrustsBean response;
}
