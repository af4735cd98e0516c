package com.quanebex.baselib.dao

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.quanebex.baselib.data.domain.PermissionDTO

/**
 * Local database; queries are allowed on the main thread (the screens read permissions there).
 */
@Database(entities = [PermissionDTO::class], version = 1, exportSchema = false)
abstract class AppDataBase : RoomDatabase() {

    abstract fun permissionDao(): PermissionDao

    companion object {
        @Volatile
        private var instance: AppDataBase? = null

        @JvmStatic
        fun getInstance(context: Context): AppDataBase {
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, AppDataBase::class.java, "app.db")
                    .allowMainThreadQueries()
                    .build()
                    .also { instance = it }
            }
        }
    }
}
