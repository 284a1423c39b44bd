package com.ixtavan.ei.common.logging

import java.lang.reflect.ParameterizedType

object GenericClassUtils {

    /**
     * The class given as the first type argument of [clazz]'s nearest generic superclass, as in
     * `LoginActivity : BaseMvvmActivity<LoginViewModel>` gives LoginViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getGenericClass(clazz: Class<*>): Class<T> = getGenericType(clazz) as Class<T>

    fun getGenericType(clazz: Class<*>): Class<*> {
        var type: Class<*>? = clazz
        while (type != null) {
            val superType = type.genericSuperclass
            if (superType is ParameterizedType) {
                val argument = superType.actualTypeArguments[0]
                if (argument is Class<*>) return argument
                if (argument is ParameterizedType) return argument.rawType as Class<*>
            }
            type = type.superclass
        }
        throw IllegalArgumentException("${clazz.name} has no generic superclass")
    }
}
