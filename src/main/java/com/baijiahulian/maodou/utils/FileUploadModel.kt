package com.baijiahulian.maodou.utils

import com.ixtavan.ei.common.storage.BaseModel

/**
 * The works waiting for their upload, stored under each user's id as the JSON of a FileUploadListModel.
 */
class FileUploadModel : BaseModel() {
    var uploadFilesList: String? = null
}

/**
 * The works one user has waiting.
 */
class FileUploadListModel(val list: List<FileUploadItemModel>, val userId: String)

/**
 * A work waiting for its upload: the file, its opus, user, kind and course resource.
 */
data class FileUploadItemModel(val opusId: Int, val path: String, val userId: String, val type: Int, val resId: Int)

/** The name the course screens queue a work under */
typealias UploadTask = FileUploadItemModel
