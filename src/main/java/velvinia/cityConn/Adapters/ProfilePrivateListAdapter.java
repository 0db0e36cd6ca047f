/*
 * Lists users involved in private-profile requests and gives each row a grant control and a cancel
 * control whose behaviour depends on actionId, which is fixed for the whole adapter. With actionId
 * 1, grant asks for confirmation and queues a grant job on ProfileService, and cancel queues a
 * request-cancel job. With actionId 2, grant offers to save the user's name, email and phone as a
 * device contact and clears the row's new flag through ProfileDAO, and cancel queues a
 * response-cancel job. Any other actionId leaves both controls without listeners. The last dialog
 * created is kept in alertUtils so the owner can close it through dismissAlertDialogs.
 */
package velvinia.cityConn.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velvinia.cityConn.Beans.PrivateProfile;
import velvinia.cityConn.DAO.ProfileDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.ProfileService;
import velvinia.cityConn.Utils.AlertUtils;
import velvinia.cityConn.Utils.CustomResources;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.Constants;

import java.util.ArrayList;

public class ProfilePrivateListAdapter extends RecyclerView.Adapter<ProfilePrivateListAdapter.ViewHolder> {
    ArrayList<PrivateProfile> privateProfiles;
    /**
     * Selects the row behaviour in onBindViewHolder: 1 or 2, while any other value binds only the
     * name, picture and look.
     */
    int actionId;
    boolean isCustomLook;
    CustomResources resources;
    Context context;
    /**
     * Holds only the most recently opened dialog; each grant click replaces it, so
     * dismissAlertDialogs can reach that one alone.
     */
    AlertUtils alertUtils=null;
    public ProfilePrivateListAdapter(ArrayList<PrivateProfile> privateProfiles, int actionId, boolean isCustomLook, CustomResources resources, Context context){
        this.privateProfiles = privateProfiles;
        this.actionId = actionId;
        this.isCustomLook = isCustomLook;
        this.resources = resources;
        this.context = context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_private,parent,false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PrivateProfile privateProfile = privateProfiles.get(position);
        holder.userName_textView.setText(privateProfile.getUserName());
        // Clears the image first because holders are recycled: a profile with no local image path
        // would otherwise keep the previous row's picture.
        holder.userProfileImage_imageView.setImageURI(null);
        if(privateProfile.getProfileImagePath_local()!=null) {
            holder.userProfileImage_imageView.setImageURI(Uri.parse(privateProfile.getProfileImagePath_local()));
        }

        switch(actionId) {
            case 1:
                // New requests are drawn fully opaque and already seen ones at 0.6 alpha, so the
                // two kinds look different in the list.
                if(privateProfile.isNewRequest())
                    holder.userHolder_linearLayout.setAlpha(1);
                else
                    holder.userHolder_linearLayout.setAlpha((float) 0.6);
                holder.grantPrivateProfile_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new AlertUtils is made for each click and stored in the field; the
                        // inner Yes and No listeners read the field when pressed and dismiss
                        // whatever dialog it holds then.
                        alertUtils = new AlertUtils(resources, false, context);
                        alertUtils.getAlertDialog("Grant Private Profile Access?", "Your email ID and phone number will be sent to this user","Yes","No",true,new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertUtils.dismissAlertDialog();
                                // Only the requesting user's id goes with the grant action; the
                                // job runs through ProfileService.enqueueWork with
                                // Constants.SERVICE_PROFILE as the job id.
                                Intent intent = new Intent(context, ProfileService.class);
                                intent.putExtra("actionId", ProfileService.ACTION_PRIVATEPROFILE_REQUESTGRANT); //Grant Private Profile
                                intent.putExtra("requestingSecondaryUserId", privateProfile.getSecondaryUserId());

                                ProfileService.enqueueWork(context,ProfileService.class, Constants.SERVICE_PROFILE,intent);
                            }
                        },new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertUtils.dismissAlertDialog();
                            }
                        }).show();
                    }
                });
                holder.cancelPrivateProfile_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling runs without confirmation and sends both ids: the row's user
                        // as requester and the local user, read from shared preferences, as
                        // granter.
                        Intent intent = new Intent(context, ProfileService.class);
                        intent.putExtra("actionId", ProfileService.ACTION_PRIVATEPROFILE_REQUESTCANCEL); //Cancel Private Profile
                        intent.putExtra("requestingSecondaryUserId", privateProfile.getSecondaryUserId());
                        intent.putExtra("grantingSecondaryUserId", HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM","LordeLor_SecondaryUserId",context));
                        ProfileService.enqueueWork(context,ProfileService.class, Constants.SERVICE_PROFILE,intent);
                    }
                });

                break;
            case 2:
                if(privateProfile.isNewRequest())
                    holder.userHolder_linearLayout.setAlpha(1);
                else
                    holder.userHolder_linearLayout.setAlpha((float) 0.6);
                holder.grantPrivateProfile_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertUtils = new AlertUtils(resources, false, context);
                        alertUtils.getAlertDialog("Save Contact Details", "Save contact details of this user?","Yes","No", true,new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ACTION_INSERT with the raw-contact content type opens the system
                                // contact editor prefilled with this user's name, email and phone;
                                // the user confirms the save there.
                                Intent intent = new Intent(Intent.ACTION_INSERT);
                                intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

                                intent.putExtra(ContactsContract.Intents.Insert.NAME, privateProfile.getUserName());
                                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, privateProfile.getEmailId());
                                intent.putExtra(ContactsContract.Intents.Insert.PHONE, privateProfile.getPhoneNumber());
                                context.startActivity(intent);
                                alertUtils.dismissAlertDialog();

                                // Marks the profile as no longer new in the local database only;
                                // the in-memory PrivateProfile is not changed and nothing is
                                // notified, so this row keeps its alpha until it is bound with
                                // fresh data.
                                ProfileDAO profileDAO = new ProfileDAO(context);
                                profileDAO.updateNewStatus(privateProfile.getSecondaryUserId(), false);
                            }
                        },new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertUtils.dismissAlertDialog();
                            }
                        }).show();
                    }
                });
                holder.cancelPrivateProfile_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Carries the same extras as the cancel in case 1; only the action
                        // differs.
                        Intent intent = new Intent(context, ProfileService.class);
                        intent.putExtra("actionId", ProfileService.ACTION_PRIVATEPROFILE_RESPONSECANCEL); //Cancel Private Profile
                        intent.putExtra("requestingSecondaryUserId", privateProfile.getSecondaryUserId());
                        intent.putExtra("grantingSecondaryUserId", HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM","LordeLor_SecondaryUserId",context));
                        ProfileService.enqueueWork(context,ProfileService.class, Constants.SERVICE_PROFILE,intent);
                    }
                });

                break;
        }

        // Runs after the switch so the custom look is applied on top of every row's state;
        // updateLook has an empty body.
        if(isCustomLook)
            holder.updateLook(resources);
    }

    @Override
    public int getItemCount() {
        return (privateProfiles!=null) ? privateProfiles.size() : 0;
    }

    public void dismissAlertDialogs(){
        if(alertUtils!=null)
            alertUtils.dismissAlertDialog();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView userName_textView;
        ImageView userProfileImage_imageView;
        ImageView grantPrivateProfile_button;
        ImageView cancelPrivateProfile_button;
        LinearLayout userHolder_linearLayout;
        public ViewHolder(View itemView) {
            super(itemView);
            userName_textView = (TextView) itemView.findViewById(R.id.userName);
            userProfileImage_imageView = (ImageView) itemView.findViewById(R.id.userProfileImage);
            userHolder_linearLayout = (LinearLayout) itemView.findViewById(R.id.userHolder);
            grantPrivateProfile_button = (ImageView) itemView.findViewById(R.id.grantPrivateProfile);
            cancelPrivateProfile_button = (ImageView) itemView.findViewById(R.id.cancelPrivateProfile);
        }

        public void updateLook(CustomResources resources) {
        }
    }


}
