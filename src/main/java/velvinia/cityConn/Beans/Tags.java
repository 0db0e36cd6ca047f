package velvinia.cityConn.Beans;

/**
 * Helper class for processing Tags specific activity.
 *
 */
public class Tags {
    
    public static final String name_autodemo    = "autodemo";
    public static final String name_bikeride    = "bikeride";
    public static final String name_concert     = "concert";
    public static final String name_conference  = "conference";
    public static final String name_corporate   = "corporate";
    public static final String name_diwali      = "diwali";
    public static final String name_fashionshow = "fashionshow";
    public static final String name_foodevent   = "foodevent";
    public static final String name_foodwalk    = "foodwalk";
    public static final String name_gifting     = "gifting";
    public static final String name_holi        = "holi";
    public static final String name_hotel       = "hotel";
    public static final String name_newyear     = "newyear";
    public static final String name_outdoor     = "outdoor";
    public static final String name_restaurant  = "restaurant";
    public static final String name_wedding     = "wedding";
    
    public static final String name_demo        = "demo";
    
    /**
     * checks if any of the filter tags are found in the event. Comparison ignores case.
     * @param filterTags - array of tags on whose basis filtering needs to be done
     * @param foundEvent - event being evaluated.
     * @return true if a tag is present
     */
    public static boolean isTagPresent (String[] filterTags, Event foundEvent){
        // Returns false when the event, its tag array or filterTags is null, or when either array
        // is empty.
        boolean isTagPresent = false;
        
        String[] eventTags = null;
        if(null != foundEvent)    eventTags = foundEvent.getTags_arr();
        
        // Both loops stop at the first match, so the result is true as soon as any event tag
        // equals any filter tag.
        for(int i=0; !isTagPresent && null != eventTags && i < eventTags.length; i++)
            for(int j=0; !isTagPresent && null != filterTags && j< filterTags.length; j++) {
                // Example: filter tag "Holi" matches event tag "holi".
                if (filterTags[j].compareToIgnoreCase(eventTags[i]) == 0)    //equalsIgnoreCase
                    isTagPresent = true;
            }
        return isTagPresent;
    }
}
