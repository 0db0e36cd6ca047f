/*
 * Extends the AppCompat SearchView with an initialize step that, when handed a non-null context,
 * stores it, finds the view's internal SearchAutoComplete text field by the AppCompat
 * search_src_text id, clears its adapter and attaches an item-click listener; the expand callback
 * defers to the superclass.
 */
package velvinia.lordelorAdmin.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.R;
import androidx.appcompat.widget.SearchView;

public class ArrayAdapterSearchView extends SearchView {

    /**
     * Stays null until initialize runs with a non-null context, because only that branch looks the
     * field up.
     */
    private SearchView.SearchAutoComplete autocompleteObj;
    Context context;

    public ArrayAdapterSearchView(Context context) {
        super(context);
        initialize(null);
    }

    public ArrayAdapterSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(null);
    }

    /**
     * The argument overwrites the context field. The lookup depends on the superclass constructor
     * having already built the search layout, so this must run after super(...).
     */
    public void initialize(Context context) {
        this.context = context;
        if (context != null) {
            autocompleteObj = (SearchView.SearchAutoComplete) findViewById(R.id.search_src_text);
            autocompleteObj.setAdapter(null);
            autocompleteObj.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });
        }
    }

    @Override
    public void onActionViewExpanded() {
        super.onActionViewExpanded();
    }
}
