/*
 * Pairs a plate identifier with a plate string; the only constructor takes both, and either can be
 * replaced later through its setter.
 */
package com.dratabex.set.model;

public class PlatesInfo {
    private String platesid;
    private String plates;

    public String getPlatesid() {
        return platesid;
    }

    public void setPlatesid(String platesid) {
        this.platesid = platesid;
    }

    public String getPlates() {
        return plates;
    }

    public void setPlates(String plates) {
        this.plates = plates;
    }

    /**
     * Both arguments are stored without any check, so null is accepted.
     */
    public PlatesInfo(String platesid, String plates){
        this.platesid = platesid;
        this.plates = plates;
    }
}
