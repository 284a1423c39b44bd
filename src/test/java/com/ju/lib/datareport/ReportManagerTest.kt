/*
 * Follows one report from ReportManager to the server. A report with eventType 300 is stored in
 * ReportDatabase under type 3. The test then runs the service the app started by hand. That
 * service fetches the exception strategy, uploads the stored report as gzipped JSON and removes it
 * from the database.
 */
package com.ju.lib.datareport

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.LocalServerRule
import testutil.idleUntil
import java.util.zip.GZIPInputStream

@RunWith(RobolectricTestRunner::class)
class ReportManagerTest {

    @get:Rule
    val local = LocalServerRule()

    @Test
    fun crashReportIsStoredThenUploadedByReportServiceWithTheStrategysSettings() {
        val app = RuntimeEnvironment.getApplication()
        val manager = ReportManager.getInstance(app, "dev-1", "1.0")
        manager.getReporter("game").report(hashMapOf("eventType" to "300", "eventPos" to "01", "reason" to "npe"))
        val db = ReportDatabase.getInstance(app)
        // Polls until the report has been stored as one row of type 3.
        idleUntil { db.countReportsByType(3) == 1L }

        manager.getReporter("game")
        // Robolectric does not run started services on its own, so buildService creates one from
        // the app's next started intent and delivers start id 1.
        Robolectric.buildService(ReportService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        val uploads = local.server.backend.ju.uploads
        // The upload is done only when the server holds one upload and the stored row has been
        // deleted.
        idleUntil { uploads.size == 1 && db.countReportsByType(3) == 0L }
        assertTrue(local.server.backend.ju.calls.contains("GET /log/get_dotexception_strategy api-gps.vendor.example"))
        // The body is gzip-compressed and decodes to a JSON array with one object per report.
        val sent = JSONArray(GZIPInputStream(uploads[0].inputStream()).reader().readText())
        assertEquals("npe", sent.getJSONObject(0).getString("reason"))
        assertEquals(0L, db.countReportsByType(3))
    }
}
