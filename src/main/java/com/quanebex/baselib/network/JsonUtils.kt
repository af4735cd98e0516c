/*
 * Turns JSON response text into the app's wrapper types, using type() to build a parameterized
 * Type at runtime so that Gson fills the generic content with the caller's class. Most parsers
 * follow one path: parse, then check message.code. When the code is "100004" it goes to
 * ExceptionHelper.handleException and the result becomes null, and a caught parse error also gives
 * null. The list parsers first require the text to start with { and end with }, and return null
 * without parsing otherwise. object2Json goes the other way, and every method builds its own Gson,
 * so no parser state is shared.
 */
package com.quanebex.baselib.network

import android.os.Parcelable

import com.rensatra.baselib.data.domain.MapValueIntObject
import com.rensatra.baselib.data.domain.NormalObject
import com.rensatra.baselib.data.domain.NormalString
import com.rensatra.baselib.data.domain.SimpleObject
import com.rensatra.baselib.rx.ExceptionHelper
import com.quanebex.baselib.network.domain.ListObject
import com.quanebex.baselib.network.domain.NormalListObject
import com.quanebex.baselib.network.domain.PageListObject
import com.quanebex.baselib.network.domain.StringList
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 *
 * Json解析工具类
 *
 */

object JsonUtils {
    /**
     * Synchronized on the JsonUtils object, so it waits on the other synchronized methods here but
     * not on unsynchronized ones such as json2NormalString.
     */
    @Synchronized
    fun <T : Parcelable> json2NormalObject(json: String, mClass: Class<T>): NormalObject<T>? {
        val gson = Gson()
        // 得到type，即content中的类型
        val type = type(NormalObject::class.java, mClass)
        var r: NormalObject<T>? = null
        try {
            // Gson reads the text as NormalObject with its type argument set to mClass; malformed
            // text or a type mismatch throws into the catch below.
            r = gson.fromJson<NormalObject<T>>(json, type)
            // Gson returns null for empty input, so !! throws here, and the Exception catch turns
            // that into null as well.
            if (r!!.message.code == "100004") {
                ExceptionHelper.handleException("100004")
                r = null
            }
        } catch (e: Exception) {
            // Every exception, not only syntax errors, ends here as null, so the caller sees the
            // same null as in the "100004" case.
            r = null
        }

        return r
    }

    @Synchronized
    fun json2MapObject(jsonStr: String, clazz: Class<*>): MapValueIntObject? {
        val gson = Gson()
        // 得到type，即content中的类型
        val type = type(MapValueIntObject::class.java, clazz)
        var r: MapValueIntObject? = null
        try {
            // The Type is built with clazz, but the declared result is the non-generic
            // MapValueIntObject.
            r = gson.fromJson<MapValueIntObject>(jsonStr, type)
            if (r!!.message.code.equals("100004")) {
                ExceptionHelper.handleException("100004")
                r = null
            }
        } catch (e: Exception) {
            r = null
        }

        return r
    }

    fun json2NormalString(jsonStr: String, clazz: Class<*>): NormalString? {
        val gson = Gson()
        // 得到type，即content中的类型
        val type = type(NormalString::class.java, clazz)
        var r: NormalString? = null
        try {
            r = gson.fromJson<NormalString>(jsonStr, type)
            if (r!!.message.code.equals("100004")) {
                ExceptionHelper.handleException("100004")
                r = null
            }
        } catch (e: JsonSyntaxException) {
            // Only JsonSyntaxException is caught here; a NullPointerException from !! on a null
            // parse result reaches the caller.
            r = null
        }

        return r

    }

    fun json2SimpleObject(jsonStr: String): SimpleObject? {
        val gson = Gson()
        var r: SimpleObject? = null
        try {
            // SimpleObject has no type argument, so its plain class is enough for Gson.
            r = gson.fromJson<SimpleObject>(jsonStr, SimpleObject::class.java)
            if (r!!.message.code.equals("100004")) {
                ExceptionHelper.handleException("100004")
                r = null
            }
        } catch (e: JsonSyntaxException) {
            r = null
        }

        return r
    }

    fun <T> json2Any(jsonStr: String, clazz: Class<T>): T {
        // Has no code check and no catch, so Gson exceptions reach the caller unchanged.
        return Gson().fromJson(jsonStr, clazz)
    }

    fun <T : Parcelable> json2PageList(result: String, clazz: Class<T>): PageListObject<T>? {
        var bean: PageListObject<T>? = null
        // A quick shape check: "[1,2]" or an HTML error page skips parsing and returns null. The
        // infix and does not short-circuit, so both ends are always tested.
        if (result.startsWith("{") and result.endsWith("}")) {
            val gson = Gson()
            // 得到type，即content中的类型
            val type = type(PageListObject::class.java, clazz)
            try {
                bean = (gson.fromJson<PageListObject<T>>(result, type))
                if (bean!!.message.code.equals("100004")) {
                    ExceptionHelper.handleException("100004")
                    bean = null
                }
            } catch (e: JsonSyntaxException) {
                bean = null
            }

        }
        return bean
    }

    @Synchronized
    fun object2Json(obj: Any): String {
        try {
            // serializeNulls writes null fields as "key":null instead of leaving them out; any
            // failure is printed and returns an empty string.
            return GsonBuilder().serializeNulls().create().toJson(obj)
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    @Synchronized
    fun <T : Parcelable> json2NormalList(result: String, clazz: Class<T>): NormalListObject<T>? {
        var bean: NormalListObject<T>? = null
        if (result.startsWith("{") and result.endsWith("}")) {
            val gson = Gson()
            // 得到type，即content中的类型
            val type = type(NormalListObject::class.java, clazz)
            try {
                bean = gson.fromJson<NormalListObject<T>>(result, type)
                if (bean!!.message.code.equals("100004")) {
                    ExceptionHelper.handleException("100004")
                    bean = null
                }
            } catch (e: JsonSyntaxException) {
                bean = null
            }

        }
        return bean
    }

    @Synchronized
    fun <T : Parcelable> json2List(result: String, clazz: Class<T>): ListObject<T>? {
        var bean: ListObject<T>? = null
        if (result.startsWith("{") and result.endsWith("}")) {
            val gson = Gson()
            // 得到type，即content中的类型
            val type = type(ListObject::class.java, clazz)
            try {
                bean = gson.fromJson<ListObject<T>>(result, type)
                if (bean!!.message.code.equals("100004")) {
                    ExceptionHelper.handleException("100004")
                    bean = null
                }
            } catch (e: JsonSyntaxException) {
                bean = null
            }

            // Same outcome as the other list parsers, but with an early return in each branch.
            return bean
        } else {
            return null
        }
    }

    fun json2StringArray(result: String): StringList? {
        var bean: StringList? = null
        if (result.startsWith("{") and result.endsWith("}")) {
            val gson = Gson()
            // 得到type，即content中的类型
            val type = type(StringList::class.java, String::class.java)
            try {
                bean = gson.fromJson<StringList>(result, type)
                if (bean!!.message.code.equals("100004")) {
                    ExceptionHelper.handleException("100004")
                    bean = null
                }
            } catch (e: JsonSyntaxException) {
                bean = null
            }

        }
        return bean
    }

    /**
     * 复杂json数据转换
     */
    private fun type(raw: Class<*>, vararg args: Type): ParameterizedType {
        // Anonymous ParameterizedType; for example, type(PageListObject::class.java,
        // Foo::class.java) describes PageListObject<Foo>. The owner is null because the raw types
        // are top-level classes.
        return object : ParameterizedType {
            override fun getRawType(): Type = raw

            override fun getActualTypeArguments(): Array<out Type> = args

            override fun getOwnerType(): Type? = null
        }
    }


}
