/*
 * Streams an HTTP body into a sibling ".part" file on the IO scheduler and reports progress in
 * whole percent. It then renames the file into place. The Observable is shared through
 * replay(1).refCount() and stays in tasks under its URL until it ends, fails or loses every
 * subscriber.
 */
package com.ixtavan.ei.download

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Downloads files over HTTP with their progress. A download runs once per address however many
 * subscribe; while it runs it can be found again by its address.
 */
object DownloadUtil {

    /**
     * Percent, 0 to 100. It stays 0 during the copy when the server gives no content length.
     */
    class DownloadState(val progress: Int)

    private val client = OkHttpClient()
    private val tasks = ConcurrentHashMap<String, Observable<DownloadState>>()

    /** Downloads [url] to [outputPath] (through a part file, so the path only ever holds a whole file) */
    fun downloadFile(url: String, outputPath: String): Observable<DownloadState> {
        val task = Observable.create<DownloadState> { emitter ->
            val part = File("$outputPath.part")
            part.parentFile?.mkdirs()
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body()
                if (!response.isSuccessful || body == null) {
                    throw IOException("download failed: ${response.code()} $url")
                }
                val total = body.contentLength()
                var done = 0L
                var last = -1
                body.byteStream().use { input ->
                    part.outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        // Checking isDisposed for each chunk lets the last subscriber's dispose
                        // stop the copy quietly. The part file is then deleted below.
                        while (!emitter.isDisposed) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            // Example: with total 2,000,000 and done 1,000,000 this gives 50. A
                            // state is sent only when the percent changes, so the copy loop
                            // reports at most 101 distinct values.
                            val progress = if (total > 0) (done * 100 / total).toInt() else 0
                            if (progress != last) {
                                last = progress
                                emitter.onNext(DownloadState(progress))
                            }
                        }
                    }
                }
            }
            if (emitter.isDisposed) {
                part.delete()
                return@create
            }
            // Create turns this throw into onError. doFinally then removes the entry from tasks.
            if (!part.renameTo(File(outputPath))) {
                throw IOException("cannot move the download to $outputPath")
            }
            // A 100 always follows the move, even if the loop already sent 100, so subscribers see
            // it only once outputPath holds the file.
            emitter.onNext(DownloadState(100))
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
                .doFinally { tasks.remove(url) }
                .replay(1).refCount()
        /**
         * The entry is stored before anyone subscribes. The download starts on the first
         * subscribe, yet isDownloading is already true from here.
         */
        tasks[url] = task
        return task
    }

    /** Whether [url] is being downloaded now */
    fun isDownloading(url: String): Boolean = tasks.containsKey(url)

    /**
     * Null once the download has finished, failed or been dropped by all its subscribers. A late
     * subscriber to a live task first gets its latest progress.
     */
    fun getDownloadingTask(url: String): Observable<DownloadState>? = tasks[url]
}
