package com.valderen.sports;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valderen.sports.util.LogUtils;
import com.jacobsmedia.huskers.R;

//About Fragment
public class FragmentAbout extends DialogFragment {
    public static final String TAG = LogUtils.makeLogTag(FragmentAbout.class);
    private static final String PARM_LOGIN_MESSAGE = "login_message";
    private static final String PARM_LOGIN_BUTTON_LABEL = "login_button_label";
    private TextView mVersionName;
    private TextView mSupportLinks;
    private TextView mCopyrightLink;
    private TextView mEULALink;

    public FragmentAbout() {
        // Required empty public constructor
    }


    /**
     * Returns a new instance with no arguments set, so the caller still has to show it.
     */
    public static FragmentAbout getInstance() {
        return new FragmentAbout();
    }

    /**
     * The view is inflated with a null root because the dialog has no parent view yet, and the
     * lint suppression covers that.
     */
    @SuppressLint("InflateParams")
    @Override
    public
    @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        View v = inflater.inflate(R.layout.fragment_about, null);
        mVersionName = (TextView) v.findViewById(R.id.version_name);
        mSupportLinks = (TextView) v.findViewById(R.id.support_links);
        mCopyrightLink = (TextView) v.findViewById(R.id.copyright_link);
        mEULALink = (TextView) v.findViewById(R.id.eula_link);

        // For example, an app name "Scores" with versionName "2.1" and versionCode 14 gives
        // "Scores 2.1 (14)". An empty app name gives just "2.1 (14)".
        String appName = getResources().getString(R.string.app_name);
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName + " (" + pInfo.versionCode + ")";
            if (!TextUtils.isEmpty(appName))
                appName = appName + " " + version;
            else
                appName = version;
            mVersionName.setText(appName);
        } catch (PackageManager.NameNotFoundException e) {
            mVersionName.setText(appName);
        }


        // The OK button has no listener because AlertDialog already dismisses itself on a button
        // click.
        return new AlertDialog.Builder(getActivity())

                .setTitle(R.string.about)
                .setIcon(R.drawable.ic_info_outline_black_24dp)

                .setView(v)

                .setPositiveButton(R.string.ok, null)
                .create();
    }


    @Override
    public void onResume() {
        super.onResume();
        SpannableString copyrightText = new SpannableString(getResources().getString(R.string.copyright_link));
        ClickableSpan copyrightSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                showCopyright();
            }
        };
        copyrightText.setSpan(copyrightSpan, 0, copyrightText.length(), 0);
        mCopyrightLink.setText(copyrightText);
        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpan.
        mCopyrightLink.setMovementMethod(LinkMovementMethod.getInstance());

        SpannableString eulaText = new SpannableString(getResources().getString(R.string.eula_link));
        ClickableSpan eulaSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                showEULA();
            }
        };
        eulaText.setSpan(eulaSpan, 0, eulaText.length(), 0);
        mEULALink.setText(eulaText);
        mEULALink.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // Creates and displays the copyright dialog.
    final void showCopyright() {
        // Removing any fragment tagged "dialog_copyright" in the same transaction stops the
        // dialogs from stacking up. addToBackStack lets Back undo the whole transaction, and
        // show() adds the dialog and commits.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("dialog_copyright");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        FragmentCopyright dlgCopyright = new FragmentCopyright();
        dlgCopyright.show(ft, "dialog_copyright");
    }

    // Creates and displays the EULA dialog.
    final void showEULA() {
        // This works the same way as showCopyright, using the "dialog_eula" tag.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("dialog_eula");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        FragmentEULA dlgEULA = new FragmentEULA();
        dlgEULA.show(ft, "dialog_eula");
    }


    public static class FragmentCopyright extends DialogFragment {

        @Override
        public
        Dialog onCreateDialog(Bundle savedInstanceState)
        {
            int padding = getResources().getDimensionPixelSize(R.dimen.content_padding_normal);

            ScrollView sc = new ScrollView(getActivity());

            TextView tv = new TextView(getActivity());
            tv.setPadding(padding, padding, padding, padding);
            tv.setAutoLinkMask(Linkify.ALL);
            tv.setLinkTextColor(getActivity().getResources().getColor(R.color.m_blue_500));
            tv.setText(AppConfig.getInstance(getActivity()).getCopyright());

            sc.addView(tv);

            return new AlertDialog.Builder(getActivity())

                    .setTitle(R.string.copyright_link)
                    .setIcon(0)

                    .setView(sc)

                    .setPositiveButton(R.string.ok, null)
                    .create();
        }
    }


    /**
     * The EULA text from AppConfig is parsed as HTML, so its markup is shown as formatted text. No
     * autolink mask is set here.
     */
    public static class FragmentEULA extends DialogFragment {

        @Override
        public
        Dialog onCreateDialog(Bundle savedInstanceState) {
            int padding = getResources().getDimensionPixelSize(R.dimen.content_padding_normal);

            ScrollView sc = new ScrollView(getActivity());

            TextView tv = new TextView(getActivity());
            tv.setPadding(padding, padding, padding, padding);
            tv.setLinkTextColor(getActivity().getResources().getColor(R.color.m_blue_500));

            //noinspection deprecation
            tv.setText(Html.fromHtml(AppConfig.getInstance(getActivity()).getEULA()));
            sc.addView(tv);

            return new AlertDialog.Builder(getActivity())

                    .setTitle(R.string.eula_link)
                    .setIcon(0)

                    .setView(sc)

                    .setPositiveButton(R.string.ok, null)
                    .create();
        }
    }
}
