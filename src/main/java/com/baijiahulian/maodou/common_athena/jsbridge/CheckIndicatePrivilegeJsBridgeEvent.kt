/*
 * Answers the H5 call checkIndicatePrivilege. The comma-separated type in the JSON data is mapped
 * to Android permissions, which RxPermissions requests together on the activity. A single true or
 * false then goes back through the JS callback, and an empty permission list answers true at once
 * without any request.
 */
package com.baijiahulian.maodou.common_athena.jsbridge

import android.Manifest
import android.content.Intent
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.baijiahulian.maodou.common_athena.ui.AthenaWebViewActivity
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import org.json.JSONObject

/**
 * @compdesc 检查
 */
@Alias(value = "checkIndicatePrivilege")
class CheckIndicatePrivilegeJsBridgeEvent : IRegisterHandler {

    override fun registerHandler(athenaWebViewActivity: AthenaWebViewActivity, jsBridge: JsBridge, jsBridgeWebView: JSBridgeWebView, data: Any?, callback: JSBridgeWebView.WVJBResponseCallback<Any>?) {
        // Only camera and microphone map to permissions, so a type of album, an unknown token or
        // no type at all gives an empty array and the page is told true.
        val permission = parseRequestPermission(data)
        if (permission.isEmpty()) {
            callback?.callback(true)
            return
        }
        // requestEachCombined emits one Permission that is granted only when every requested
        // permission is granted, so the callback gets a single combined answer.
        RxPermissions(athenaWebViewActivity).requestEachCombined(*permission).subscribe(PermissionCallback(callback))
    }

    private fun parseRequestPermission(base: Any?): Array<String> {
        // Non-JSON data yields null and a missing type yields an empty string, and either ends
        // parsing with no permissions.
        val type = if (base is JSONObject) base.optString("type") else null
        if (type.isNullOrEmpty()) {
            return arrayOf()
        }
        // A set collapses duplicates, so "camera,microphone,camera" gives two entries.
        val permissions = HashSet<String>()
        type.split(",").forEach {
            if (it == "album") {
                //相册不申请权限
            } else if (it == "camera") {
                permissions.add(Manifest.permission.CAMERA)
            } else if (it == "microphone") {
                permissions.add(Manifest.permission.RECORD_AUDIO)
            }
        }
        // Copies the set into an array by walking it once per index and keeping the element whose
        // position matches; for example, index 1 of a two-element set takes the second element in
        // the set's iteration order.
        return Array<String>(permissions.size) {
            var i = 0
            var result = ""
            permissions.forEach { s ->
                if (it == i++) {
                    result = s
                }
            }
            result
        }
    }


    class PermissionCallback(private val callback: JSBridgeWebView.WVJBResponseCallback<Any>?) : Consumer<Permission> {

        override fun accept(permission: Permission) {
            handlePermission(permission)
        }

        /**
         * 处理权限
         */
        private fun handlePermission(permission: Permission) {
            // With a null callback the result is dropped and the page gets no reply.
            if (permission.granted) {
                //权限准奏
                callback?.callback(true)
            } else {
                //权限不准奏
                callback?.callback(false)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
