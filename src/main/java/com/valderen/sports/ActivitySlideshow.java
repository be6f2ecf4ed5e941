/*
 * Shows one photo slideshow in a FragmentSlideshow that receives the launch extras as its
 * arguments. start packs the show id, name, photo count, modification date and loader ids, then
 * opens the screen with a slide animation. Up returns to the main screen with the drawer set to
 * the photos section.
 */
package com.valderen.sports;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.MenuItem;

import com.valderen.sports.navigation.Navigation;
import com.valderen.sports.util.LogUtils;
import com.valderen.sports.util.Utils;
import com.jacobsmedia.huskers.R;

import java.util.Date;

public class ActivitySlideshow extends ActivityBase {

    public static final String TAG = LogUtils.makeLogTag(ActivitySlideshow.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_slideshow);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Only a fresh start adds the fragment; after recreation the fragment manager restores the
        // one already there.
        if (savedInstanceState == null) {
            String fragTag = String.valueOf(R.id.fragment_slideshow);

            FragmentSlideshow frag = new FragmentSlideshow();
            frag.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, frag, fragTag).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                Bundle b = getIntent().getExtras();
                if (b == null) {
                    b = new Bundle();
                }
                // The photos entry's drawer position goes with the copied extras so ActivityMain
                // opens on the photos section.
                b.putInt("selected_navigation_drawer_position",
                        Navigation.getDefaultNavigationInstance(this).getPositionById(R.id.nav_photos));
                upIntent.putExtras(b);
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
                }
                else {
                    // Returns to the existing parent without building a new back stack; the
                    // synthetic stack is used only when Up needs a new task.
                    NavUtils.navigateUpTo(this, upIntent);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    public static void start(final Context context, String showId, String showName, int photoCount,
            Date modDate, int[] loaders) {
        final Intent intent = new Intent(context, ActivitySlideshow.class);
        intent.putExtra("_show_id", showId);
        intent.putExtra("_name", showName);
        intent.putExtra("_count", photoCount);
        // The date goes as a string in Utils.DATEFORMAT_FULL, and a null date is sent as a null
        // extra.
        intent.putExtra("_moddate", modDate != null ? Utils.DATEFORMAT_FULL.format(modDate) : null);
        intent.putExtra("_loaders", loaders);
        Bundle options = ActivityOptions.makeCustomAnimation(context,
                R.anim.slide_in_right, R.anim.slide_out_right).toBundle();
        context.startActivity(intent, options);
    }

}
