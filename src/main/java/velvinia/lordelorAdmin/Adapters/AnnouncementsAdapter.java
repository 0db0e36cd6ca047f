/*
 * Binds announcements to rows that show the announcement text and its timestamp. Each timestamp is
 * shifted into the device's current UTC offset and turned into a display string by TimeUtils. The
 * list passed to the constructor is shown as given, with no filtering.
 */
package velvinia.lordelorAdmin.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.lib.Beans.Announcement;
import velvinia.lordelorAdmin.lib.Utils.TimeUtils;

import java.util.ArrayList;
import java.util.TimeZone;

public class AnnouncementsAdapter extends RecyclerView.Adapter<AnnouncementsAdapter.ViewHolder>
{
    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    ArrayList<Announcement> announcements;
    Context context;

    public AnnouncementsAdapter(ArrayList<Announcement> announcements, Context context)
    {
        this.announcements = announcements;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        View v = LayoutInflater.from(context).inflate(R.layout.admin_announcement, viewGroup, false);

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i)
    {
        // Looked up by adapter position on every bind, so the text and time always match the row's
        // current item.
        Announcement announcement = announcements.get(i);

        viewHolder.announcement_textView.setText(announcement.getAnnouncement());
        // getOffset is in milliseconds, so dividing by 1000 gives seconds, e.g. UTC+5:30 is
        // 19800000 ms, giving 19800. The current offset includes daylight saving time.
        viewHolder.timestamp_textView.setText(TimeUtils.getTimestampWord(TimeUtils.convertToTimezone(announcement.getTimestamp(), TimeZone.getDefault().getOffset(System.currentTimeMillis())/1000, false), 3, context));
    }

    @Override
    public int getItemCount()
    {
        return announcements != null ? announcements.size() : 0;
    }

    /**
     * Caches the two text views once per inflated row, so binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView announcement_textView;
        TextView timestamp_textView;

        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);
            announcement_textView = itemView.findViewById(R.id.announcementText);
            timestamp_textView = itemView.findViewById(R.id.announcementTimestamp);
        }
    }
}
