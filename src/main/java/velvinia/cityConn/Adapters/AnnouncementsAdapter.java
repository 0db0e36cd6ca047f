/*
 * Shows announcements in a RecyclerView: each row gets the announcement text, a timestamp shifted
 * by the device's time zone offset and turned into a word by TimeUtils, and a fade for items that
 * are no longer new. The offset is computed once in the constructor, so every bind uses that one
 * value. Colours come from the CustomResources passed in, with the default icon colour always
 * applied first and the custom text colours added on top when isCustomLook is set.
 */
package velvinia.cityConn.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sdsmdg.harjot.vectormaster.VectorMasterView;
import com.sdsmdg.harjot.vectormaster.models.PathModel;

import velvinia.cityConn.Beans.Announcement;
import velvinia.cityConn.R;
import velvinia.cityConn.Utils.CustomResources;
import velvinia.cityConn.Utils.TimeUtils;

import java.util.ArrayList;
import java.util.TimeZone;

public class AnnouncementsAdapter extends RecyclerView.Adapter<AnnouncementsAdapter.ViewHolder> {

    /**
     * Backing list, read by position; a null list makes getItemCount return 0, so no rows are
     * bound.
     */
    ArrayList<Announcement> announcements;
    boolean isCustomLook;
    int timezoneOffset;
    CustomResources resources;
    Context context;

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView announcement_textView;
        TextView timestamp_textView;
        LinearLayout announcement_linearLayout;
        VectorMasterView announcementIcon_vector;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            announcement_textView = (TextView) itemView.findViewById(R.id.announcementText);
            timestamp_textView = (TextView) itemView.findViewById(R.id.announcementTimestamp);
            announcement_linearLayout = (LinearLayout) itemView.findViewById(R.id.announcementLinearLayout);
            announcementIcon_vector = (VectorMasterView) itemView.findViewById(R.id.icon_announcement);
        }

        /**
         * Applied only when isCustomLook is true, and always after updateLookDefault, so these
         * text colours are layered over the default icon colour.
         */
        public void updateLook(CustomResources resources) {
            announcement_textView.setTextColor(resources.getColor(R.color.textColorSecondary));
            timestamp_textView.setTextColor(resources.getColor(R.color.textColorHint));
        }

        public void updateLookDefault(CustomResources resources){
            // Recolours the path named "icon_announcement" inside the vector icon, so the layout's
            // vector must keep a path with that exact name.
            PathModel outline = announcementIcon_vector.getPathModelByName("icon_announcement");
            outline.setFillColor(resources.getColor(R.color.colorPrimary));
        }
    }

    public AnnouncementsAdapter(ArrayList<Announcement> announcements, boolean isCustomLook, CustomResources resources, Context context) {
        this.announcements = announcements;
        this.isCustomLook = isCustomLook;
        // getOffset is in milliseconds, so this stores seconds. For example, UTC+5:30 gives
        // 19800000 / 1000 = 19800. It is read once at construction and includes daylight saving.
        timezoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis())/1000;
        this.resources = resources;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.announcement, parent, false);
        return new AnnouncementsAdapter.ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(@NonNull AnnouncementsAdapter.ViewHolder holder, int position) {
        Announcement announcement = announcements.get(position);
        holder.announcement_textView.setText(announcement.getAnnouncement());
        // The stored timestamp is first shifted by timezoneOffset seconds and only then formatted,
        // so the word reflects local time as it was when the adapter was built.
        String timestampText = TimeUtils.getTimestampWord(TimeUtils.convertToTimezone(announcement.getTimestamp(), timezoneOffset, false),3, context);
        holder.timestamp_textView.setText(timestampText);

        // Alpha is set in both branches because holders are recycled; setting it only for old
        // items would leave a reused row faded for a new one.
        if(announcement.isNew()){
            holder.announcement_linearLayout.setAlpha(1.0f);
        }
        else{
            holder.announcement_linearLayout.setAlpha(0.6f);
        }

        // The default look is reapplied on every bind so a recycled holder never keeps colours
        // from its previous row.
        holder.updateLookDefault(resources);
        if(isCustomLook){
            holder.updateLook(resources);
        }
    }

    @Override
    public int getItemCount() {
        return (announcements != null) ? announcements.size() : 0;
    }
}
