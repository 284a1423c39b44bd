package com.ju.component.rights.gamesdk.util;

import com.google.gson.Gson;
import com.ju.component.rights.gamesdk.entity.PermissionCheckResult;

/**
 * Reads the answers of the pay server.
 */
public final class ResultParser {
    /** null when the answer is empty or not the permission's JSON */
    public static PermissionCheckResult parsePermission(String json) {
        try {
            return new Gson().fromJson(json, PermissionCheckResult.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
