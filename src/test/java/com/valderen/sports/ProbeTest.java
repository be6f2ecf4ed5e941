package com.valderen.sports;
import android.database.Cursor;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
  @Test public void probe() throws Exception {
    org.robolectric.shadows.ShadowLog.stream = System.out;
    AppHost.startFeedServer(new File("stubs/data"));
    AppHost.launch();
    for (String u : new String[]{"content://com.jacobsmedia.huskers.CompoundFeed/feed/id/30/nugget", "content://com.jacobsmedia.huskers.UrlCache/urlcache"}) {
      try { Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(u), null, null, null, null);
      System.out.println("PROBE " + u + " -> " + (c == null ? "null" : c.getCount())); } catch (Exception e) { System.out.println("PROBE " + u + " " + e); }
    }
  }
}
