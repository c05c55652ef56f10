package dao;

import androidx.room.Dao;

/**
 * Room access to the stored reporter events.
 */
@Dao
public interface ReporterEventDao {
}
