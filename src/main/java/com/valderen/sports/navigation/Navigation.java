/*
 * Holds the ordered list of navigation-drawer entries and can be written to and rebuilt from a
 * Parcel. getDefaultNavigationInstance builds the standard menu: text titles, photo and video
 * titles only when AppConfig does not disable them, a spacer, two image banners that open external
 * profiles, and an About entry that shows a dialog. Callers read entries by position with getNode
 * or map a node id to its current position with getPositionById, because positions shift when
 * optional entries are left out.
 */
package com.valderen.sports.navigation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.valderen.sports.AppConfig;
import com.valderen.sports.FragmentAbout;
import com.valderen.sports.stats.StatsCollector;
import com.valderen.sports.util.LogUtils;
import com.jacobsmedia.huskers.R;

import java.util.ArrayList;
import java.util.List;

public class Navigation implements Parcelable {
    public static final String TAG = LogUtils.makeLogTag(Navigation.class);

    private List<NavigationNode> mNavigation = null;

    public Navigation() {
        mNavigation = new ArrayList<NavigationNode>();
    }

    /**
     * Keeps the given list itself, so later add calls also change the caller's list.
     */
    public Navigation(List<NavigationNode> navList) {
        mNavigation = navList;
    }

    /**
     * Rebuilds the list written by writeToParcel; the node class loader lets readList resolve the
     * element classes.
     */
    public Navigation(Parcel p) {
        mNavigation = new ArrayList<NavigationNode>();
        p.readList(mNavigation, NavigationNode.class.getClassLoader());
    }

    /**
     * Returns a new instance on each call; the order of the add calls is the order of the entries.
     */
    public static synchronized Navigation getDefaultNavigationInstance(Context context) {
        Navigation navigation = new Navigation();

        navigation.add(new NavigationTitle(R.id.nav_news, R.string.nav_news, 0));
        navigation.add(new NavigationTitle(R.id.nav_schedule, R.string.nav_schedule, 0));
        if (!AppConfig.getInstance(context).isPhotosDisabled()) {
            navigation.add(new NavigationTitle(R.id.nav_photos, R.string.nav_photos, 0));
        }
        if (!AppConfig.getInstance(context).isVideosDisabled()) {
            navigation.add(new NavigationTitle(R.id.nav_videos, R.string.nav_videos, 0));
        }
        navigation.add(new NavigationTitle(R.id.nav_roster, R.string.nav_roster, 0));
        navigation.add(new NavigationTitle(R.id.nav_rankings_standings, R.string.nav_rankings_standings, 0));
        navigation.add(new NavigationSpacer(R.id.nav_spacer));
        navigation.add(new NavigationImage(R.id.nav_twitter, R.drawable.follow_twitter) {
            @Override
            public boolean onItemClick(Context context, AdapterView<?> parent, View view, int position, long id) {
                Log.v(TAG, "Launching Twitter");

                StatsCollector.event(context, "Nav", "Twitter Banner Clicked");

                Intent i = new Intent(Intent.ACTION_VIEW);

                // The app link is tried first and the web address second; the loop stops at the
                // first one an activity accepts.
                Uri[] uriList = { Uri.parse("twitter://user?screen_name=ExampleTeamNews"),
                        Uri.parse("https://mobile.twitter.com/ExampleTeamNews") };

                boolean handled = false;

                for (int j = 0; j < uriList.length && !handled; j++) {
                    try {
                        i.setData(uriList[j]);
                        context.startActivity(i);
                        handled = true;
                    } catch (ActivityNotFoundException e) {
                        handled = false;
                    }
                }

                return handled;
            }
        });
        navigation.add(new NavigationImage(R.id.nav_facebook, R.drawable.follow_fb) {
            @Override
            public boolean onItemClick(Context context, AdapterView<?> parent, View view, int position, long id) {
                Log.v(TAG, "Launching Facebook");

                StatsCollector.event(context, "Nav", "Facebook Banner Clicked");

                Intent i = new Intent(Intent.ACTION_VIEW);

                // Same fallback as the Twitter banner: the app profile link first, then the mobile
                // web page.
                Uri[] uriList = { Uri.parse("fb://profile/100000000001"),
                        Uri.parse("https://m.facebook.com/exampleteamnews") };

                boolean handled = false;

                for (int j = 0; j < uriList.length && !handled; j++) {
                    try {
                        i.setData(uriList[j]);
                        context.startActivity(i);
                        handled = true;
                    } catch (ActivityNotFoundException e) {
                        handled = false;
                    }
                }

                return handled;
            }
        });
        navigation.add(new NavigationSubtitle(R.id.nav_about, R.string.nav_about,
                R.drawable.ic_info_outline_white_24dp) {
            @Override
            public boolean onItemClick(Context context, AdapterView<?> parent, View view, int position, long id) {
                Log.v(TAG, "Launching About");

                FragmentManager fm = null;
                // Only an AppCompatActivity context supplies a fragment manager; with any other
                // context no dialog is shown, yet the click still returns true.
                if (context instanceof AppCompatActivity) {
                    fm = ((AppCompatActivity) context).getSupportFragmentManager();
                }

                if (fm != null) {
                    FragmentTransaction ft = fm.beginTransaction();
                    // Removing an About dialog that is already showing keeps two from stacking,
                    // and addToBackStack lets Back undo the transaction.
                    Fragment prev = fm.findFragmentByTag("dialog_about");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    FragmentAbout aboutDialog = new FragmentAbout();
                    aboutDialog.show(ft, "dialog_about");
                }

                return true;
            }

            // Returns false so the About entry does not ask to stay selected after its dialog
            // opens.
            @Override
            public boolean keepSelected() {
                return false;
            }
        });

        return navigation;
    }

    public int size() {
        return mNavigation.size();
    }

    public void add(NavigationNode node) {
        mNavigation.add(node);
    }

    public NavigationNode getNode(int position) {
        return mNavigation.get(position);
    }

    /**
     * Linear scan: the first node with the id wins, and -1 means no node has it.
     */
    public int getPositionById(int id) {
        int position = -1;

        for (int i = 0; i < mNavigation.size(); i++) {
            if (id == mNavigation.get(i).getId()) {
                position = i;
                break;
            }
        }

        return position;
    }

    public static final Parcelable.Creator<Navigation> CREATOR = new Parcelable.Creator<Navigation>() {
        public Navigation createFromParcel(Parcel p) {
            return new Navigation(p);
        }

        public Navigation[] newArray(int size) {
            return new Navigation[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the nodes in order; the Parcel constructor reads them back with readList.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(mNavigation);
    }
}
