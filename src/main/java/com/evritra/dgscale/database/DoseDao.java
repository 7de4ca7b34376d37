/*
 * Declares Room operations on the Dose table: single-row insert, delete and update by entity,
 * reading all doses, reading one session's doses, and deleting one session's doses.
 */
package com.evritra.dgscale.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.evritra.dgscale.Model.Dose;

import java.util.List;

@Dao
public interface DoseDao {

    /**
     * REPLACE overwrites any row that has the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insert(Dose dose);

    @Delete
    public void delete(Dose dose);

    @Update
    public void update(Dose dose);

    @Query("SELECT * FROM Dose")
    public List<Dose> getAll();

    @Query("SELECT * FROM Dose WHERE sessionId=:sessionId")
    public List<Dose> findAllDoseBySessionId(long sessionId);

    @Query("DELETE FROM Dose WHERE sessionId=:sessionId")
    public void deleteAllDoseBySessionId(long sessionId);
}
