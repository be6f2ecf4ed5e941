/*
 * Runs Robolectric's own notification first, then reads its static observer list by reflection and
 * also notifies each observer registered on a URI beneath the changed one. The reflection depends
 * on Robolectric's private field names, so if they change, the IllegalStateException below fails
 * the test that triggered the notification.
 */
package com.valderen.sports;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Android's notifyChange(uri) also reaches the observers registered on uri's descendants (a
 * loader's cursor on …/CompoundFeed/id/30/nugget hears the feed's …/CompoundFeed/id/30);
 * Robolectric's reaches only uri and its ancestors. This adds the descendants.
 */
@Implements(ContentResolver.class)
public class ShadowNotifyDescendants extends ShadowContentResolver {
    @Implementation
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        super.notifyChange(uri, observer, flags);
        try {
            // The list is static on ShadowContentResolver, so get(null) reads it without an
            // instance, and every resolver shares one list.
            Field entries = ShadowContentResolver.class.getDeclaredField("contentObservers");
            entries.setAccessible(true);
            for (Object entry : (List<?>) entries.get(null)) {
                Uri registered = (Uri) field(entry, "uri");
                ContentObserver other = (ContentObserver) field(entry, "observer");
                // The trailing "/" keeps a change to …/id/30 from reaching …/id/300. Exact matches
                // and ancestors are left out because super already notified them. The caller's own
                // observer is skipped.
                if (other != observer && registered.toString().startsWith(uri.toString() + "/")) {
                    other.dispatchChange(false, uri);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads a private field by name from whatever class the list entry has.
     */
    private static Object field(Object entry, String name) throws ReflectiveOperationException {
        Field field = entry.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(entry);
    }
}
