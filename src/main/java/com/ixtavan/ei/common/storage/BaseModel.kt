/*
 * Base class for models that persist through an IStorage, which defaults to
 * PreferencesStorage.instance. save sets hasData and stamps the class version before passing the
 * model to storage. clean runs onClean, clears the flag and saves the emptied state. load fills
 * this instance in place, while load(keyName) asks storage for a stored model.
 */
package com.ixtavan.ei.common.storage

/**
 * 持久化模型
 * 当Model中的字段需要持久化的时候继承此类
 */
abstract class BaseModel(service: IStorage = PreferencesStorage.instance) {

    private var hasData: Boolean = false
    @Transient
    var service: IStorage
    var persistentModelVersion: Int = 1
        private set

    init {
        this.service = service
    }

    /**
     * 如果的model已经是去初始化的状态则false，否则true
     */
    fun hasData(): Boolean {
        return hasData
    }

    fun save() {
        hasData = true
        persistentModelVersion = modelClassVersion
        service.save(this)
    }

    fun save(keyName: String) {
        hasData = true
        persistentModelVersion = modelClassVersion
        service.save(this, keyName)
    }

    @Synchronized
    fun clean() {
        onClean()
        hasData = false
        service.save(this)
    }

    fun load() {
        service.load(this)
    }

    /**
     * This does not fill the current object; any stored match is returned instead.
     */
    fun load(keyName: String): BaseModel? {
        return service.findModel(javaClass, keyName)
    }

    /**
     * 当前 Model 类的版本号
     */
    val modelClassVersion: Int
        get() = 1

    protected fun onClean() {
    }

    /**
     * @param oldVersion 老版本
     * @param newVersion 新版本
     */
    fun onModelUpgrade(oldVersion: Int, newVersion: Int) {
    }

    fun onUpgrade() {
    }

}
