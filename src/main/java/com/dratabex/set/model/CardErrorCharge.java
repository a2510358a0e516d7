/*
 * Holds one card charge record: the parking record, the amount paid, the operator, the payment
 * time, the remaining balance, the card number and type, and the space. Every value is kept as a
 * String. The fields are public, so callers can either set them directly or go through the getters
 * and setters, and both change the same state.
 */
package com.dratabex.set.model;

public class CardErrorCharge {

    /**
     * Because these fields are public, a direct assignment skips the setter, so no setter here can
     * be relied on to see every change.
     */
    public String parkingrecordid;
    /**
     * The amount and the balance are stored as text, so any sum or comparison needs the caller to
     * parse them first.
     */
    public String paidAmt;
    public String opname;
    public String paidTime;
    public String balance;
    public String cardNo;
    public String cardType;
    public String space;

    /**
     * All eight arguments are Strings and are taken by position, so passing two of them in the
     * wrong order still compiles and silently stores values in the wrong fields.
     */
    public CardErrorCharge(String parkingrecordid, String paidAmt, String opname, String paidTime, String balance, String cardNo, String cardType, String space) {
        this.parkingrecordid = parkingrecordid;
        this.paidAmt = paidAmt;
        this.opname = opname;
        this.paidTime = paidTime;
        this.balance = balance;
        this.cardNo = cardNo;
        this.cardType = cardType;
        this.space = space;
    }

    public String getParkingrecordid() {
        return parkingrecordid;
    }

    public void setParkingrecordid(String parkingrecordid) {
        this.parkingrecordid = parkingrecordid;
    }

    public String getPaidAmt() {
        return paidAmt;
    }

    public void setPaidAmt(String paidAmt) {
        this.paidAmt = paidAmt;
    }

    public String getOpname() {
        return opname;
    }

    public void setOpname(String opname) {
        this.opname = opname;
    }

    public String getPaidTime() {
        return paidTime;
    }

    public void setPaidTime(String paidTime) {
        this.paidTime = paidTime;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getSpace() {
        return space;
    }

    public void setSpace(String space) {
        this.space = space;
    }
}
