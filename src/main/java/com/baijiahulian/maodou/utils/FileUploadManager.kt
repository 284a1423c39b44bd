/*
 * Keeps a list of pending upload items for each user, stored as Gson JSON in the uploadFilesList
 * field of the model and saved under the current user id. Every change reads the list through
 * getUploadList, edits it in memory, then serialises a FileUploadListModel holding the list and
 * the user id and saves it back. One lazily created instance is exposed under several names.
 */
package com.baijiahulian.maodou.utils

import com.ixtavan.ei.common.storage.BaseModelManager
import com.ixtavan.ei.user.AuthManager
import com.google.gson.Gson

class FileUploadManager : BaseModelManager<FileUploadModel>(FileUploadModel::class.java) {
    companion object {
        val instance: FileUploadManager by lazy { FileUploadManager() }

        /** instance under the names the course screens use */
        fun instance() = instance
        val instanceDelegate get() = instance
    }

    fun addTask(task: UploadTask) = addIntoToFileUploadManager(task)

    /**
     * Drops every item whose opusId matches. If the stored list is empty, nothing is written.
     */
    fun removeInfoInFileUploadManager(opusId: Int){
        val uploadList = getUploadList()
        if(uploadList.isEmpty()){
            return
        }

        val it = uploadList.iterator()
        while (it.hasNext()){
            val item = it.next()
            if(item.opusId == opusId){
                it.remove()
            }
        }

        val fileUploadListModel = FileUploadListModel(uploadList, AuthManager.getInstance().userId)
        val json = Gson().toJson(fileUploadListModel, FileUploadListModel::class.java)
        model.uploadFilesList = json
        // Kept under the user's id, where getUploadList reads it back
        model.save(AuthManager.getInstance().userId)
    }

    fun addIntoToFileUploadManager(item : FileUploadItemModel){
        val uploadList = getUploadList()
        // A list of more than 5 loses its oldest entry before the new one is appended, so a list
        // of 6 stays at 6. Shorter lists just grow by one.
        if(uploadList.size > 5){
            uploadList.removeAt(0)
            uploadList.add(item)
        }else {
            uploadList.add(item)
        }

        val fileUploadListModel = FileUploadListModel(uploadList, AuthManager.getInstance().userId)
        val json = Gson().toJson(fileUploadListModel, FileUploadListModel::class.java)
        model.uploadFilesList = json
        // Kept under the user's id, where getUploadList reads it back
        model.save(AuthManager.getInstance().userId)
    }

    fun getUploadList() : ArrayList<FileUploadItemModel>{
        val list = ArrayList<FileUploadItemModel>()
        // Returns an empty list when no model is stored, the JSON is null or empty, parsing
        // throws, or the stored userId differs from the current one.
        val fileUploadModel = model.load(AuthManager.getInstance().userId) as? FileUploadModel
        if(fileUploadModel != null){
            val json = fileUploadModel.uploadFilesList
            if(json.isNullOrEmpty()){
                return list
            }

            try {
                val fileUploadListModel = Gson().fromJson(json, FileUploadListModel::class.java)
                if(fileUploadListModel != null){
                    if(fileUploadListModel.userId == AuthManager.getInstance().userId) {
                        list.addAll(fileUploadListModel.list)
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        return list
    }
}
