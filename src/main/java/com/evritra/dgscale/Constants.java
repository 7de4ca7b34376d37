/*
 * Holds the fixed option lists behind the settings choices and reads the connection settings from
 * the default shared preferences. Each getter starts from a built-in default and keeps it when the
 * stored value is missing or cannot be parsed.
 */
package com.evritra.dgscale;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

import java.util.Arrays;
import java.util.List;

public class Constants {

    public static final int UNIT_TYPE_METRIC = 0;
    public static final int UNIT_TYPE_IMPERIAL = 1;

    /**
     * The list positions match UNIT_TYPE_METRIC (0) and UNIT_TYPE_IMPERIAL (1), so a stored unit
     * type can index straight into this list for its label.
     */
    public static List<String> units = Arrays.asList("Metric", "Imperial");

    public static final int BRAND_INDEX_NONE = 0;
    public static final int BRAND_INDEX_TE_PARI = 1;
    public static final int BRAND_INDEX_TRUTEST = 2;
    public static final int BRAND_INDEX_GALLAGHER = 3;
    public static final int BRAND_INDEX_PHARMWEIGHT = 4;
    public static final int BRAND_INDEX_AVERY = 5;

    /**
     * Each position lines up with a BRAND_INDEX_ constant, so BRAND_INDEX_GALLAGHER (3) selects
     * the label at index 3.
     */
    public static List<String> brands = Arrays.asList("None", "Evritra", "Tru-Test", "Gallagher" , "Pharmweigh", "Avery Weigh");

    public static List<String> soundOptions = Arrays.asList("Yes", "No");
    public static List<String> dateFormats = Arrays.asList("DD/MM/YYYY", "MM/DD/YYYY");

    public static String[] doseTypes = {"Fixed Dose", "Calculated Dose"};

    /**
     * Host and port are read in separate try blocks. A stored host is therefore kept even when the
     * port fails, for example portNumber "abc" makes parseInt throw and the port stays 2000.
     */
    public static Pair<String, Integer> getConnectionDetails(Context context) {
        String ipNumber = "10.10.10.1";
        int portNumber = 2000;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            ipNumber = preferences.getString("ipAddress", ipNumber);
        } catch (Exception e) {}
        try {
            String port = preferences.getString("portNumber", "2000");
            portNumber = Integer.parseInt(port);
        } catch (Exception e) {}

        return new Pair<String, Integer>(ipNumber, portNumber);
    }

    /**
     * A non-numeric stored timeout such as "5s" makes parseInt throw, and the method then returns
     * the default of 5000.
     */
    public static int getConnectionTimeout(Context context) {
        int connectTimeout = 5000;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            String timeout = preferences.getString("timeout", "5000");
            connectTimeout = Integer.parseInt(timeout);
        } catch (Exception e) {}
        return connectTimeout;
    }
}
