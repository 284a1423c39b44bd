/*
 * Stand-in for RxPermissions (JitPack only, not on Maven Central): the called members. It asks the
 * system for what is not granted yet and answers with what is granted now (no system dialog
 * answers on this host).
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    private Permission check(String name) {
        boolean granted = ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            ActivityCompat.requestPermissions(activity, new String[]{name}, 42);
        }
        return new Permission(name, granted, !granted && ActivityCompat.shouldShowRequestPermissionRationale(activity, name));
    }

    public Observable<Boolean> request(String... names) {
        return requestEachCombined(names).map(permission -> permission.granted);
    }

    public Observable<Permission> requestEach(String... names) {
        List<Permission> each = new ArrayList<>();
        for (String name : names) {
            each.add(check(name));
        }
        return Observable.fromIterable(each);
    }

    /** One answer for all: granted when each is */
    public Observable<Permission> requestEachCombined(String... names) {
        return requestEach(names).toList().map(each -> {
            boolean granted = true;
            boolean rationale = false;
            StringBuilder joined = new StringBuilder();
            for (Permission permission : each) {
                granted &= permission.granted;
                rationale |= permission.shouldShowRequestPermissionRationale;
                joined.append(joined.length() == 0 ? "" : ", ").append(permission.name);
            }
            return new Permission(joined.toString(), granted, rationale);
        }).toObservable();
    }
}
