package com.landeto.gdm.telephony.core

import android.content.Context
import androidx.room.Room
import com.landeto.gdm.telephony.core.room.SmartLineRoomDataBase

object RoomDatabaseHolder {
    /**
     * Reading db before init throws UninitializedPropertyAccessException.
     */
    lateinit var db: SmartLineRoomDataBase

    fun init(context: Context) {
        // Schema changes without a migration wipe the stored data instead of failing to open.
        db = Room.databaseBuilder(
            context, SmartLineRoomDataBase::class.java, "room-database"
        ).fallbackToDestructiveMigration().build()
    }
}
