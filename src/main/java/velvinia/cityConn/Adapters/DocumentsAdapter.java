/*
 * Lists an event's documents; tapping a row rechecks the database and either opens the local file
 * in another app or queues a download on DocumentService. The current event id is read from shared
 * preferences on each bind and passed to both the DAO and the download request. Opening a file
 * goes through a FileProvider content URI with a MIME type chosen from the file extension and a
 * read grant for the receiving app. The icon is recoloured on every bind, with a custom look hook
 * called after it.
 */
package velvinia.cityConn.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.sdsmdg.harjot.vectormaster.VectorMasterView;
import com.sdsmdg.harjot.vectormaster.models.PathModel;

import velvinia.cityConn.Beans.Document;
import velvinia.cityConn.DAO.DocumentDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.DocumentService;
import velvinia.cityConn.Utils.CustomResources;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.Constants;

import java.io.File;
import java.util.ArrayList;

public class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.ViewHolder>  {

    ArrayList<Document> documents;
    Context context;
    boolean isCustomLook;
    CustomResources resources;

    public class ViewHolder extends RecyclerView.ViewHolder{
        VectorMasterView icon_vectorView;
        TextView comment_textView;
        LinearLayout document_linearLayout;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon_vectorView = (VectorMasterView) itemView.findViewById(R.id.icon);
            comment_textView = (TextView) itemView.findViewById(R.id.comment);
            document_linearLayout = (LinearLayout) itemView.findViewById(R.id.document_linearLayout);
        }

        public void updateLookDefault(CustomResources resources){
            // Sixteen named paths make up the document icon and each is filled with the primary
            // colour, so these names must match the path names in the vector drawable.
            String[] componentIds = {"homedocumentsicon_vector0", "homedocumentsicon_vector1", "homedocumentsicon_vector2", "homedocumentsicon_vector3", "homedocumentsicon_vector4", "homedocumentsicon_vector5", "homedocumentsicon_vector6", "homedocumentsicon_vector7", "homedocumentsicon_vector8", "homedocumentsicon_vector9", "homedocumentsicon_vector10", "homedocumentsicon_vector11", "homedocumentsicon_vector12", "homedocumentsicon_vector13", "homedocumentsicon_vector14", "homedocumentsicon_vector15"};
            for(String componentId: componentIds){
                PathModel outline = icon_vectorView.getPathModelByName(componentId);
                outline.setFillColor(resources.getColor(R.color.colorPrimary));
            }
        }

        public void updateLook(CustomResources resources){

        }
    }

    public DocumentsAdapter(ArrayList<Document> documents, boolean isCustomLook, CustomResources resources, Context context) {
        this.documents = documents;
        this.context = context;
        this.isCustomLook = isCustomLook;
        this.resources = resources;
    }

    @NonNull
    @Override
    public DocumentsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.document_rowitem, parent, false);

        return new DocumentsAdapter.ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentsAdapter.ViewHolder holder, final int position) {
        final Document document = documents.get(position);
        final String eventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
        holder.comment_textView.setText(document.getComment());

        holder.document_linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DocumentDAO documentDAO = new DocumentDAO(eventId, context);
                // Download state is read fresh from the database at click time instead of from the
                // bound Document, so a file finished downloading after binding opens directly.
                ArrayList<Document> documents = documentDAO.getDocuments(document.getId());
                if(documents.get(0).isDownloaded()){
                    showDocument(document);
                }
                else {
                    // The request carries the adapter position captured at bind time plus the
                    // event id, not the document's own id.
                    downloadDocument(position, eventId);
                }
            }
        });
        // Recolouring on every bind keeps recycled holders consistent; updateLook runs after it so
        // custom colours win.
        holder.updateLookDefault(resources);
        if(isCustomLook) {
            holder.updateLook(resources);
        }
    }

    @Override
    public int getItemCount() {
        return (documents!=null) ? documents.size() : 0;
    }

    public void downloadDocument(int documentIndex, String eventId){
        Intent serviceIntent = new Intent(context, DocumentService.class);
        serviceIntent.putExtra("actionId", 2);
        serviceIntent.putExtra("position", documentIndex);
        serviceIntent.putExtra("eventId", eventId);
        DocumentService.enqueueWork(context, DocumentService.class, Constants.SERVICE_DOCUMENT, serviceIntent);
    }

    public void showDocument(Document document){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File requiredFile= new File(document.getLocalPath());
        // The authority string must match the provider authority declared for this app, or
        // getUriForFile throws IllegalArgumentException.
        Uri fileUri = FileProvider.getUriForFile(context, "velvinia.cityConn.fileprovider", requiredFile);

        // The extension is the text after the last dot, lowercased, so "report.PDF" gives "pdf". A
        // path with no dot makes lastIndexOf return -1, the whole path is kept, and the default
        // type is used.
        String extension = document.getLocalPath().substring(document.getLocalPath().lastIndexOf(".") + 1).toLowerCase();
        switch (extension){
            case "jpg":
            case "jpeg":
            case "png":
                intent.setDataAndType(fileUri, "image/jpeg");
                break;
            case "doc":
            case "docx":
                intent.setDataAndType(fileUri, "application/msword");
                break;
            case "pdf":
                intent.setDataAndType(fileUri, "application/pdf");
                break;
            // Other extensions are sent with a generic type.
            default:
                intent.setDataAndType(fileUri, "*/*");
                break;
        }
        // NEW_TASK lets the viewer start from a non-activity context. setFlags replaces all flags,
        // so it must come before addFlags or the read grant would be cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
