package com.baijiahulian.maodou.course.data

/** filelist.json: the package's files with their md5s, and the uuid of each resource with its file name */
class FileModel(val files: List<FileItem> = ArrayList(), val entries: List<Entry> = ArrayList()) {
    class FileItem(val name: String = "", val path: String = "", val md5: String = "")
    class Entry(val uuid: String = "", val fileName: String = "", val originUrl: String = "")
}
