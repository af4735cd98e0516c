package com.quanebex.baselib.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.quanebex.baselib.data.domain.PermissionDTO

@Dao
interface PermissionDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg permissions: PermissionDTO)

    @get:Query("SELECT * FROM permission")
    val all: List<PermissionDTO>

    @Query("DELETE FROM permission")
    fun deleteAll()
}
