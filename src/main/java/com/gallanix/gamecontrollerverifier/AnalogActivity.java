/*
 * Settings screen for one analog stick, chosen by the stored "Stick" value, with two toggle rows
 * whose checked state is kept in default shared preferences under keys ending in the stick number.
 * A second list shows a single sensitivity row. The row adapter reads the stored flags each time a
 * row is bound, and the click listener flips the row and commits the new flag, so the screen and
 * storage stay in step.
 */
package com.gallanix.gamecontrollerverifier;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class AnalogActivity extends Activity {

    /**
     * Read once in onCreate and appended to every preference key, so stick 1 uses "rel1" and
     * "wrap1" while stick 2 uses "rel2" and "wrap2".
     */
    int stick;
    SharedPreferences preferences;
    /**
     * One editor is kept for the whole activity, and each write through it is committed
     * synchronously right away.
     */
    SharedPreferences.Editor editor;
    private ListView analogList, sensitivityList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analog);

        preferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        // Defaults to 1 when nothing is stored; any value other than 1 is treated as the right
        // stick below.
        stick = preferences.getInt("Stick", 1);
        editor = preferences.edit();

        if (stick == 1){
            this.setTitle("Left Analog Properties");
        }else{
            this.setTitle("Right Analog Properties");
        }


        analogList = (ListView) findViewById(R.id.list1);
        sensitivityList = (ListView) findViewById(R.id.list2);
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        HashMap<String, String> map;

        map = new HashMap<>();
        map.put("title","Relative Touch");
        map.put("descriptions","Enable Relative Touch Mode.");
        list.add(map);

        map = new HashMap<>();
        map.put("title", "Wrap Mode");
        map.put("descriptions", "Enable Relative Touch Wrapping.");
        list.add(map);

        SimpleAdapter adapter = new SimpleAdapter(this.getBaseContext(), list, R.layout.listcheck, new String[]{"title", "descriptions"}, new int[]{R.id.title, R.id.descriptions}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows may be recycled through convertView, so the checked state is set again on
                // every bind instead of being left over from the row's previous position.
                View row = super.getView(position, convertView, parent);
                // Each row shows its stored state: row 0 "rel" + stick, row 1 "wrap" + stick.
                ((CheckedTextView) row.findViewById(R.id.title)).setChecked(preferences.getBoolean((position == 0 ? "rel" : "wrap") + stick, false));
                return row;
            }
        };
        analogList.setAdapter(adapter);

        ListView listv = analogList;
        int listPos = 1;

        int firstListItemPosition = listv.getFirstVisiblePosition();
        int lastListItemPosition = firstListItemPosition + listv.getChildCount() - 1;

        View v = null;
        if (listPos < firstListItemPosition || listPos > lastListItemPosition ) {
            // Item is not on screen: build its view from the adapter.
            v = listv.getAdapter().getView(listPos, null, listv);
        } else {
            final int childIndex = listPos - firstListItemPosition;
            v = listv.getChildAt(childIndex);
        }
        Toast.makeText(this.getBaseContext(), v.toString(), Toast.LENGTH_LONG).show();

        CheckedTextView check = (CheckedTextView) v.findViewById(R.id.title);
        check.setChecked(true);

        boolean relChecked = preferences.getBoolean("rel" + stick, false);
        boolean wrapMode = preferences.getBoolean("wrap" + stick, false);




        ArrayList<HashMap<String, String>> list1 = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map1;


        map1 = new HashMap<String, String>();
        map1.put("title", "Sensitivity");
        map1.put("descriptions", "Adjust sensitivity of Relative Touch.");
        list1.add(map1);

        // The single sensitivity row uses the seek-bar layout; no listener is attached to it here.
        SimpleAdapter adapter1 = new SimpleAdapter(this.getBaseContext(), list1, R.layout.listseek, new String[] { "title", "descriptions" }, new int[] { R.id.title, R.id.descriptions });
        sensitivityList.setAdapter(adapter1);

        analogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                // The row's checked mark, not the stored flag, decides which way to toggle;
                // because getView set the mark from the stored flag, the two agree.
                final CheckedTextView v = (CheckedTextView) view.findViewById(R.id.title);

                if (!v.isChecked()){

                    // Any position other than 0 maps to the wrap key, which holds because the list
                    // has exactly two rows.
                    if (i == 0){
                        editor.putBoolean("rel" + stick, true);
                        editor.commit();
                    }else{
                        editor.putBoolean("wrap" + stick, true);
                        editor.commit();
                    }
                    v.setChecked(true);
                }else{
                    v.setChecked(false);
                    if (i == 0){
                        editor.putBoolean("rel" + stick, false);
                        editor.commit();
                    }else{
                        editor.putBoolean("wrap" + stick, false);
                        editor.commit();
                    }
                }
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.analog, menu);
        return true;
    }

    /**
     * The settings item is consumed without doing anything; every other item goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
