/*
 * Declares Room operations on the Product table. insert returns the new row id, and both insert
 * and update use REPLACE, so a conflicting row is overwritten instead of the call failing.
 */
package com.evritra.dgscale.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.evritra.dgscale.Model.Product;

import java.util.List;

@Dao
public interface ProductDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public long insert(Product product);

    @Delete
    public void delete(Product product);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    public void update(Product product);

    @Query("SELECT * FROM Product")
    public List<Product> getAll();
}
