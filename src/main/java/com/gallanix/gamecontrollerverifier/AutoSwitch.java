/*
 * Lets the user pair installed, non-system apps with profile files and keeps those pairs in a
 * comma-separated tags file on external storage. On create it loads the installed applications
 * first, then reads the tags file and rebuilds each pair as an AppEntry in the list adapter,
 * skipping packages that are no longer installed. The add button leads through two dialogs, game
 * and then profile, and appends a new entry; a tap after a left or right swipe animates a row out.
 * The adapter is the only copy of the pairs until saveTags rewrites the file on any menu item and
 * on destroy. A switch stores the "Auto_enable" flag.
 */
package com.gallanix.gamecontrollerverifier;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.support.vector.ContextHelper;
import com.software.shell.fab.ActionButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class AutoSwitch extends AppCompatActivity {

    /**
     * The activity itself; the dialog listeners use it because inside them this refers to the
     * anonymous listener.
     */
    Context context = this;
    private ArrayList<AppEntry> selectedApps = new ArrayList<AppEntry>();
    /**
     * Filled in onCreate before the tags file is read, since findApplicationInfo searches this
     * list.
     */
    List<ApplicationInfo> installedApps = new ArrayList<ApplicationInfo>();
    ProfileListAdapter adapter;
    PackageManager packageManager;
    /**
     * Set in onCreate; itemClickListener reads its direction on each tap to decide whether the row
     * slides out, and which way.
     */
    DpadSwipeListener touchListener;

    @Override
    protected void attachBaseContext(Context newBase) {
        // All later resource and service lookups of the activity go through the context returned
        // by ContextHelper.wrap instead of the one passed in.
        super.attachBaseContext(ContextHelper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_switch);

        packageManager = getPackageManager();
        installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        ListView _lv = (ListView) findViewById(R.id.auto_listView);
        adapter = new ProfileListAdapter(context);
        ApplicationInfo appInfo = null;



        int counter = 0;
        // A missing tags file is caught and ignored, so a first run starts with an empty list.
        try {
            Scanner s = new Scanner(new File(Environment.getExternalStorageDirectory() + "/GC2TouchPro/Tags", "Tags")).useDelimiter(",");

            // The tags file holds alternating package names and profile names.
            while (s.hasNext()){
                // An even counter reads a package name and an odd counter reads its profile.
                // Example: "com.a,Race,com.b,Fly," gives two entries, but if com.b is not
                // installed appInfo is null and only the first entry is added. A final package
                // with no profile after it is never added.
                if (counter % 2 == 0){
                    String packageName = s.next();
                    appInfo = findApplicationInfo(packageName);
                    counter++;
                }else {
                    String profileName = s.next();
                    if (appInfo != null) {
                        adapter.addEntry(new AppEntry(appInfo, profileName));
                        adapter.notifyDataSetChanged();
                    }
                    counter = 0;
                }
            }
            s.close();
        }catch (FileNotFoundException e){

        }


        _lv.setAdapter(adapter);

        // Tracks the swipe direction used by the item click listener.
        touchListener = new DpadSwipeListener();
        _lv.setOnTouchListener(touchListener);
        _lv.setOnItemClickListener(itemClickListener);

        // Add button: pick a game, then a profile for it.
        ActionButton button = (ActionButton) findViewById(R.id.action_button);
        button.setImageResource(R.drawable.fab_plus_icon);
        button.setButtonColor(getResources().getColor(R.color.accent));
        button.setButtonColorPressed(getResources().getColor(R.color.fab_material_deep_orange_900));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final AppListAdapter appAdapter = new AppListAdapter(context);
                // Shadows the field of the same name with a fresh list, taken each time the button
                // is pressed.
                final List<ApplicationInfo> installedApps = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

                ArrayList<String> listItems = new ArrayList<String>();

                for (final ApplicationInfo appInfo : installedApps) {
                    // Apps with the FLAG_SYSTEM bit set are left out of the game picker.
                    boolean isSystem = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    if (!isSystem) {
                        appAdapter.apps.add(appInfo);
                        appAdapter.notifyDataSetChanged();
                    }
                }

                //New App selection list.
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Select game");
                builder.setAdapter(appAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        final ApplicationInfo item = (ApplicationInfo) appAdapter.getItem(i);

                        // Profiles are listed only while external storage is mounted; otherwise a
                        // toast is shown and no entry is added.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                            File file = new File(Environment.getExternalStorageDirectory() + "/GC2TouchPro/Profiles");
                            // Makes the profile folder on first use; a new folder is empty and
                            // gives an empty picker.
                            file.mkdirs();
                            File[] listFile = file.listFiles();
                            // listFiles gives null when the folder cannot be read: no profiles.
                            int length = listFile == null ? 0 : listFile.length;

                            // Length of the folder path, used to cut each file's full path down to
                            // its name. Example: with storage root "/sdcard" the prefix is 28
                            // characters, and substring(29) turns
                            // "/sdcard/GC2TouchPro/Profiles/Race" into "Race", the extra 1
                            // dropping the slash.
                            int len = (Environment.getExternalStorageDirectory() + "/GC2TouchPro/Profiles").length();
                            // Shadows the activity's adapter field, which is why the inner
                            // listener has to name AutoSwitch.this.adapter.
                            final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_item);

                            for (int i1 = 0; i1 < length; i1++) {
                                adapter.add(listFile[i1].toString().substring(len + 1));
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
                            builder.setTitle("Select Profile");
                            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    String strName = adapter.getItem(i);

                                    // The new pair exists only in the adapter until saveTags
                                    // writes the file.
                                    AutoSwitch.this.adapter.addEntry(new AppEntry(item, strName));
                                    AutoSwitch.this.adapter.notifyDataSetChanged();

                                    dialog.dismiss();
                                }
                            });

                            builder.setCancelable(true);
                            builder.setNegativeButton("Cancel", null);
                            AlertDialog profileDialog = builder.create();
                            profileDialog.show();
                        } else {
                            Toast.makeText(context, "SD-Card not mounted", Toast.LENGTH_SHORT).show();
                        }

                        // Closes the game picker right after the profile picker is shown; the two
                        // are separate dialogs.
                        dialogInterface.dismiss();
                    }
                });

                builder.setCancelable(true);
                builder.setNegativeButton("Cancel", null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean profileChecked = defaultSharedPreferences.getBoolean("Auto_enable", false);
        String switchEnabled = "Off";
        if (profileChecked) {
            switchEnabled = "On";
        }
        final Switch _switch = (Switch) findViewById(R.id.switch2);

        // The saved state is applied before the listener is attached, so this call does not write
        // the preference back.
        _switch.setChecked(profileChecked);

        final TextView enabledText = (TextView) findViewById(R.id.Enable_text);
        enabledText.setText(switchEnabled);

        _switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                // Committed synchronously on every toggle; the label then shows the new state.
                editor.putBoolean("Auto_enable", isChecked);
                editor.commit();
                String enabled;
                if (isChecked) {
                    enabled = "On";
                }else{
                    enabled = "Off";
                }
                enabledText.setText(enabled);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_auto_switch, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including those the superclass handles, first writes the current list
        // to the tags file.
        saveTags();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Assigned when the activity object is built, before onCreate, but it reads touchListener only
     * when a row is tapped, and by then onCreate has set it.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            // NONE means the tap followed no swipe, and nothing happens.
            final boolean isDismissable = touchListener.direction != AutoSwitchMode.NONE;

            if (isDismissable) {
                if (touchListener.direction == AutoSwitchMode.LEFT) {
                    // Slide the item out to the left.
                    TranslateAnimation anim = new TranslateAnimation(view.getLeft(), -view.getWidth(), 0, 0);

                    // Waits 50 ms, then slides for 200 ms from the row's left edge to minus its
                    // width on an overshoot curve; RemoveAnimationListener gets the activity and
                    // the tapped position.
                    anim.setStartOffset(50);
                    anim.setDuration(200);
                    anim.setAnimationListener(new RemoveAnimationListener(AutoSwitch.this,
                            position));
                    anim.setInterpolator(AnimationUtils.loadInterpolator(
                            context,
                            android.R.anim.overshoot_interpolator));
                    view.startAnimation(anim);
                } else if (touchListener.direction == AutoSwitchMode.RIGHT) {
                    // Slide the item out to the right.
                    TranslateAnimation anim = new TranslateAnimation(0, view.getWidth() * 2, 0, 0);

                    // Slides from 0 to twice the row width so the row leaves past the right edge,
                    // with the same timing as the left swipe.
                    anim.setStartOffset(50);
                    anim.setDuration(200);
                    anim.setAnimationListener(new RemoveAnimationListener(
                            AutoSwitch.this,
                            position));
                    anim.setInterpolator(AnimationUtils.loadInterpolator(
                            context,
                            android.R.anim.overshoot_interpolator));
                    view.startAnimation(anim);
                }
            }
        }
    };

    /**
     * A linear scan with no early exit, so when package names repeat the last match wins; returns
     * null when the package is not installed, which the loader uses to skip the pair.
     */
    private ApplicationInfo findApplicationInfo(String packageName){
        ApplicationInfo result = null;

        for (ApplicationInfo ai : installedApps){
            if (ai.packageName.contentEquals(packageName)){
                result = ai;

            }
        }

        return result;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves after the superclass teardown; the adapter is still held, so its entries are
        // written.
        saveTags();
    }

    /**
     * Rewrites the tags file from the adapter, using the same alternating package and profile
     * order that onCreate reads.
     */
    private void saveTags(){
        try{
            File root = new File(Environment.getExternalStorageDirectory() + "/GC2TouchPro/Tags");
            File file = new File(Environment.getExternalStorageDirectory() + "/GC2TouchPro/Tags", "Tags");
            root.mkdirs();
            file.createNewFile();
            // FileOutputStream truncates the existing file, so entries removed from the list also
            // disappear from storage.
            FileOutputStream out = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(out);

            for (int i = 0; i < adapter.getCount(); i ++){
                AppEntry entry = (AppEntry) adapter.getItem(i);
                // Each value is followed by a comma, so two entries are written as
                // "pkgA,labelA,pkgB,labelB,".
                writer.append(String.valueOf(entry.info.packageName)).append(",");
                writer.append(String.valueOf(entry.label)).append(",");
            }
            writer.close();
            out.close();


        }catch (Exception e){
            // Any failure, for example storage that cannot be written, only shows a toast; the
            // list stays in memory.
            Toast.makeText(getBaseContext(), "There was a problem saving profile tags.", Toast.LENGTH_SHORT).show();
        }
    }



}
