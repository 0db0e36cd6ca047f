/*
 * Extends the AppCompat search view with an autocomplete hook: given a non-null context,
 * initialize sets the embedded query field to suggest after three typed characters and to put the
 * chosen user's name into the field. Expanding the view calls updateAdapter with no search string.
 */
package velvinia.cityConn.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;

import velvinia.cityConn.Beans.User;
import velvinia.cityConn.R;

public class ArrayAdapterSearchView extends SearchView {
    /**
     * Minimum number of typed characters before the query field offers suggestions.
     */
    public static final int THRESHOLD = 3;
    Context context;
    private SearchAutoComplete autocompleteObj;

    public ArrayAdapterSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(null);
    }

    public ArrayAdapterSearchView(Context context) {
        super(context);
        initialize(null);
    }

    public void initialize(Context context){
        this.context = context;
        if(context != null) {
            int id = R.id.search_src_text;
            autocompleteObj = findViewById(id);
            autocompleteObj.setThreshold(THRESHOLD);
            autocompleteObj.setAdapter(null);
            // Any adapter attached later must hold User items, since the click handler casts the
            // clicked item to User.
            autocompleteObj.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Adapter adapter = parent.getAdapter();
                    User user = (User)adapter.getItem(position);
                    autocompleteObj.setText(user.getUserName());
                }
            });
        }
    }
    @Override
    public void onActionViewExpanded(){
        super.onActionViewExpanded();
        updateAdapter(null);
    }

    public void updateAdapter(String searchStr){
    }
}
