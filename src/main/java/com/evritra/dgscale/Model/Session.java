/*
 * Room entity for a dosing session that also turns its numbers into display text. It holds a copy
 * of a product's dosing setup and works out an animal's dose from its weight with the calculated
 * rate. It also formats the total dose and the largest, smallest and mean weight of a list of Dose
 * rows. Every number is shown with one decimal, using English number formatting.
 */
package com.evritra.dgscale.Model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.evritra.dgscale.Constants;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A dosing session. Doses are shown in ml; weights in kg or lb by the unit type the session was
 * started with.
 */
@Entity
public class Session {
    @PrimaryKey(autoGenerate = true)
    public long id;
    private Date createdDate;
    private String name;
    private String machineType;
    private String productName;
    private String batchNumber;
    private String drenchPerLitre;
    private boolean isFixedDose;
    private double fixedDoseAmount;
    private double calculatedDoseAmount;
    /**
     * Room takes the column name from this spelling, so renaming the field renames the column.
     */
    private double calculatedDoseWeightt;
    private Date lastDoseTime;
    /**
     * Only Constants.UNIT_TYPE_METRIC shows kg; any other value is shown as lb.
     */
    private int unitType;
    /**
     * 0 while the session is open, 1 once setFinish has run.
     */
    public int isFinish;

    public void setFinish() {
        isFinish = 1;
    }

    /**
     * The dose rate is calculatedDoseAmount for every calculatedDoseWeightt of weight.
     */
    public double calculateDose(double weight) {
        // Example: 10 ml for every 20 kg gives an animal of 45 kg 45 * 10 / 20 = 22.5 ml. This is
        // double arithmetic, so a zero calculatedDoseWeightt gives Infinity, or NaN with a zero
        // weight, instead of throwing.
        return weight * calculatedDoseAmount / calculatedDoseWeightt;
    }

    public String formatDose(double dose) {
        // Locale.ENGLISH keeps a dot as the decimal mark on every device; %.1f rounds, so 22.46
        // becomes "22.5 ml".
        return String.format(Locale.ENGLISH, "%.1f ml", dose);
    }

    public String formatWeight(double weight) {
        return String.format(Locale.ENGLISH, unitType == Constants.UNIT_TYPE_METRIC ? "%.1f kg" : "%.1f lb", weight);
    }

    public String getSumDoseText(List<Dose> doses) {
        return formatDose(Dose.getSumDose(doses));
    }

    public String getMaxWeightText(List<Dose> doses) {
        // Starting at 0 makes an empty list show 0.0.
        double max = 0;
        for (Dose dose : doses) {
            max = Math.max(max, dose.weight);
        }
        return formatWeight(max);
    }

    public String getMinWeightText(List<Dose> doses) {
        // An empty list starts at 0, so it shows 0.0 instead of a formatted Double.MAX_VALUE.
        double min = doses.isEmpty() ? 0 : Double.MAX_VALUE;
        for (Dose dose : doses) {
            min = Math.min(min, dose.weight);
        }
        return formatWeight(min);
    }

    public String getAverageWeightText(List<Dose> doses) {
        double sum = 0;
        for (Dose dose : doses) {
            sum += dose.weight;
        }
        // The empty check avoids 0 / 0, which would format as NaN; weights of 40 and 45 give 42.5.
        return formatWeight(doses.isEmpty() ? 0 : sum / doses.size());
    }

    public String getFixedDoseAmountText() {
        return formatDose(fixedDoseAmount);
    }

    public String getCalculatedDoseText() {
        return formatDose(calculatedDoseAmount);
    }

    public String getCalculatedWeightText() {
        return formatWeight(calculatedDoseWeightt);
    }

    public String getDrenchPerLitreText() {
        // Returned exactly as stored, with no unit or rounding added.
        return drenchPerLitre;
    }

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

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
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

    public double getCalculatedDoseWeightt() {
        return calculatedDoseWeightt;
    }

    public void setCalculatedDoseWeightt(double calculatedDoseWeightt) {
        this.calculatedDoseWeightt = calculatedDoseWeightt;
    }

    public Date getLastDoseTime() {
        return lastDoseTime;
    }

    public void setLastDoseTime(Date lastDoseTime) {
        this.lastDoseTime = lastDoseTime;
    }

    public int getUnitType() {
        return unitType;
    }

    public void setUnitType(int unitType) {
        this.unitType = unitType;
    }
}
