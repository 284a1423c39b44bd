package testutil

import android.app.Activity
import android.content.Intent
import android.view.View
import com.baijiahulian.maodou.dialog.RouteDialogFragment
import com.baijiahulian.maodou.home.HomePoemActivity
import com.baijiahulian.maodou.ui.RouteActivity
import com.baijiahulian.maodou.ui.SplashActivity
import com.baijiahulian.tvmaodou.R
import com.ixtavan.ei.config.ConfigManager
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Home, as the launcher opens it for the user of [phone] who has agreed to the privacy terms */
fun homeFromLauncher(phone: String): HomePoemActivity {
    signIn(phone)
    ConfigManager.instance.privateProtocol = true
    val app = RuntimeEnvironment.getApplication()
    val splash = Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
    return open(splash, HomePoemActivity::class.java)
}

/** OK on the server's pop-up, which [from] opens on the route screen, and the [type] it leads to */
fun <T : Activity> okOnPopUp(from: Activity, type: Class<T>): Intent {
    val route = open(from, RouteActivity::class.java)
    val dialog = route.supportFragmentManager.findFragmentByTag("commonDialogFragment") as RouteDialogFragment
    assertTrue(dialog.dialog!!.isShowing)
    dialog.requireView().findViewById<View>(R.id.dialogImg).performClick()
    return next(route, type)
}
