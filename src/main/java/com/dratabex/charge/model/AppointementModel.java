/*
 * Plain mutable holder of six String fields, each with one getter and one setter. The class
 * declares no constructor, so only the implicit no-argument one exists and every field starts null
 * until it is set. No value is checked or converted on the way in or out.
 */
package com.dratabex.charge.model;

public class AppointementModel {

    /**
     * Every field is a String, reserveTime included, so any formatting or parsing is left to
     * callers.
     */
    private String carno;
    private String errno;
    private String reserveTime;
    private String parkname;
    private String parkingno;
    private String parkingid;

    public String getCarno() {
        return carno;
    }

    public void setCarno(String carno) {
        this.carno = carno;
    }

    public String getErrno() {
        return errno;
    }

    public void setErrno(String errno) {
        this.errno = errno;
    }

    public String getReserveTime() {
        return reserveTime;
    }

    public void setReserveTime(String reserveTime) {
        this.reserveTime = reserveTime;
    }

    public String getParkname() {
        return parkname;
    }

    public void setParkname(String parkname) {
        this.parkname = parkname;
    }

    public String getParkingno() {
        return parkingno;
    }

    public void setParkingno(String parkingno) {
        this.parkingno = parkingno;
    }

    public String getParkingid() {
        return parkingid;
    }

    public void setParkingid(String parkingid) {
        this.parkingid = parkingid;
    }
}
