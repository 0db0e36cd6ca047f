// Replacement for MultiLevelListView's adapter: keeps the tree of items and the flat list of the rows now shown.
package pl.openrnd.multilevellistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiLevelListAdapter {
    static class Node implements ItemInfo {
        final Object item;
        final int level;
        final List<Node> siblings;
        List<Node> children;

        Node(Object item, int level, List<Node> siblings) {
            this.item = item;
            this.level = level;
            this.siblings = siblings;
        }

        @Override
        public boolean isExpanded() { return children != null; }
    }

    private final List<Node> roots = new ArrayList<>();
    final List<Node> rows = new ArrayList<>();
    boolean alwaysExtended;

    final BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() { return rows.size(); }

        @Override
        public Object getItem(int position) { return rows.get(position).item; }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Node node = rows.get(position);
            View view = getViewForObject(node.item, convertView, node);
            // Each row's left padding is replaced by 40 pixels per level, so an item view cannot
            // keep its own left padding; the library leaves indenting to the item view.
            view.setPadding(node.level * 40, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
            return view;
        }
    };

    protected abstract boolean isExpandable(Object object);

    protected abstract List<?> getSubObjects(Object object);

    protected abstract View getViewForObject(Object object, View convertView, ItemInfo itemInfo);

    public void setDataItems(List<?> dataItems) {
        roots.clear();
        for (Object item : dataItems) roots.add(new Node(item, 0, roots));
        if (alwaysExtended) for (Node node : roots) expand(node, true);
        refresh();
    }

    void toggle(Node node, boolean single) {
        if (node.isExpanded()) {
            node.children = null;
        } else {
            if (single) for (Node sibling : node.siblings) sibling.children = null;
            expand(node, false);
        }
        refresh();
    }

    private void expand(Node node, boolean deep) {
        if (!isExpandable(node.item)) return;
        node.children = new ArrayList<>();
        for (Object child : getSubObjects(node.item)) node.children.add(new Node(child, node.level + 1, node.children));
        if (deep) for (Node child : node.children) expand(child, true);
    }

    private void refresh() {
        rows.clear();
        addRows(roots);
        listAdapter.notifyDataSetChanged();
    }

    private void addRows(List<Node> nodes) {
        for (Node node : nodes) {
            rows.add(node);
            if (node.children != null) addRows(node.children);
        }
    }
}
