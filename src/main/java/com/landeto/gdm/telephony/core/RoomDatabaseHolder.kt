/*
 * Keeps the app's Room database. init must run before any access. Because of
 * fallbackToDestructiveMigration, a schema change with no matching migration drops and recreates
 * the stored data.
 */
package com.landeto.gdm.telephony.core

import android.content.Context
import androidx.room.Room
import com.landeto.gdm.telephony.core.room.SmartLineRoomDataBase

object RoomDatabaseHolder {
    /**
     * Reading database before init throws UninitializedPropertyAccessException.
     */
    lateinit var database: SmartLineRoomDataBase

    fun init(context: Context) {
        database = Room.databaseBuilder(
            context, SmartLineRoomDataBase::class.java, "room-database"
        ).fallbackToDestructiveMigration().build()
    }
}
