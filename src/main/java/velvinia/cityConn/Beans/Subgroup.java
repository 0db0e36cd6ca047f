package velvinia.cityConn.Beans;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * This class represents a subgroup of an event, which contains members identified by their secondaryUserIds.
 *
 */
public class Subgroup extends User {
	
	String subgroupId;
	String subgroupName;
	/**
	 * Hides User.eventId; the overridden getter and setter below use this field.
	 */
	String eventId;
	
	ArrayList<String> subgroupSecondaryUserIds;
	
	
	public Subgroup(Context context){
		// The inherited userId is empty and accessToken is null; subgroupId, subgroupName and
		// eventId stay null.
		super("", "", "", null, 0, 0, 0, "", context);
		this.subgroupSecondaryUserIds = new ArrayList<String>();
	}
	
	public Subgroup(String subgroupId, String subgroupName, String eventId, Context context){
		super("", "", "", null, 0, 0, 0, eventId, context);
		this.subgroupId                = subgroupId;
		this.subgroupName              = subgroupName;
		this.eventId                   = eventId;
		// Assigned directly, so unlike setUserName() a name ending in " (x)" is kept whole.
		// statusMessage stays the empty string set by super.
		this.userName                  = subgroupName;
		this.subgroupSecondaryUserIds  = new ArrayList<String>();
	}


	public String getSubgroupId() {
		return subgroupId;
	}
	public void setSubgroupId(String subgroupId) {
		this.subgroupId = subgroupId;
	}

	public String getSubgroupName() {
		return subgroupName;
	}
	public void setSubgroupName(String subgroupName) {
		this.subgroupName = subgroupName;
	}

	@Override
	public String getEventId() {
		return eventId;
	}
	@Override
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}
	
	
	public ArrayList<String> getSubgroupSecondaryUserIds() {
		return subgroupSecondaryUserIds;
	}
	public void setSubgroupSecondaryUserIds(ArrayList<String> subgroupSecondaryUserIds) {
		this.subgroupSecondaryUserIds = subgroupSecondaryUserIds;
	}

	@Override
	public String toString() {
		return subgroupName;
	}
	
	
	/**
	 * checks if the current list of subgroups differs from the one displayed in the drop-down.
	 * @param subgroups
	 * @param subgroupSpinnerAdapter
	 * @return true if the list changed
	 */
	public static boolean isSubgroupsChanged(ArrayList<Subgroup> subgroups, ArrayAdapter subgroupSpinnerAdapter) {
		boolean listChanged = false;

		// A null argument or a size mismatch marks a change before the loop, and the loop
		// condition then skips all element access. Example: 3 subgroups match an adapter holding 4
		// items.
		if ((null == subgroups ) || (null == subgroupSpinnerAdapter) || 
				(subgroups.size() != (subgroupSpinnerAdapter.getCount() - 1)))  // -1 because the spinner has an extra first item.
		{
			listChanged = true;
		}

		// Names are compared in order and case-sensitively, so a reordering also counts as a
		// change.
		for (int i=0; !listChanged && i < subgroups.size(); i++) {
			if (subgroups.get(i).getSubgroupName().compareTo(subgroupSpinnerAdapter.getItem(i + 1).toString()) != 0) {   // +1 to skip the spinner's first item.
				listChanged = true;
			}
		}
		return listChanged;
	}
	
}
