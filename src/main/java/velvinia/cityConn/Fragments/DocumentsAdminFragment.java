/*
 * Admin screen that lists an event's documents in a vertical RecyclerView. onCreateView inflates
 * the layout and sets up the list's layout manager. onResume reads the current event id from
 * shared preferences, loads that event's documents through DocumentDAO and installs a new
 * DocumentsAdapter. As a result, the list is rebuilt each time the fragment comes back to the
 * foreground. showDocument queries the list again and asks the adapter already installed to show
 * one entry by its position.
 */
package velvinia.cityConn.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.cityConn.Activities.DocumentActivity;
import velvinia.cityConn.Adapters.DocumentsAdapter;
import velvinia.cityConn.Beans.Document;
import velvinia.cityConn.DAO.DocumentDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Utils.HelperUtils;

import java.util.ArrayList;

public class DocumentsAdminFragment extends Fragment {

    RecyclerView documents_recyclerView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void bindView(View view)
    {
        documents_recyclerView = (RecyclerView) view.findViewById(R.id.adminDocRecycleview);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        documents_recyclerView.setLayoutManager(layoutManager);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View documentView = inflater.inflate(R.layout.documents_fragment_admin, container, false);

        bindView(documentView);

        return documentView;
    }



    @Override
    public void onResume() {
        super.onResume();

        String eventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", getActivity());
        ArrayList<Document>  documents_list = (new DocumentDAO(eventId, getActivity()).getDocuments(null));
        populateDocuments(documents_list);
    }

    public void populateDocuments(ArrayList<Document> list)
    {
        // The look flag and resources come from static fields on DocumentActivity, read at the
        // moment the adapter is built.
        documents_recyclerView.setAdapter  (new DocumentsAdapter(list, DocumentActivity.isCustomLook_document, DocumentActivity.resources_document, getActivity()));
    }

    public void showDocument(int documentIndex, String eventId)
    {
        // Does nothing until onCreateView has bound the list and onResume has set an adapter.
        if((documents_recyclerView != null)&&(documents_recyclerView.getAdapter() != null)) {
            DocumentsAdapter adapter = (DocumentsAdapter) documents_recyclerView.getAdapter();

            ArrayList<Document> documentList = (new DocumentDAO(eventId, getActivity()).getDocuments(null));
            // documentIndex must lie between 0 and size minus 1 of the list just queried for
            // eventId, otherwise get throws IndexOutOfBoundsException.
            Document selected_document = documentList.get(documentIndex);

            adapter.showDocument(selected_document);
        }

        return;

    }

}
