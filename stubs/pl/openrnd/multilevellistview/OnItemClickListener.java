// Replacement for MultiLevelListView's OnItemClickListener: told of clicks on leaf items and on groups.
package pl.openrnd.multilevellistview;

import android.view.View;

public interface OnItemClickListener {
    void onItemClicked(MultiLevelListView parent, View view, Object item, ItemInfo itemInfo);

    void onGroupItemClicked(MultiLevelListView parent, View view, Object item, ItemInfo itemInfo);
}
