/*
 * Storage contract for BaseModel instances: save under a default or given key, load into an
 * existing instance, or find one by class.
 */
package com.ixtavan.ei.common.storage

interface IStorage {
    /**
     * 拿到指定 Model 保存的数据，使用此 Model 默认的 Key
     */
    fun <T : BaseModel> findModel(model: Class<T>): T?

    fun <T : BaseModel> findModel(model: Class<T>, keyName: String): T?

    fun <T : BaseModel> save(model: T)

    fun <T : BaseModel> save(model: T, key: String)

    fun <T : BaseModel> load(model: T)
}
