/*
 * Holds one check-in record: an integer id, a name, two double values named for latitude and
 * longitude, and a check-in flag, all set by the constructor and read or replaced through plain
 * getters and setters.
 */
package velvinia.lordelorAdmin.lib.Beans;

public class Checkin {
    int id;
    String name;

    double latVal;
    double lngVal;

    boolean isCheckin;

    /**
     * No field gets a default or a check here, so a null name is stored as given.
     */
    public Checkin(int id, String name, double latVal, double lngVal, boolean isCheckin) {
        this.id = id;
        this.name = name;
        this.latVal = latVal;
        this.lngVal = lngVal;
        this.isCheckin = isCheckin;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatVal() {
        return latVal;
    }

    public void setLatVal(double latVal) {
        this.latVal = latVal;
    }

    public double getLngVal() {
        return lngVal;
    }

    public void setLngVal(double lngVal) {
        this.lngVal = lngVal;
    }

    public boolean isCheckin() {
        return isCheckin;
    }

    public void setIsCheckin(boolean checkin) {
        isCheckin = checkin;
    }
}
