/*
 * Keeps a reading list of article ids in two places: each add or remove is sent to
 * ReadingListService and, without waiting for the reply, applied to a local string set stored in
 * preferences under "reading_list". The local set changes whatever the remote call returns;
 * failures are only logged and responses are ignored. isInReadingList and getReadingList read only
 * the local set.
 */
package android.seattletimes.com.seattletimesmobile.util;

import android.seattletimes.com.seattletimesmobile.api.ReadingListService;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import retrofit2.Response;

public class ReadingListHelper {

    public static void addToReadingList(String id) {
        // Integer.parseInt throws NumberFormatException for a non-numeric id, before either the
        // remote call or the local update runs.
        ReadingListService.provider.getService().saveArticle(Integer.parseInt(id))
                .enqueue(new retrofit2.Callback<Void>() {
                    @Override
                    public void onResponse(retrofit2.Call<Void> call,
                                           Response<Void> response) {
                    }

                    @Override
                    public void onFailure(retrofit2.Call<Void> call,
                                          Throwable t) {
                        Log.e("ReadingListHelper", t.toString());
                    }
                });

        // A missing key starts a new set; adding an id already present leaves the set unchanged.
        Set<String> list = getReadingList();
        if (list == null) {
            list = new HashSet<>();
        }
        list.add(id);
        PreferenceUtils.putStringSet("reading_list", list);
    }

    public static boolean isInReadingList(String id) {
        Set<String> list = getReadingList();
        // No stored list yet means nothing has been saved.
        if (list == null) {
            return false;
        }
        return list.contains(id);
    }

    public static void removeFromReadingList(String id) {

        ReadingListService.provider.getService().removeSavedArticle(Integer.parseInt(id))
                .enqueue(new retrofit2.Callback<Void>() {
                    @Override
                    public void onResponse(retrofit2.Call<Void> call,
                                           Response<Void> response) {
                    }

                    @Override
                    public void onFailure(retrofit2.Call<Void> call,
                                          Throwable t) {
                        Log.e("ReadingListHelper", t.toString());
                    }
                });

        Set<String> list = getReadingList();
        if (list == null) {
            list = new HashSet<>();
        }
        // Removing an absent id changes nothing, but the set is still written back.
        list.remove(id);
        PreferenceUtils.putStringSet("reading_list", list);
    }

    /**
     * A copy of the stored set, or null: the set the preferences hold must not be changed in
     * place, or writing it back counts as no change and never reaches the disk.
     */
    public static Set<String> getReadingList() {
        Set<String> list = PreferenceUtils.getStringSet("reading_list");
        return list != null ? new HashSet<>(list) : null;
    }

}
