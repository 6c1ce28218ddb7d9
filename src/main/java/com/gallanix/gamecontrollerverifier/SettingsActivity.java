/*
 * A preference screen that shows the general, notification and data-sync groups. Below Honeycomb,
 * or on screens smaller than xlarge, onPostCreate builds them into one list with category titles
 * between the groups. Otherwise headers from R.xml.pref_headers open one fragment per group. Each
 * listed preference keeps its summary in sync with its value through one shared static listener,
 * which is also called once at binding with the stored value.
 */
package com.gallanix.gamecontrollerverifier;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.MenuItem;

import java.util.List;

public class SettingsActivity extends PreferenceActivity {

   /**
    * For a list preference the summary is the entry label matching the value, or null if no value
    * matches. For a ringtone, an empty value shows the silent string, and otherwise the ringtone's
    * title, or null when it cannot be resolved. Any other preference shows the value string.
    * Returning true lets the change be saved.
    */
   private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryListener = new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference preference, Object value) {
         String stringValue = value.toString();

         if (preference instanceof ListPreference) {

            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(stringValue);


            preference.setSummary(index >= 0
                    ? listPreference.getEntries()[index]
                    : null);

         } else if (preference instanceof RingtonePreference) {

            if (TextUtils.isEmpty(stringValue)) {

               preference.setSummary(R.string.pref_ringtone_silent);

            } else {

               Ringtone ringtone = RingtoneManager.getRingtone(
                       preference.getContext(), Uri.parse(stringValue));

               if (ringtone == null) {
                  preference.setSummary(null);
               } else {

                  String name = ringtone.getTitle(preference.getContext());
                  preference.setSummary(name);
               }
            }

         } else {

            preference.setSummary(stringValue);
         }
         return true;
      }
   };


   /**
    * True only for xlarge layouts, so a large but not xlarge screen returns false.
    */
   private static boolean isLargeScreen(Context context) {
      return (context.getResources().getConfiguration().screenLayout
              & Configuration.SCREENLAYOUT_SIZE_MASK)
              >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
   }

   /**
    * Runs the listener at once with the stored string, defaulting to "", so the summary is correct
    * before any change. Each bound key therefore needs a string value in shared preferences,
    * because getString throws ClassCastException for other types.
    */
   private static void bindPreferenceSummaryToValue(Preference preference) {

      preference.setOnPreferenceChangeListener(sBindPreferenceSummaryListener);

      sBindPreferenceSummaryListener.onPreferenceChange(preference,
              PreferenceManager
                      .getDefaultSharedPreferences(preference.getContext())
                      .getString(preference.getKey(), ""));
   }

   private static boolean usesSinglePane(Context context) {
      return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !isLargeScreen(context);
   }


   /**
    * Single-pane mode loads no headers, so the list built in onPostCreate is what appears.
    */
   @Override
   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   public void onBuildHeaders(List<Header> target) {
      if (!usesSinglePane(this)) {
         loadHeadersFromResource(R.xml.pref_headers, target);
      }
   }


   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
         getActionBar().setDisplayHomeAsUpEnabled(true);
   }


   /**
    * The result matches !usesSinglePane, since multi-pane mode already requires an xlarge screen.
    */
   @Override
   public boolean onIsMultiPane() {
      return isLargeScreen(this) && !usesSinglePane(this);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      int id = item.getItemId();
      switch (id) {
         // The action-bar up button returns to the parent activity.
         case android.R.id.home:
            NavUtils.navigateUpFromSameTask(this);
            return true;
      }
      return super.onOptionsItemSelected(item);
   }


   @Override
   protected void onPostCreate(Bundle savedInstanceState) {
      super.onPostCreate(savedInstanceState);


         // Each PreferenceCategory is added before its group's XML, so it acts as a section title.
         // The keys bound here are the same ones the three fragments bind.
         if (usesSinglePane(this)) {

            addPreferencesFromResource(R.xml.pref_general);

            PreferenceCategory fakeHeader = new PreferenceCategory(this);
            fakeHeader.setTitle(R.string.pref_header_notifications);

            getPreferenceScreen().addPreference(fakeHeader);
            addPreferencesFromResource(R.xml.pref_notification);

            fakeHeader = new PreferenceCategory(this);
            fakeHeader.setTitle(R.string.pref_header_data_sync);

            getPreferenceScreen().addPreference(fakeHeader);
            addPreferencesFromResource(R.xml.pref_data_sync);


            bindPreferenceSummaryToValue(findPreference("example_text"));
            bindPreferenceSummaryToValue(findPreference("example_list"));

            bindPreferenceSummaryToValue(findPreference("notifications_new_message_ringtone"));

            bindPreferenceSummaryToValue(findPreference("sync_frequency"));
         }

   }


   /**
    * Each fragment loads one preference XML and binds only the keys from that group.
    */
   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   public static class GeneralPreferenceFragment extends PreferenceFragment {
      @Override
      public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         addPreferencesFromResource(R.xml.pref_general);

         bindPreferenceSummaryToValue(findPreference("example_text"));
         bindPreferenceSummaryToValue(findPreference("example_list"));
      }
   }


   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   public static class NotificationPreferenceFragment extends PreferenceFragment {
      @Override
      public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         addPreferencesFromResource(R.xml.pref_notification);

         bindPreferenceSummaryToValue(findPreference("notifications_new_message_ringtone"));
      }
   }

   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   public static class DataSyncPreferenceFragment extends PreferenceFragment {
      @Override
      public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         addPreferencesFromResource(R.xml.pref_data_sync);

         // Bind the summary of the preference to its value.
         bindPreferenceSummaryToValue(findPreference("sync_frequency"));
      }
   }
}
