/*
 * A pair of strings whose key is fixed by the constructor and whose value setValue can replace.
 */
package com.evritra.dgscale.Model;

public class KeyValueItem {
    String key;
    String value;

    public KeyValueItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
