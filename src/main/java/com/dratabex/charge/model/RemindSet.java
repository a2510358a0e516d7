/*
 * Pairs a user name with two int settings named voice and vibrate. The full constructor stores all
 * three as given, with no range check. The empty constructor leaves both ints at 0 and the name
 * null.
 */
package com.dratabex.charge.model;

public class RemindSet {
    private int voice;
    private int vibrate;
    private String userName;

    public RemindSet( int voice, int vibrate, String userName) {
        this.voice=voice;
        this.vibrate=vibrate;
        this.userName=userName;
    }

    public RemindSet() {
    }

    public int getVoice() {
        return voice;
    }

    public void setVoice(int voice) {
        this.voice = voice;
    }

    public int getVibrate() {
        return vibrate;
    }

    public void setVibrate(int vibrate) {
        this.vibrate = vibrate;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
