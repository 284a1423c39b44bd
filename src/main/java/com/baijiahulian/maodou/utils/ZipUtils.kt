/*
 * Both public entries open a stream, close it when done, and feed one private unpacker. The
 * unpacker walks the entries in archive order, making folders and overwriting existing files as it
 * goes.
 */
package com.baijiahulian.maodou.utils

import android.content.Context
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipInputStream

/** Unpacks zip archives: a file or an asset, into a folder (made if missing) */
object ZipUtils {

    fun unzip(zipFile: File, destPath: String) = zipFile.inputStream().use { unzip(it, destPath) }

    fun unzip(context: Context, assetName: String, destPath: String) = context.assets.open(assetName).use { unzip(it, destPath) }

    private fun unzip(input: InputStream, destPath: String) {
        val dest = File(destPath).canonicalFile
        dest.mkdirs()
        ZipInputStream(input.buffered()).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                // Each entry's path is resolved and canonicalised under dest. An entry that lands
                // outside it, such as ../x, throws, and the unpack stops with the earlier entries
                // already written.
                val target = File(dest, entry.name).canonicalFile
                if (!target.path.startsWith(dest.path + File.separator)) {
                    throw IOException("zip entry outside its folder: ${entry.name}")
                }
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    // Parent folders are made here because a file entry can come before its
                    // folder's entry, or with no folder entry at all.
                    target.parentFile?.mkdirs()
                    target.outputStream().use { zip.copyTo(it) }
                }
            }
        }
    }
}
