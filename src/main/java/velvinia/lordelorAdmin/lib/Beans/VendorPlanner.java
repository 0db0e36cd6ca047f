/*
 * Holds one vendor or planner entry tied to an itinerary session and a category; all values are
 * given to the constructor and only read afterwards.
 */
package velvinia.lordelorAdmin.lib.Beans;

public class VendorPlanner
{
    String vendorPlannerId;
    String vendorName;
    String vendorPhone;
    String itinerarySessionId;
    String categoryId;
    String categoryName;

    public VendorPlanner(String vendorPlannerId, String vendorName, String vendorPhone, String itinerarySessionId, String categoryId, String categoryName)
    {
        this.vendorPlannerId = vendorPlannerId;
        this.vendorName = vendorName;
        this.vendorPhone = vendorPhone;
        this.itinerarySessionId = itinerarySessionId;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }


    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getVendorPlannerId() {
        return vendorPlannerId;
    }

    public String getVendorName() {
        return vendorName;
    }

    public String getVendorPhone() {
        return vendorPhone;
    }

    public String getItinerarySessionId() {
        return itinerarySessionId;
    }

    /**
     * String conversion yields only the category name, or null when none was given, so anything
     * that displays this object through toString shows the category.
     */
    @Override
    public String toString()
    {
        return this.categoryName;
    }
}
