/*
 * Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions, served only from JitPack), the
 * members the app calls: what is granted answers at once; the rest is asked of the system through
 * a headless fragment, and its answer comes when the system gives it (on this host, never: a test
 * grants beforehand what the user would grant).
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Whether all the permissions are granted */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).toList().toObservable().map(list -> {
            for (Permission p : list) {
                if (!p.granted) {
                    return false;
                }
            }
            return true;
        });
    }

    /** One answer for all: granted when each is */
    public Observable<Permission> requestEachCombined(String... permissions) {
        return requestEach(permissions).toList().map(each -> {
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

    /** One answer for each permission, then completes */
    public Observable<Permission> requestEach(String... permissions) {
        List<Observable<Permission>> answers = new ArrayList<>();
        List<String> asked = new ArrayList<>();
        RequestFragment fragment = null;
        for (String name : permissions) {
            if (ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED) {
                answers.add(Observable.just(new Permission(name, true)));
            } else {
                if (fragment == null) {
                    fragment = new RequestFragment();
                }
                PublishSubject<Permission> answer = PublishSubject.create();
                fragment.answers.put(name, answer);
                answers.add(answer);
                asked.add(name);
            }
        }
        if (fragment != null) {
            RequestFragment f = fragment;
            activity.getSupportFragmentManager().beginTransaction().add(f, "RxPermissions").commitNow();
            f.requestPermissions(asked.toArray(new String[0]), 42);
        }
        return Observable.concat(answers);
    }

    public static class RequestFragment extends Fragment {
        final java.util.Map<String, PublishSubject<Permission>> answers = new java.util.HashMap<>();

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            for (int i = 0; i < permissions.length; i++) {
                PublishSubject<Permission> answer = answers.remove(permissions[i]);
                if (answer != null) {
                    answer.onNext(new Permission(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED));
                    answer.onComplete();
                }
            }
        }
    }
}
