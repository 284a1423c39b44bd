/*
 * Holds the list of auto-renew contracts, each one a UsrEntrust.
 */
package com.ju.component.rights.gamesdk.entity;

import java.util.List;

public class UserEntrusts {
    public List<UsrEntrust> usrEntrust;
}
