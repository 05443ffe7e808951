/*
 * Describes one immutable row of the sync list. All three values are set in the constructor and
 * never change afterwards.
 */
package com.jalrera.starcke.model;

/** One row of the sync screen: its label, whether nothing is left to sync, and the sync flag. */
public class SyncModel {

    private String _name;
    private boolean status;
    /**
     * This class only passes flag through; it never reads or interprets it.
     */
    private String flag;

    public SyncModel(String _name, boolean status, String flag) {
        this._name = _name;
        this.status = status;
        this.flag = flag;
    }

    public String get_name() {
        return _name;
    }

    public boolean isStatus() {
        return status;
    }

    public String getFlag() {
        return flag;
    }
}
