/*
 * Supplies views for a multi-level expandable list of event notifications. The list library asks
 * whether each item expands, fetches a parent's children from EventNotificationDAO by the parent's
 * id when it expands, and asks for a row view per item. Each row shows the name and an up or down
 * arrow that reflects the item's expanded state.
 */
package velvinia.cityConn.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import velvinia.cityConn.Beans.EventNotification;
import velvinia.cityConn.DAO.EventNotificationDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Utils.CustomResources;

import java.util.List;

import pl.openrnd.multilevellistview.ItemInfo;
import pl.openrnd.multilevellistview.MultiLevelListAdapter;

public class EventNotificationAdapter extends MultiLevelListAdapter {
    CustomResources resources;
    boolean isCustomLook=false;
    Context context;

    public EventNotificationAdapter(boolean isCustomLook, CustomResources resources, Context context){
        super();
        this.isCustomLook=isCustomLook;
        this.resources=resources;
        this.context=context;
    }

    @Override
    protected boolean isExpandable(Object o) {
        EventNotification eventNotification=(EventNotification) o;
        return eventNotification.isExpandable();
    }

    @Override
    protected List<EventNotification> getSubObjects(Object o) {
        EventNotification eventNotification=(EventNotification) o;
        // Children are queried from the database on each call rather than cached, keyed by the
        // parent's id with false as the second argument.
        return new EventNotificationDAO(context).getAllEventNotifications(eventNotification.getId(), false);
    }

    @Override
    protected View getViewForObject(Object o, View convertView, ItemInfo itemInfo) {
        EventNotification eventNotification= (EventNotification) o;

        ViewHolder viewHolder;
        // The usual view-holder pattern: a row inflated here stores its views in its tag, and
        // recycled rows reuse them instead of calling findViewById again.
        if(convertView==null){
            convertView=LayoutInflater.from(context).inflate(R.layout.event_notification,null,false);
            viewHolder=new ViewHolder();
            viewHolder.name_textView=(TextView) convertView.findViewById(R.id.notificationName);
            viewHolder.arrow_imageView=(ImageView) convertView.findViewById(R.id.arrow);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder=(ViewHolder) convertView.getTag();
        }

        viewHolder.name_textView.setText(eventNotification.getName());
        if(eventNotification.isExpandable()) {
            viewHolder.arrow_imageView.setVisibility(View.VISIBLE);
            // The arrow points up while the row is expanded and down while collapsed.
            int id=itemInfo.isExpanded()?R.drawable.arrow_up:R.drawable.arrow_down;
            viewHolder.arrow_imageView.setImageResource(id);
        }
        else{
            // INVISIBLE rather than GONE keeps the arrow's space, so leaf names line up with
            // expandable ones.
            viewHolder.arrow_imageView.setVisibility(View.INVISIBLE);
        }

        if(isCustomLook){
            viewHolder.updateLook(resources);
        }

        return convertView;
    }

    public class ViewHolder{
        TextView name_textView;
        ImageView arrow_imageView;

        public ViewHolder(){}

        public void updateLook(CustomResources resources){

        }
    }
}
