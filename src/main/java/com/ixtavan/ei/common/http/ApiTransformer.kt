/*
 * Turns each HttpResponse into its data for Rx chains. Code "0" or a LoginResult payload passes
 * through. Codes U0001 and E0004 show the message as a toast and log out through AuthManager. Any
 * other code throws ApiException, which errors the stream. A non-null w is then posted as a
 * ResponseEvent on the default EventBus.
 */
package com.ixtavan.ei.common.http

import com.ixtavan.ei.common.http.exception.ApiException
import com.ixtavan.ei.common.logging.DisplayUtil
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.LoginResult
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import org.greenrobot.eventbus.EventBus

class ApiTransformer<T> : ObservableTransformer<HttpResponse<T>, T> {

    override fun apply(upstream: Observable<HttpResponse<T>>): ObservableSource<T> =
            upstream.map { response ->
                if (response.code != "0") {
                    if (response.data is LoginResult) {
                        // login results are passed on whatever the code
                    } else {
                        if (response.code == "U0005" || response.code == "U0007") {
                            // no special handling; these codes end in ApiException below
                        }
                        // These two codes do not throw, so after the logout the mapping falls
                        // through and still emits the data.
                        if (response.code == "U0001" || response.code == "E0004") {
                            DisplayUtil.showToast(response.msg)

                            val authManager = AuthManager.getInstance()
                            authManager.logout()

                        } else {
                            throw ApiException(response.code, response.msg)
                        }
                    }
                }

                // Reached only when no ApiException was thrown above.
                response.w?.let { EventBus.getDefault().post(ResponseEvent(it)) }

                response.data
            }
}
