package com.ixtavan.ei.common.storage

/**
 * 通用数据管理类基类
 *
 * @param modelClass 要管理的数据模型的Class对象
 * @param storage    存储的实现，默认采用 [PreferencesStorage.instance]
 */
abstract class BaseModelManager<T : BaseModel>(private val modelClass: Class<T>, private val storage: IStorage = PreferencesStorage.instance) {

    /**
     * Read from storage on first access, then kept for the manager's lifetime.
     */
    protected val model: T by lazy {
        storage.findModel(modelClass)!!
    }
}
