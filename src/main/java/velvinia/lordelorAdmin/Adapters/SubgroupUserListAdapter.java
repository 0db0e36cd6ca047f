/*
 * Lists subgroup users, each with a checkbox, and in edit mode writes checkbox clicks back into
 * the SubgroupUser objects in the list. The caller reads the result through getSubgroupUsers. Each
 * holder remembers the id of the user it is bound to. Its click listener finds that user by id,
 * not by adapter position. When isListOrEdit is true the checkboxes are disabled and only show the
 * stored selection.
 */
package velvinia.lordelorAdmin.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.lib.Beans.SubgroupUser;

import java.util.ArrayList;

public class SubgroupUserListAdapter extends RecyclerView.Adapter<SubgroupUserListAdapter.ViewHolder> {

    ArrayList<SubgroupUser> subgroupUsers;
    Context context;
    /**
     * True means read-only display: onBindViewHolder disables every checkbox.
     */
    boolean isListOrEdit;

    public SubgroupUserListAdapter(ArrayList<SubgroupUser> subgroupUsers, boolean isListOrEdit, Context context) {
        this.subgroupUsers = subgroupUsers;
        this.isListOrEdit = isListOrEdit;
        this.context = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView subgroupUserName_textView;
        CheckBox subgroupUserSelected_checkbox;
        /**
         * Rewritten on every bind, so after recycling the listener always targets the user
         * currently shown.
         */
        String secondaryUserId;

        public ViewHolder(View view) {
            super(view);
            // Store the different views to be updated later for each item in the list
            subgroupUserName_textView = (TextView)view.findViewById(R.id.subgroupUserName);
            subgroupUserSelected_checkbox = (CheckBox) view.findViewById(R.id.subgroupUserNameSelected);
            // The checkbox is forced visible regardless of its layout default.
            subgroupUserSelected_checkbox.setVisibility(View.VISIBLE);

            subgroupUserSelected_checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg) {
                    CheckBox subgroupUserSelected_checkbox = (CheckBox)arg;

                    // change secondary user detail/selected checkbox value based on what is clicked by user
                    for (int secondaryUser = 0; subgroupUsers != null && secondaryUser < subgroupUsers.size(); secondaryUser++) {
                        SubgroupUser secondaryUserDetail = subgroupUsers.get(secondaryUser);
                        if (secondaryUserDetail.getUserId().compareTo(secondaryUserId) == 0) {
                            secondaryUserDetail.setIsSelected(subgroupUserSelected_checkbox.isChecked());
                            break;
                        }
                    }
                }
            });
        }
    }

    @Override
    public SubgroupUserListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View subgroupUserDetailView = inflater.inflate(R.layout.admin_subgroup_detail, parent, false);
        SubgroupUserListAdapter.ViewHolder viewHolder = new SubgroupUserListAdapter.ViewHolder(subgroupUserDetailView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final SubgroupUserListAdapter.ViewHolder viewHolder, int position) {
        SubgroupUser subgroupUser = subgroupUsers.get(position);

        // set text values for subgroup user name + id and subgroup user is selected boolean
        viewHolder.subgroupUserName_textView.setText(subgroupUser.getUserName());
        viewHolder.secondaryUserId =  subgroupUser.getUserId();
        // Enabled state is set on every bind because recycled holders keep whatever state the last
        // binding left.
        if (isListOrEdit)
            viewHolder.subgroupUserSelected_checkbox.setEnabled(false);
        else
            viewHolder.subgroupUserSelected_checkbox.setEnabled(true);

        // Both branches are set explicitly for the same recycling reason; setChecked does not fire
        // the click listener, so binding never writes back to the model.
        if (subgroupUser.isSelected())
            viewHolder.subgroupUserSelected_checkbox.setChecked(true);
        else
            viewHolder.subgroupUserSelected_checkbox.setChecked(false);
    }

    @Override
    public int getItemCount() {
        return (subgroupUsers != null) ? subgroupUsers.size() : 0;
    }

    /**
     * Returns the same list given to the constructor, now carrying any selections the user
     * changed.
     */
    public  ArrayList<SubgroupUser> getSubgroupUsers() {
        return subgroupUsers;
    }
}
