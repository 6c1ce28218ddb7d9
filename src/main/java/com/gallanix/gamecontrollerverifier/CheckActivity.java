/*
 * Lists whether each of twenty input codes, stored as Key0..Key19 in the default shared
 * preferences, is set, and lets the user clear one, clear all, or load a preset chosen from the
 * stored "control" name. onCreate sets the controller label, builds the list and attaches the row
 * click listener. After every change to those keys the code calls refreshAssignmentList and then
 * setItemClickListener, in that order, because the listener is attached to whatever ListView the
 * field l holds after the rebuild. The list has eighteen rows: sixteen buttons, then one row for
 * each stick, and each stick row covers two keys.
 */
package com.gallanix.gamecontrollerverifier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckActivity extends Activity {
	
	/**
	 * Set by refreshAssignmentList; setItemClickListener reads it without a null check, so it must
	 * run after at least one refresh.
	 */
	ListView l;
	
	// Preset codes stored as Key0..Key15 (buttons), then Key16..Key19 (left and right stick axes)
	int[] ps3=new int[]
	{
			292, 293, 294, 295, 300, 301, 302, 303, 288, 291, 298, 299, 296,
			297, 289, 290, 0, 1, 2, 5
	};

	/**
	 * Same Key0..Key19 layout as ps3; in all three presets the last four values are below 100,
	 * which refreshAssignmentList requires to show a stick as Assigned.
	 */
	int[] nyko=new int[]
	{
			683, 684, 685, 682, 308, 305, 304, 307, 158, 315, 10, 9, 310,
			311, 317, 318, 0, 1, 2, 5
	};

	int[] xbox360=new int[]
	{
			683, 684, 685, 682, 308, 305, 304, 307, 314, 315, 310, 311, 1002,
			1005, 317, 318, 0, 1, 3, 4
	};
	
	/**
	 * Used inside anonymous listeners, where the bare this refers to the listener instead of the
	 * activity.
	 */
	Context thiscontext = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check);

		// Declared final so the reset dialog's listener can capture it.
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		updateControllerLabel();

		refreshAssignmentList();

		setItemClickListener();
		
		// The Reset button asks for confirmation before clearing every key.
		Button rsbutn = (Button)findViewById(R.id.button1);
		rsbutn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(thiscontext);
				builder.setMessage("Are you sure you would like to Reset ALL Assignments??");
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Bounds 0..19 inclusive cover all twenty keys, sticks included; each
						// removal commits on its own.
						for (int i = 0; i<=19; i++)
						{
							SharedPreferences.Editor ed = preferences.edit();
							ed.remove("Key" + i);
							ed.commit();
						}
						// The adapter is detached before the rebuild, and the listener is attached
						// again because refreshAssignmentList can assign a new view to l.
						l = (ListView)findViewById(R.id.list);
						l.setAdapter(null);
						refreshAssignmentList();
						setItemClickListener();
						
						updateControllerLabel();
						
						Toast.makeText(thiscontext, "All Button Assignments reset!!", Toast.LENGTH_SHORT).show();
					}
				});
				builder.setNegativeButton("No", null);
				builder.show();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.check, menu);
		return true;
	}

	/**
	 * Every menu item leads to the preset flow. The match is a case-insensitive substring test on
	 * the stored name, so "Nyko PlayPad" selects the nyko preset, and a name that is missing or
	 * empty gets the "No Preset" dialog.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		SharedPreferences controlscheme = PreferenceManager.getDefaultSharedPreferences(thiscontext);
		
		final String choice = controlscheme.getString("control", "");
		if (choice.toLowerCase().contains("x-box") || choice.toLowerCase().contains("playstation") || choice.toLowerCase().contains("nyko"))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(thiscontext);
			LinearLayout layout = new LinearLayout(thiscontext);
			layout.setOrientation(LinearLayout.VERTICAL);
			TextView titletext = new TextView(thiscontext);
			TextView msgtext = new TextView(thiscontext);
			titletext.setText("Preset found for " + choice + "!!");
			msgtext.setText("Do you wish to Apply the Preset??");
			titletext.setGravity(Gravity.CENTER);
			msgtext.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			
			titletext.setTextAppearance(thiscontext, android.R.style.TextAppearance_Medium);
			msgtext.setTextAppearance(thiscontext, android.R.style.TextAppearance_Medium);
			
			layout.addView(titletext);
			layout.addView(msgtext);
			
			builder.setView(layout);
			
			builder.setTitle("Game Controller Input Preset");
			builder.setNegativeButton("No", null);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(thiscontext);
							SharedPreferences.Editor editor = prefs.edit();
							// These checks are independent, not else-if: a name containing several
							// keywords writes each matching preset in turn, and x-box, written
							// last, wins.
							if (choice.toLowerCase().contains("playstation"))
							{
								for (int i = 0; i < 20; i++)
								{
									editor.putInt("Key" + i, ps3[i]);
								}
								editor.commit();
							}
							if (choice.toLowerCase().contains("nyko"))
							{
								for (int i = 0; i < 20; i++)
								{
									editor.putInt("Key" + i, nyko[i]);
								}
								editor.commit();
							}
							if (choice.toLowerCase().contains("x-box"))
							{
								for (int i = 0; i < 20; i++)
								{
									editor.putInt("Key" + i, xbox360[i]);
								}
								editor.commit();
							}
							
							Toast.makeText(thiscontext, "Preset inputs succesfully assigned!!", Toast.LENGTH_LONG).show();
							// The list and listener are rebuilt after the presets are written so
							// the rows show the new keys.
							refreshAssignmentList();
							setItemClickListener();
						}
					});
			
			builder.create().show();
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(thiscontext);
			
			builder.setTitle("Game Controller Input Preset");
			builder.setMessage("Sorry!! No Preset found for your Controller.");
			builder.setPositiveButton("Ok", null);
			
			builder.create().show();
		}
		
		// The dialogs are shown without waiting for an answer, so the superclass result is
		// returned at once.
		return super.onOptionsItemSelected(item);
	}

	final void updateControllerLabel()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		TextView tkt = (TextView)findViewById(R.id.tkt);
		String controlscheme = preferences.getString("control", "");
		// A missing "control" value reads as "" and gets the "No Controller detected." text.
		if (controlscheme.length()!=0)
		{
			// Any name containing "sony computer" in any case gets the fixed PS4 label instead of
			// the raw name.
			if (controlscheme.toLowerCase().contains("sony computer"))
			{
				tkt.setText("PS4 DualShock 4 Controller");
			}
			else
			{
				tkt.setText(controlscheme);
			}
		}
		else
		{
			tkt.setText("No Controller detected.");
		}
	}

	final void setItemClickListener() 
	{
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(thiscontext);
		
		// Each call replaces the previous listener on the current l.
		l.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,  long id)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(thiscontext);
				builder.setMessage("Remove Assignment??");
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// Row positions follow the order refreshAssignmentList adds them in: rows
						// 0..15 are Key0..Key15, row 16 is the left stick (Key16, Key17) and row
						// 17 is the right stick (Key18, Key19). Any other position removes
						// nothing, but the list is still rebuilt.
						if (position>=0 && position<=15)
						{
							SharedPreferences.Editor ed = preferences.edit(); 
							ed.remove("Key" + position);
							ed.commit();
						}
						else if (position==16)
						{
							SharedPreferences.Editor ed = preferences.edit(); 
							ed.remove("Key16");
							ed.remove("Key17");
							ed.commit();
						}
						else if (position==17)
						{
							SharedPreferences.Editor ed = preferences.edit(); 
							ed.remove("Key18");
							ed.remove("Key19");
							ed.commit();
						}
						
						l = (ListView)findViewById(R.id.list);
						l.setAdapter(null);
						refreshAssignmentList();
						setItemClickListener();
						
						Toast.makeText(thiscontext, "Assignment removed!!", Toast.LENGTH_SHORT).show();
					}
				});
				builder.setNegativeButton("No", null);
				builder.show();
			}
		});
	}

	final void refreshAssignmentList() 
	{
		l = (ListView)findViewById(R.id.list);
		ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();

		// Controller3 is the default; a "gamepad" value of 0 switches to Controller2, and values
		// other than 0 and 1 keep the default. The chosen array needs at least sixteen entries, or
		// labels[i] throws.
		String[] labels = getResources().getStringArray(R.array.Controller3);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(thiscontext);
		int labelnum = prefs.getInt("gamepad", -1);
		if (labelnum!=-1)
		{
			if (labelnum==0)
			{
				labels = getResources().getStringArray(R.array.Controller2);
			}
			else if (labelnum==1)
			{
				labels = getResources().getStringArray(R.array.Controller3);
			}
		}
		
		for (int i=0;i<=15;i++)
		{
			// -1 is the sentinel for "not stored". Only presence is shown, not the code itself, so
			// a stored value of -1 also counts as Unassigned.
			if (PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getInt("Key" + i, -1)!=-1)
			{
				HashMap<String, String> mesMap = new HashMap<String, String>();
				mesMap.put("titre", labels[i]);
				mesMap.put("description", "Assigned");
				// The drawable id is stored as text because the adapter binds String values;
				// SimpleAdapter reads a numeric string as an image resource id.
				mesMap.put("img", String.valueOf(R.drawable.tickbox));
				mylist.add(mesMap);
			}
			else
			{
				HashMap<String, String> mesMap = new HashMap<String, String>();
				mesMap.put("titre", labels[i]);
				mesMap.put("description", "Unassigned");
				mesMap.put("img", String.valueOf(R.drawable.crossbox));
				mylist.add(mesMap);
			}
		}

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Both stick axes are needed for one row. Left X (Key16) = 0 and Y (Key17) = 1 gives
		// Assigned; 0 and 315 gives "Incorrectly Assigned." because a value is 100 or more; a lone
		// missing axis is named; if neither is set the row reads Unassigned.
		int lx = preferences.getInt("Key16", -1);
		int ly = preferences.getInt("Key17", -1);
		
		if (lx!=-1 && ly!=-1)
		{
			if(lx<100 && ly<100)
			{
				HashMap<String, String> mesMap = new HashMap<String, String>();
				mesMap.put("titre", "Left Analog Stick");
				mesMap.put("description", "Assigned");
				mesMap.put("img", String.valueOf(R.drawable.tickbox));
				mylist.add(mesMap);	
			}
			else
			{
				HashMap<String, String> mesMap = new HashMap<String, String>();
				mesMap.put("titre", "Left Analog Stick");
				mesMap.put("description", "Incorrectly Assigned.");
				mesMap.put("img", String.valueOf(R.drawable.crossbox));
				mylist.add(mesMap);	
			}
		}
		else if (lx==-1 && ly!=-1)
		{
			HashMap<String, String> mesMap = new HashMap<String, String>();
			mesMap.put("titre", "Left Analog Stick");
			mesMap.put("description", "X-Axis not assigned");
			mesMap.put("img", String.valueOf(R.drawable.crossbox));
			mylist.add(mesMap);	
		}
		else if (lx!=-1 && ly==-1)
		{
			HashMap<String, String> mesMap = new HashMap<String, String>();
			mesMap.put("titre", "Left Analog Stick");
			mesMap.put("description", "Y-Axis not assigned");
			mesMap.put("img", String.valueOf(R.drawable.crossbox));
			mylist.add(mesMap);	
		}
		else
		{
			HashMap<String, String> mesMap = new HashMap<String, String>();
			mesMap.put("titre", "Left Analog Stick");
			mesMap.put("description", "Unassigned");
			mesMap.put("img", String.valueOf(R.drawable.crossbox));
			mylist.add(mesMap);	
		}

		// The right stick uses Key18 as X and Key19 as Y, with the same four outcomes as the left
		// stick.
		int rx = preferences.getInt("Key18", -1);
		int ry = preferences.getInt("Key19", -1);

		if (rx!=-1 && ry!=-1)
		{
			if(rx<100 && ry<100)
			{
				HashMap<String, String> mesMap = new HashMap<String, String>();
				mesMap.put("titre", "Right Analog Stick");
				mesMap.put("description", "Assigned");
				mesMap.put("img", String.valueOf(R.drawable.tickbox));
				mylist.add(mesMap);	
			}
			else
			{
				HashMap<String, String> mesMap = new HashMap<String, String>();
				mesMap.put("titre", "Right Analog Stick");
				mesMap.put("description", "Incorrectly Assigned.");
				mesMap.put("img", String.valueOf(R.drawable.crossbox));
				mylist.add(mesMap);	
			}
		}
		else if (rx==-1 && ry!=-1)
		{
			HashMap<String, String> mesMap = new HashMap<String, String>();
			mesMap.put("titre", "Right Analog Stick");
			mesMap.put("description", "X-Axis not assigned");
			mesMap.put("img", String.valueOf(R.drawable.crossbox));
			mylist.add(mesMap);	
		}
		else if (rx!=-1 && ry==-1)
		{
			HashMap<String, String> mesMap = new HashMap<String, String>();
			mesMap.put("titre", "Right Analog Stick");
			mesMap.put("description", "Y-Axis not assigned");
			mesMap.put("img", String.valueOf(R.drawable.crossbox));
			mylist.add(mesMap);	
		}
		else
		{
			HashMap<String, String> mesMap = new HashMap<String, String>();
			mesMap.put("titre", "Right Analog Stick");
			mesMap.put("description", "Unassigned");
			mesMap.put("img", String.valueOf(R.drawable.crossbox));
			mylist.add(mesMap);	
		}

		// The key array and the view id array are paired by index, so each row's image, title and
		// description fill the matching views in the row layout.
		SimpleAdapter mSchedule = new SimpleAdapter (this.getBaseContext(), mylist, R.layout.listsingle, new String[] {"img", "titre", "description"}, new int[] {R.id.img, R.id.titre, R.id.description});

		l.setAdapter(mSchedule);
	}
}
