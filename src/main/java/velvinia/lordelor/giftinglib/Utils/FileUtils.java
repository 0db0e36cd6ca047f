/*
 * Fetches one event's wishlist and gift list through GiftDAO and streams each item's image, where
 * its URL is valid, to the local path the item computes. Both download methods go through
 * downloadFile. It skips files that are already saved and deletes partial output after an
 * IOException, so a later call retries only the missing images. All of this runs on the calling
 * thread.
 */
package velvinia.lordelor.giftinglib.Utils;

import android.content.Context;

import velvinia.lordelor.giftinglib.Beans.GiftlistItem;
import velvinia.lordelor.giftinglib.Beans.Wishlist;
import velvinia.lordelor.giftinglib.Beans.WishlistItem;
import velvinia.lordelor.giftinglib.DAO.GiftDAO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads the images of one event's wishlist and gift-list items to the local paths the beans
 * compute. Blocking, so call it off the main thread.
 */
public class FileUtils {
    String eventId;
    Context context;

    public FileUtils(String eventId, Context context) {
        this.eventId = eventId;
        this.context = context;
    }

    public void downloadWishlistImages() {
        Wishlist wishlist = new GiftDAO(eventId, context).getWishlist(false);
        ArrayList<WishlistItem> items = wishlist != null ? wishlist.getWishlistItems() : null;
        // The null check sits in the loop condition, so a missing wishlist or item list downloads
        // nothing rather than throwing.
        for (int i = 0; items != null && i < items.size(); i++) {
            if (StringUtils.isValid(items.get(i).getImageURL()))
                downloadFile(items.get(i).getImageURL(), Wishlist.getLocalImagePath(items.get(i)));
        }
    }

    public void downloadGiftlistImages() {
        ArrayList<GiftlistItem> items = new GiftDAO(eventId, context).getGiftlist();
        for (int i = 0; items != null && i < items.size(); i++) {
            if (StringUtils.isValid(items.get(i).getImageURL()))
                downloadFile(items.get(i).getImageURL(), GiftlistItem.getLocalImagePath(items.get(i)));
        }
    }

    /**
     * Copies url to localPath, creating its directory first. A file that is already there is kept;
     * a failed download leaves no file.
     */
    private void downloadFile(String url, String localPath) {
        File file = new File(localPath);
        // An existing file counts as done, so repeated calls fetch only images not yet saved.
        if (file.isFile())
            return;
        // getParentFile is used without a null check, so localPath needs a directory part.
        file.getParentFile().mkdirs();
        InputStream in = null;
        FileOutputStream fos = null;
        boolean downloaded = false;
        byte[] buf = new byte[1024];
        int n;
        try {
            in = new URL(url).openStream();
            fos = new FileOutputStream(file);
            while ((n = in.read(buf)) != -1) {
                fos.write(buf, 0, n);
            }
            // This is set only after the whole stream has been copied. A failure in openStream, in
            // the output constructor or mid-copy leaves it false, and the finally block then
            // deletes the partial file.
            downloaded = true;
        } catch (IOException e) {
        } finally {
            try {
                if (fos != null)
                    fos.close();
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
            if (!downloaded)
                file.delete();
        }
    }
}
