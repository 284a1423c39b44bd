/*
 * Stores BaseModel objects as Gson JSON strings in one private SharedPreferences file. Entries are
 * keyed by the model's runtime class name, or by a key the caller gives. The save methods write a
 * model; load fills an existing object; the findModel methods build a new one. When a stored
 * model's persistentModelVersion differs from its modelClassVersion, reading it runs
 * onModelUpgrade. When nothing is stored, or parsing fails, findModel falls back to a reflectively
 * created instance, and every model it returns gets this storage as its service.
 */
package com.ixtavan.ei.common.storage

import android.content.Context
import android.content.SharedPreferences
import com.ixtavan.ei.common.config.AppConfig
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.bind.DateTypeAdapter
import java.lang.reflect.Type
import java.util.Date

/**
 * 基于Android [android.content.SharedPreferences] 的存储实现，提供基于JSON序列化存储对象的实现方案
 *
 * @param sharedPreferencesName 存储的名称
 * @param applicationContext    Android的应用上下文对象
 */
open class PreferencesStorage protected constructor(sharedPreferencesName: String, applicationContext: Context = AppConfig.instance.getApplication()) : IStorage {

    private val context: Context
    protected open val preferences: SharedPreferences

    init {
        context = applicationContext
        this.preferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
    }

    private fun createGson(): Gson {
        return createGsonBuilder().create()
    }

    /**
     * Nulls are written out explicitly, and Date fields go through Gson's DateTypeAdapter. A new
     * Gson is built for each call, so no parser state is shared between calls.
     */
    private fun createGsonBuilder(): GsonBuilder {
        return GsonBuilder()
                .serializeNulls()
                .registerTypeAdapter(Date::class.java, DateTypeAdapter())
    }

    override fun <T : BaseModel> save(model: T) {
        val jsonData = createGson().toJson(model)
        // apply() writes asynchronously. The key is the runtime class name, so a subclass instance
        // is stored under the subclass name and is found only through that subclass.
        preferences.edit().putString(model.javaClass.name, jsonData).apply()
    }

    override fun <T : BaseModel> save(model: T, keyName: String) {
        val jsonData = createGson().toJson(model)
        preferences.edit().putString(keyName, jsonData).apply()
    }

    override fun <T : BaseModel> findModel(modelClass: Class<T>): T {
        // The empty default means a missing key and a stored empty string take the same branch.
        val jsonData = preferences.getString(modelClass.name, "")
        var model: BaseModel? = null
        if (jsonData != null && jsonData.length > 0) {
            val gson = createGson()
            try {
                model = gson.fromJson(jsonData, modelClass)
                if (model!!.persistentModelVersion != model.modelClassVersion) {
                    model.onModelUpgrade(model.persistentModelVersion, model.modelClassVersion)
                }
            } catch (e: JsonSyntaxException) {
                model = makeNewInstance(modelClass)
                e.printStackTrace()
            } catch (e: IncompatibleClassChangeError) {
                model = makeNewInstance(modelClass)
                e.printStackTrace()
            } catch (e: Throwable) {
                model = makeNewInstance(modelClass)
                e.printStackTrace()
            }

        } else {
            model = makeNewInstance(modelClass)
        }
        // makeNewInstance returns null if instantiation fails, and in that case the !! here throws
        // NullPointerException.
        model!!.service = this
        return model as T
    }

    /**
     * Needs a no-argument constructor that can be reached by reflection. The new object gets
     * onUpgrade, not onModelUpgrade, because it has no stored version.
     */
    private fun <T : BaseModel> makeNewInstance(modelClass: Class<T>): T? {
        var model: BaseModel? = null
        try {
            val newModel = modelClass.newInstance()
            newModel.onUpgrade()
            model = newModel
        } catch (ex: InstantiationException) {
            ex.printStackTrace()
        } catch (ex: IllegalAccessException) {
            ex.printStackTrace()
        }

        return model as T
    }

    /**
     * Unlike findModel, load never replaces the caller's object. Only JsonSyntaxException is
     * caught, so other errors reach the caller.
     */
    override fun <T : BaseModel> load(model: T) {
        val jsonData = preferences.getString(model.javaClass.name, "")
        if (jsonData != null && jsonData.length > 0) {
            // The instance creator hands back the given model, so Gson fills it in place
            val builder = createGsonBuilder().registerTypeAdapter(model.javaClass, object : InstanceCreator<T> {
                override fun createInstance(type: Type): T {
                    return model
                }
            })
            try {
                // The returned value is ignored because it is the same object as model.
                builder.create().fromJson(jsonData, model.javaClass)
                if (model.persistentModelVersion != model.modelClassVersion) {
                    model.onModelUpgrade(model.persistentModelVersion, model.modelClassVersion)
                }
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            }

        } else {
            model.onUpgrade()
        }
    }

    /**
     * Behaves the same as findModel(modelClass), but reads from keyName, so it matches save(model,
     * keyName).
     */
    override fun <T : BaseModel> findModel(modelClass: Class<T>, keyName: String): T {
        val jsonData = preferences.getString(keyName, "")
        var model: BaseModel? = null
        if (jsonData != null && jsonData.length > 0) {
            val gson = createGson()
            try {
                model = gson.fromJson(jsonData, modelClass)
                if (model!!.persistentModelVersion != model.modelClassVersion) {
                    model.onModelUpgrade(model.persistentModelVersion, model.modelClassVersion)
                }
            } catch (e: JsonSyntaxException) {
                model = makeNewInstance(modelClass)
                e.printStackTrace()
            } catch (e: IncompatibleClassChangeError) {
                model = makeNewInstance(modelClass)
                e.printStackTrace()
            } catch (e: Throwable) {
                model = makeNewInstance(modelClass)
                e.printStackTrace()
            }

        } else {
            model = makeNewInstance(modelClass)
        }
        model!!.service = this
        return model as T
    }

    companion object {
        /**
         * Lazily creates one shared storage on first access. It uses this class's name as the
         * preferences file name and takes the application context from AppConfig.
         */
        private val defaultInstance by lazy { PreferencesStorage(PreferencesStorage::class.java.name) }

        val instance: IStorage
            get() = defaultInstance
    }
}
