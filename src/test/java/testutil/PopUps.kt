package testutil

import android.app.Activity
import android.content.Intent
import android.view.View
import com.baijiahulian.maodou.dialog.RouteDialogFragment
import com.baijiahulian.maodou.ui.RouteActivity
import com.baijiahulian.tvmaodou.R
import org.junit.Assert.assertTrue

/** OK on the server's pop-up, which [from] opens on the route screen, and the [type] it leads to */
fun <T : Activity> okOnPopUp(from: Activity, type: Class<T>): Intent {
    val route = open(from, RouteActivity::class.java)
    val dialog = route.supportFragmentManager.findFragmentByTag("commonDialogFragment") as RouteDialogFragment
    assertTrue(dialog.dialog!!.isShowing)
    dialog.requireView().findViewById<View>(R.id.dialogImg).performClick()
    return next(route, type)
}
