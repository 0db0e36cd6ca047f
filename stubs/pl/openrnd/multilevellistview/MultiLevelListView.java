// Replacement for MultiLevelListView: a ListView of nested items where a click on a group expands or collapses it.
package pl.openrnd.multilevellistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;

public class MultiLevelListView extends FrameLayout {
    private final ListView listView;
    private final boolean alwaysExtended;
    private final boolean single;
    private MultiLevelListAdapter adapter;
    private OnItemClickListener onItemClickListener;

    public MultiLevelListView(Context context) {
        this(context, null);
    }

    public MultiLevelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiLevelListView);
        alwaysExtended = a.getBoolean(R.styleable.MultiLevelListView_alwaysExtended, false);
        single = a.getInt(R.styleable.MultiLevelListView_nestType, 0) == 0;
        int listLayout = a.getResourceId(R.styleable.MultiLevelListView_list, 0);
        a.recycle();
        listView = listLayout != 0 ? (ListView) LayoutInflater.from(context).inflate(listLayout, this, false) : new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            MultiLevelListAdapter.Node node = adapter.rows.get(position);
            if (adapter.isExpandable(node.item)) {
                if (!alwaysExtended) adapter.toggle(node, single);
                if (onItemClickListener != null) onItemClickListener.onGroupItemClicked(this, view, node.item, node);
            } else if (onItemClickListener != null) {
                onItemClickListener.onItemClicked(this, view, node.item, node);
            }
        });
    }

    public void setAdapter(MultiLevelListAdapter adapter) {
        this.adapter = adapter;
        adapter.alwaysExtended = alwaysExtended;
        listView.setAdapter(adapter.listAdapter);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }
}
