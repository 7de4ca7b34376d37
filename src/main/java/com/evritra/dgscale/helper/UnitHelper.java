package com.evritra.dgscale.helper;

public class UnitHelper {

    /**
     * True when the text of a dose or weight field reads as a number, so the forms refuse an empty
     * field and one holding only "." or "-" before they parse it.
     */
    public static boolean isNumber(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
