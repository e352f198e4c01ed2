// Stand-in for the Firebase SDKs' object mapping: objects to documents through their public getters and back through
// their setters (members marked @Exclude left out), enums as names, whole numbers as Long.
package com.google.firebase.firestore

import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

internal object BeanMapper {

    fun toValue(value: Any?): Any? {
        return when (value) {
            null, is String, is Boolean -> value
            is Int, is Long, is Short, is Byte -> (value as Number).toLong()
            is Number -> value.toDouble()
            is Enum<*> -> value.name
            is Map<*, *> -> value.entries.associate { (k, v) -> k.toString() to toValue(v) }
            is Iterable<*> -> value.map { toValue(it) }
            is Array<*> -> value.map { toValue(it) }
            else -> properties(value.javaClass, getters = true)
                .associate { (name, getter) -> name to toValue(getter.invoke(value)) }
        }
    }

    fun <T> toObject(data: Map<String, Any?>, valueType: Class<T>): T {
        val instance = valueType.getDeclaredConstructor().newInstance()
        for ((name, setter) in properties(valueType, getters = false)) {
            if (data.containsKey(name)) {
                setter.invoke(instance, convert(data[name], setter.genericParameterTypes[0]))
            }
        }
        return instance
    }

    /**
     * (name, method) of the public getters (getX/isX, no argument) or setters (setX, one argument).
     */
    private fun properties(type: Class<*>, getters: Boolean): List<Pair<String, Method>> {
        return type.methods.filter { method ->
            !Modifier.isStatic(method.modifiers) && !method.isBridge && !method.isSynthetic &&
                    method.declaringClass != Any::class.java &&
                    !method.isAnnotationPresent(Exclude::class.java) &&
                    if (getters) {
                        method.parameterCount == 0 && (method.name.startsWith("get") && method.name.length > 3 ||
                                method.name.startsWith("is") && method.name.length > 2 &&
                                method.returnType == Boolean::class.javaPrimitiveType)
                    } else {
                        method.parameterCount == 1 && method.name.startsWith("set") && method.name.length > 3
                    }
        }.map { method ->
            method.name.removePrefix(if (method.name.startsWith("is")) "is" else method.name.take(3))
                .replaceFirstChar { it.lowercaseChar() } to method
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun convert(value: Any?, type: Type): Any? {
        val raw = when (type) {
            is ParameterizedType -> type.rawType
            is WildcardType -> type.upperBounds[0]
            else -> type
        } as Class<*>
        return when {
            value == null -> null
            raw == Long::class.javaPrimitiveType || raw == Long::class.javaObjectType -> (value as Number).toLong()
            // A Long outside the Int range is silently truncated here, whereas the Firestore
            // mapper throws on it.
            raw == Int::class.javaPrimitiveType || raw == Int::class.javaObjectType -> (value as Number).toInt()
            raw == Double::class.javaPrimitiveType || raw == Double::class.javaObjectType -> (value as Number).toDouble()
            raw == Float::class.javaPrimitiveType || raw == Float::class.javaObjectType -> (value as Number).toFloat()
            raw == Boolean::class.javaPrimitiveType || raw == Boolean::class.javaObjectType -> value as Boolean
            // Any non-string value is turned into its text here, whereas the Firestore mapper
            // throws when a String property receives another type.
            raw == String::class.java -> value.toString()
            raw.isEnum -> raw.enumConstants.firstOrNull { (it as Enum<*>).name == value }
                ?: throw IllegalArgumentException("No $raw named $value")
            Map::class.java.isAssignableFrom(raw) -> {
                val valueType = (type as? ParameterizedType)?.actualTypeArguments?.get(1) ?: Any::class.java
                HashMap<String, Any?>().apply {
                    (value as Map<*, *>).forEach { (k, v) -> put(k.toString(), convert(v, valueType)) }
                }
            }
            // List elements are copied as stored, not converted to the element type, so a list of
            // custom objects holds maps here; Firestore maps each element.
            List::class.java.isAssignableFrom(raw) -> ArrayList(value as List<*>)
            raw == Any::class.java -> value
            else -> toObject(value as Map<String, Any?>, raw)
        }
    }
}
