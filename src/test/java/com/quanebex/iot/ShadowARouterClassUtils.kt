/*
 * Stands in for ARouter's route-class scan in Robolectric tests. getFileNameByPackageName turns
 * the package into a resource path and returns the fully qualified names of the .class files that
 * sit directly in that package.
 */
package com.quanebex.iot

import android.content.Context
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.util.jar.JarFile

/**
 * Robolectric has no dex files for ARouter's scan of its generated route classes
 * (com.alibaba.android.arouter.routes.*): list them from the class path instead.
 */
@Implements(className = "com.alibaba.android.arouter.utils.ClassUtils", isInAndroidSdk = false)
object ShadowARouterClassUtils {
    @JvmStatic
    @Implementation
    fun getFileNameByPackageName(context: Context, packageName: String): Set<String> {
        val dir = packageName.replace('.', '/')
        val names = HashSet<String>()
        // getResources yields every directory or jar that holds the path, so names from build
        // output and jars are merged into one set, with duplicates collapsed. URLs with other
        // protocols add nothing.
        for (url in ShadowARouterClassUtils::class.java.classLoader!!.getResources(dir)) {
            when (url.protocol) {
                "file" -> File(url.toURI()).listFiles()?.filter { it.name.endsWith(".class") }
                    ?.forEach { names += "$packageName.${it.name.removeSuffix(".class")}" }
                "jar" -> JarFile(url.path.substringAfter("file:").substringBefore("!")).use { jar ->
                    jar.entries().asSequence().map { it.name }
                        .filter { it.startsWith("$dir/") && it.endsWith(".class") && it.indexOf('/', dir.length + 1) < 0 }
                        .forEach { names += it.removeSuffix(".class").replace('/', '.') }
                }
            }
        }
        return names
    }
}
