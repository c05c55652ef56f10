package com.landeto.gdm.telephony.core.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.landeto.gdm.telephony.core.room.entity.ReporterEventEntity;

import accountdb.AccountDao;
import accountdb.AccountEntity;
import dao.ReporterEventDao;

/**
 * The app's Room database: reporter events waiting to be sent, and the signed-in accounts.
 */
@Database(entities = {ReporterEventEntity.class, AccountEntity.class}, version = 2, exportSchema = false)
public abstract class SmartLineRoomDataBase extends RoomDatabase {

    public abstract ReporterEventDao reporterEventDao();

    public abstract AccountDao accountDao();
}
