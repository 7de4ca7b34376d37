/*
 * Room entity with one row per dose given in a session; getSumDose adds up the dose values of a
 * list and gives 0 for an empty one.
 */
package com.evritra.dgscale.Model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * One dose applied to one animal of a session.
 */
@Entity
public class Dose implements Serializable {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long sessionId;
    public String tagNumber;
    public double weight;
    public double dose;
    /**
     * Defaults to the moment the object is built.
     */
    public Date date = new Date();

    public static double getSumDose(List<Dose> doses) {
        double sum = 0;
        for (Dose dose : doses) {
            sum += dose.dose;
        }
        return sum;
    }
}
