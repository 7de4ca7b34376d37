package com.evritra.dgscale.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.evritra.dgscale.Model.Session;

import java.util.List;

/**
 * The interface Session dao.
 */
@Dao
public interface SessionDao {
    /**
     * Insert long.
     *
     * @param session the session
     * @return the long
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(Session session);


    /**
     * Delete.
     *
     * @param session the session
     */
    @Delete
    void delete(Session session);

    /**
     * Update.
     *
     * @param session the session
     */
    @Update
    void update(Session session);


    /**
     * Gets all.
     *
     * @return the all
     */
    @Query( "SELECT * FROM Session")
    List<Session> getAll();

    /**
     * Find pending sessions list.
     *
     * @return the list
     */
    @Query("SELECT * FROM Session WHERE isFinish=0")
    List<Session> findPendingSessions();

    /**
     * Find finished sessions list.
     *
     * @return the list
     */
    @Query("SELECT * FROM Session WHERE isFinish=1")
    List<Session> findFinishedSessions();
}
