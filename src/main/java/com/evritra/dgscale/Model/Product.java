/*
 * Room entity holding a saved product's dosing setup; Room reads and writes each private column
 * through these getters and setters.
 */
package com.evritra.dgscale.Model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

@Entity
public class Product {
    /**
     * Room assigns the id on insert while it is still 0.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    /**
     * Date columns rely on the RoomConverters registered on AppDatabase.
     */
    private Date createdDate;
    private String name;
    private String machineType;
    private String batchNumber;
    /**
     * Kept as text, unlike the numeric dose amounts beside it.
     */
    private String drenchPerLitre;
    private boolean isFixedDose;
    private double fixedDoseAmount;
    /**
     * Together with calculatedDoseWeight this is a rate, an amount for every calculatedDoseWeight
     * of weight, the same form Session.calculateDose uses. Session spells its weight field
     * calculatedDoseWeightt, and Room names columns after fields, so the column names differ
     * between the two tables.
     */
    private double calculatedDoseAmount;
    private double calculatedDoseWeight;

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMachineType() {
        return machineType;
    }

    public void setMachineType(String machineType) {
        this.machineType = machineType;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    public void setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
    }

    public String getDrenchPerLitre() {
        return drenchPerLitre;
    }

    public void setDrenchPerLitre(String drenchPerLitre) {
        this.drenchPerLitre = drenchPerLitre;
    }

    public boolean isFixedDose() {
        return isFixedDose;
    }

    public void setFixedDose(boolean fixedDose) {
        isFixedDose = fixedDose;
    }

    public double getFixedDoseAmount() {
        return fixedDoseAmount;
    }

    public void setFixedDoseAmount(double fixedDoseAmount) {
        this.fixedDoseAmount = fixedDoseAmount;
    }

    public double getCalculatedDoseAmount() {
        return calculatedDoseAmount;
    }

    public void setCalculatedDoseAmount(double calculatedDoseAmount) {
        this.calculatedDoseAmount = calculatedDoseAmount;
    }

    public double getCalculatedDoseWeight() {
        return calculatedDoseWeight;
    }

    public void setCalculatedDoseWeight(double calculatedDoseWeight) {
        this.calculatedDoseWeight = calculatedDoseWeight;
    }
}
