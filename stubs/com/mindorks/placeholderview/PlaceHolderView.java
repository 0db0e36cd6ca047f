// Replacement for PlaceHolderView: a vertical list whose rows are built from annotated item objects (@Layout, @View, @Resolve, @Click).
package com.mindorks.placeholderview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.mindorks.placeholderview.annotations.Click;
import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.Resolve;
import com.mindorks.placeholderview.annotations.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Inflates every row at once into a LinearLayout, where PlaceHolderView is a RecyclerView that
 * binds rows as they scroll into view.
 */
public class PlaceHolderView extends LinearLayout {
    private final List<Object> resolvers = new ArrayList<>();

    public PlaceHolderView(Context context) {
        this(context, null);
    }

    public PlaceHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public <T> PlaceHolderView addView(T resolver) {
        return addView(resolvers.size(), resolver);
    }

    public <T> PlaceHolderView addView(int position, T resolver) {
        Layout layout = resolver.getClass().getAnnotation(Layout.class);
        android.view.View row = LayoutInflater.from(getContext()).inflate(layout.value(), this, false);
        try {
            for (Field field : resolver.getClass().getDeclaredFields()) {
                View bind = field.getAnnotation(View.class);
                if (bind == null) continue;
                field.setAccessible(true);
                field.set(resolver, row.findViewById(bind.value()));
            }
            for (Method method : resolver.getClass().getDeclaredMethods()) {
                method.setAccessible(true);
                Click click = method.getAnnotation(Click.class);
                if (click != null)
                    row.findViewById(click.value()).setOnClickListener(v -> invoke(method, resolver));
                // @Resolve runs once, when the item is added and before its row is attached; the
                // library calls it each time the row is bound.
                if (method.getAnnotation(Resolve.class) != null) invoke(method, resolver);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        resolvers.add(position, resolver);
        super.addView(row, position);
        return this;
    }

    public <T> PlaceHolderView removeView(T resolver) {
        int position = resolvers.indexOf(resolver);
        return position < 0 ? this : removeView(position);
    }

    public PlaceHolderView removeView(int position) {
        resolvers.remove(position);
        super.removeViewAt(position);
        return this;
    }

    @Override
    public void removeAllViews() {
        resolvers.clear();
        super.removeAllViews();
    }

    private static void invoke(Method method, Object resolver) {
        try {
            method.invoke(resolver);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
