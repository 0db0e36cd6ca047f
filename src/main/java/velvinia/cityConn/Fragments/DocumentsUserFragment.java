/*
 * Fragment for the user's documents screen whose onCreateView returns null, so it places no view
 * in its container.
 */
package velvinia.cityConn.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class DocumentsUserFragment extends Fragment {

    Context context = getActivity();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {




        return null;
    }
}
