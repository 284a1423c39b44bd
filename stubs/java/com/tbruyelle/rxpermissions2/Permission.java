/*
 * Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions, served only from JitPack): one
 * permission's answer.
 */
package com.tbruyelle.rxpermissions2;

/**
 * Equality is identity here; RxPermissions' class overrides equals and hashCode.
 */
public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted) {
        this(name, granted, false);
    }

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
