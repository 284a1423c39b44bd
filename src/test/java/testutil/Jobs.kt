package testutil

import android.app.Service
import android.app.job.JobInfo
import android.app.job.JobWorkItem
import android.content.Intent
import android.os.Looper
import androidx.core.app.JobIntentService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowJobScheduler
import java.util.Collections
import kotlin.concurrent.thread

/** Robolectric's JobScheduler keeps only the job: this one keeps each work's intent too (use with @Config(shadows)) */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
class ShadowJobWork : ShadowJobScheduler.ShadowJobSchedulerImpl() {
    @Implementation
    override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
        enqueued.add(job.service.className to work.intent)
        return super.enqueue(job, work)
    }

    companion object {
        val enqueued: MutableList<Pair<String, Intent>> = Collections.synchronizedList(mutableListOf())
    }
}

/** The tasks of the work enqueued so far (their bundle's "task") */
fun enqueuedTasks() = ShadowJobWork.enqueued.map { it.second.getBundleExtra("bundle")?.getString("task") }

/** Hands the enqueued work to its services, each on a worker as the job would, while the main looper runs */
@Suppress("UNCHECKED_CAST")
fun runJobs() {
    val onHandleWork = JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
    while (ShadowJobWork.enqueued.isNotEmpty()) {
        val (cls, work) = ShadowJobWork.enqueued.removeAt(0)
        val service = Robolectric.setupService(Class.forName(cls) as Class<Service>)
        val worker = thread { onHandleWork.invoke(service, work) }
        val deadline = System.currentTimeMillis() + 60_000
        while (worker.isAlive && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
