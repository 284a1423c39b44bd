package start

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.baijiahulian.tvmaodou.R
import localserver.LocalServer
import okhttp3.HttpUrl
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import testutil.backendCall
import testutil.readQrCode
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start: the app as Android would run it — the stand-in servers, the Application from the
 * manifest, the launcher activity — following each screen it opens, with a screenshot of each in
 * target/screens/. Where a screen waits for a person, it does what a first-time user does: agrees
 * to the privacy terms, scans the sign-in code with the phone (through the stand-in's phone-side
 * endpoints), binds the phone, and from home opens the poem cards.
 *   mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class Launch {

    private val screens = File(System.getProperty("basedir", "."), "target/screens").apply { mkdirs() }
    private var shots = 0
    private lateinit var server: LocalServer

    @Test
    fun launch() {
        server = LocalServer.start()
        val app = RuntimeEnvironment.getApplication()
        // A device has an ANDROID_ID; Robolectric does not
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978")
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null && shots < 12) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            run(Duration.ofMillis(500))
            screenshot(activity.window.decorView, type.simpleName)
            actAsTheUser(activity)
            intent = nextScreen(activity)
        }
        server.stop()
    }

    private fun actAsTheUser(activity: Activity) {
        openDialog(activity)?.let { dialog ->
            screenshot(dialog.window!!.decorView, dialog.javaClass.simpleName)
            dialog.findViewById<View>(R.id.agreeBtn)?.performClick()
        }
        when (activity.javaClass.simpleName) {
            "TVLoginActivity" -> scanWithThePhone(activity)
            "BindPhoneActivity" -> bindThePhone(activity)
            "SelectLevelActivity" -> {
                activity.findViewById<EditText>(R.id.nikeNameEditView).setText("小诗")
                activity.findViewById<View>(R.id.nextBtnLayout).performClick()
                run(Duration.ofMillis(500))
                screenshot(activity.window.decorView, "SelectLevelActivity-next")
            }
            "TrainingCampActivity" -> activity.findViewById<View>(R.id.trainingCampStart).performClick()
            "HomePoemActivity" -> activity.findViewById<View>(R.id.btnPoemCard).performClick()
        }
    }

    /** What the parent's phone does: reads the code on screen and confirms the sign-in */
    private fun scanWithThePhone(activity: Activity) {
        val qr = activity.findViewById<ImageView>(R.id.tvLoginQrImage) ?: return
        val uuid = HttpUrl.get(readQrCode(qr)).queryParameter("uuid") ?: return
        backendCall("POST", "/api/feihua/v1/login/tv/scan", "uuid" to uuid)
        backendCall("POST", "/api/feihua/v1/login/tv/confirm", "uuid" to uuid, "phone" to "13800000002")
    }

    /** The number this account must bind, and the code the stand-in "sends" to it */
    private fun bindThePhone(activity: Activity) {
        activity.findViewById<EditText>(R.id.inputPhoneNumberEditText).setText("13800000002")
        activity.findViewById<View>(R.id.getVerificationCodeCountdown).performClick()
        repeat(100) { if (server.backend.phone.lastCode("13800000002") == null) run(Duration.ofMillis(100)) }
        activity.findViewById<EditText>(R.id.inputVerificationCodeEditText).setText(server.backend.phone.lastCode("13800000002"))
        screenshot(activity.window.decorView, "BindPhoneActivity-filled")
        activity.findViewById<View>(R.id.bindPhoneNumberFinish).performClick()
    }

    private fun openDialog(activity: Activity): Dialog? =
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.filterIsInstance<DialogFragment>()?.firstOrNull { it.dialog?.isShowing == true }?.dialog

    /** Runs the app for up to 20 s of its own time, until it starts another screen */
    private fun nextScreen(activity: Activity): Intent? {
        repeat(40) {
            shadowOf(activity).nextStartedActivity?.let { return it }
            run(Duration.ofMillis(500))
        }
        return null
    }

    private fun run(time: Duration) {
        // Work from other threads (network replies) arrives in real time
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(time)
    }

    private fun screenshot(view: View, name: String) {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(screens, "%02d-%s.png".format(++shots, name))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${file.path}")
    }
}
