package com.baijiahulian.maodou.debug

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.baijiahulian.maodou.data.repo.HomeCourseRepo
import com.baijiahulian.tvmaodou.R
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.BackendService

/**
 * The debug screen (route /debug/AppDebugActivity): shows the backend host in use and switches it to
 * BackendEnv's online, beta or test host. BackendEnv keeps the choice, and the HTTP client and the home
 * API are rebuilt on it, as SplashActivity does after it picks a host.
 */
class AppDebugActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_debug)
        val current = findViewById<TextView>(R.id.debugApiUrl)
        current.text = BackendEnv.instance.apiUrl
        mapOf(R.id.debugOnline to BackendEnv.POEM_ONLINE, R.id.debugBeta to BackendEnv.POEM_BETA, R.id.debugTest to BackendEnv.POEM_TEST)
            .forEach { (id, url) ->
                findViewById<Button>(id).setOnClickListener {
                    BackendEnv.instance.apiUrl = url
                    BackendService.getInstanceLazy().rebuildRetrofit()
                    HomeCourseRepo.getInstanceLazy().reBuildApi()
                    current.text = url
                }
            }
    }
}
