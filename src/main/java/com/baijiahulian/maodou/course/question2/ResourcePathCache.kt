/*
 * Indexes FileModel entries by uuid into two shared in-memory maps, one for the local path and one
 * for the origin URL. putResource must run before lookups, and both maps are emptied together by
 * clearCache. Lookups turn a uuid into a local path and return a File or absolute path only when
 * the file exists on disk, falling back to null or an empty string.
 */
package com.baijiahulian.maodou.course.question2

import com.baijiahulian.maodou.course.data.FileModel
import java.io.File

/**
 * 资源文件路径映射缓存，key为uuid，value为本地路径/原始地址
 */
object ResourcePathCache {

    //uuid到本地路径的映射
    private val resourcePathMap = hashMapOf<String, String>()

    /**
     * Maps each uuid to its entry's originUrl and is filled alongside resourcePathMap.
     */
    private val originPathMap = hashMapOf<String, String>()

    //生成资源索引
    fun putResource(basePath: String, fileModel: FileModel) {
        val entries = fileModel.entries
        for ( entry in entries) {
            // For example, basePath /data/book and fileName a.png give /data/book/a.png; a
            // repeated uuid overwrites the earlier path.
            resourcePathMap[entry.uuid] = basePath + File.separator + entry.fileName
            originPathMap[entry.uuid] = entry.originUrl
        }
    }

    //获取uuid对应的本地路径
    fun getResource(uuid: String): String? {
        return resourcePathMap[uuid]
    }

    /**
     * 根据uuid获取本地文件，文件不存在时返回null
     */
    fun getResourceFile(uuid: String?): File? {
        if (uuid.isNullOrEmpty()) {
            return null
        }
        val childPath = getResource(uuid)
        // A mapped path can point to a deleted file, so existence is checked before returning.
        if (!childPath.isNullOrEmpty()) {
            val file = File(childPath)
            if (file.exists()) {
                return file
            }
        }
        return null
    }

    /**
     * 根据uuid获取本地文件的绝对路径，文件不存在时返回空字符串
     */
    fun getResourceFileAbsolutePath(uuid: String?): String {
        // This is the same lookup as getResourceFile, but absence is reported as an empty string
        // rather than null.
        if (uuid.isNullOrEmpty()) {
            return ""
        }
        val childPath = getResource(uuid)
        if (!childPath.isNullOrEmpty()) {
            val file = File(childPath)
            if (file.exists()) {
                return file.absolutePath
            }
        }
        return ""
    }

    fun clearCache() {
        resourcePathMap.clear()
        originPathMap.clear()
    }

}
