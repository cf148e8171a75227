package com.ixrotor.messenger.model;

/**
 * One messenger app of the catalogue. Gson fills it from the Firebase catalogue and from the lists
 * that ApplicationData stores; counter and lastUsed are kept for the installed apps.
 */
public class Applications {

    private String name;
    private String packageName;
    private String iconResourceId;
    private String url;
    private String color;
    private int counter;
    private String lastUsed;

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconResourceId() {
        return iconResourceId;
    }

    public String getUrl() {
        return url;
    }

    public String getColor() {
        return color;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public String getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(String lastUsed) {
        this.lastUsed = lastUsed;
    }
}
