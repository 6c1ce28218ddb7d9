/*
 * Presents a menu list built from string resources and routes taps to a settings dialog, a web
 * page, a feedback email or a file picker. A picked file comes back through onActivityResult,
 * which resolves its filesystem path with getPathFromUri and, for a .tpp path, hands it to
 * importProfile. importProfile parses comma-separated integers into a 20-by-9 grid, replaces one
 * column with keys from the default shared preferences, then asks for a name and writes the grid
 * into the external storage profiles folder. The context field serves the toasts, dialogs and
 * preference lookups across these steps.
 */
package com.gallanix.gamecontrollerverifier;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

public class SecondActivity extends AppCompatActivity {
	/**
	 * The activity itself, kept so toasts, dialogs and preference lookups made inside anonymous
	 * listener classes can reach it, since this there refers to the listener.
	 */
	Context context = this;
	private ListView listView;

	/**
	 * Content Uris are queried for the media DATA column and the first row's value is returned;
	 * file Uris yield their path. Any other scheme, an empty cursor or a failed query returns
	 * null, and a failure also shows a toast. The finally block closes the cursor on every path.
	 */
	private static String getPathFromUri(Context context, Uri uri) {

		// ContentProvider
		if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
			String[] projection = {MediaStore.Images.Media.DATA};
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, projection, null, null, null);
				// A null cursor from the query makes this line throw, which lands in the catch
				// below and ends in a null result.
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst()) {
					return cursor.getString(column_index);
				}
			} catch (Exception e) {

				Toast.makeText(context, "An Error has occurred!!", Toast.LENGTH_SHORT).show();

			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		// Plain file URI
		else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}

		return null;
	}

	/**
	 * Reads and reshapes the file here, then shows a naming dialog; the write happens later in the
	 * dialog's button callbacks, after this method has returned, which is why s is final.
	 */
	private void importProfile(final String file) {
		// 180 values form 20 rows of 9 columns. Short input leaves the remaining values at 0; a
		// file that cannot be opened stops the import.
		final int[] profile = new int[180];
		Scanner inputStream;
		final int[][] s = new int[20][9];
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				// A token that is not an integer is consumed and dropped by the else branch, so it
				// neither stops the read nor takes a slot in profile.
				inputStream = new Scanner(new File(file)).useDelimiter(",");
				int k = 0;
				while (inputStream.hasNext()) {
					if (inputStream.hasNextInt())
						profile[k++] = inputStream.nextInt();
					else
						inputStream.next();
				}
				inputStream.close();
			} catch (FileNotFoundException e) {
				Toast.makeText(context, "There was a problem Importing the Touch Profile.", Toast.LENGTH_SHORT).show();
				return;
			}
			for (int x = 0; x < 20; x++) {

				for (int y = 0; y < 9; y++) {
					// Row-major layout: row x, column y comes from index y + x * 9, so row 2,
					// column 5 reads profile[23].
					s[x][y] = profile[y + x * 9];
				}
			}
			// Column 5 of each row takes the key stored in the preferences
			SharedPreferences sharedPref;
			for (int r = 0; r < 20; r++) {
				sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
				// Whatever the file held in column 5 is discarded; a row with no stored Key entry
				// gets -1.
				s[r][5] = sharedPref.getInt("Key" + r, -1);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Import As");

			final EditText input = new EditText(this);
			builder.setView(input);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final Editable value1 = input.getText();
					// Only an empty name is rejected; the text is used as typed, so a name of a
					// becomes a.tpp in the profiles folder.
					if (value1.length() == 0) {
						Toast.makeText(context, "Invalid Profile Name.", Toast.LENGTH_SHORT).show();

					} else {
						try {
							File dir = new File(Environment.getExternalStorageDirectory() + "/GC2TouchPro/Profiles");
							final File profile = new File(Environment.getExternalStorageDirectory() + "/GC2TouchPro/Profiles", value1 + ".tpp");
							// The result of mkdirs is not checked; if the folder is still missing,
							// opening the file throws and the outer catch shows its toast.
							dir.mkdirs();
							// An existing profile is only replaced after a second confirmation;
							// choosing No leaves it as it was.
							if (profile.exists()) {
								AlertDialog.Builder overwriteDialog = new AlertDialog.Builder(context);
								overwriteDialog.setTitle("File Already Exists");
								overwriteDialog.setMessage("Would you like to Overwrite the Profile " + value1 + ".tpp??");
								overwriteDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {

											FileOutputStream fos = null;
											profile.createNewFile();
											// FileOutputStream truncates the existing file, so the
											// old contents are replaced, not appended to.
											fos = new FileOutputStream(profile);
											final OutputStreamWriter osw = new OutputStreamWriter(fos);
											for (int x = 0; x < 20; x++)
												for (int y = 0; y < 9; y++) {
													// Each of the 180 values is written followed by a
													// comma, row by row, giving the comma-separated
													// layout that importProfile reads.
													osw.append(String.valueOf(s[x][y])).append(",");
												}
											osw.close();
											fos.close();
											// getName gives only the last segment of the storage
											// directory, so the path in the message is shortened.
											Toast.makeText(getBaseContext(), "Succesfully Imported to " + Environment.getExternalStorageDirectory().getName() + "/GC2TouchPro/Profiles/" + value1 + ".tpp", Toast.LENGTH_SHORT).show();
										} catch (Exception e) {

											Toast.makeText(getBaseContext(), "There was a problem Importing the Touch Profile.", Toast.LENGTH_SHORT).show();
										}
									}

								});
								overwriteDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}

								});
								overwriteDialog.show();

							} else {

								// New file: written at once, in the same format as the overwrite
								// branch.
								FileOutputStream fos = null;
								profile.createNewFile();
								fos = new FileOutputStream(profile);
								final OutputStreamWriter osw = new OutputStreamWriter(fos);
								for (int x = 0; x < 20; x++)
									for (int y = 0; y < 9; y++) {
										osw.append(String.valueOf(s[x][y])).append(",");
									}
								osw.close();
								fos.close();
								Toast.makeText(getBaseContext(), "Succesfully Imported to " + Environment.getExternalStorageDirectory().getName() + "/GC2TouchPro/Profiles/" + value1 + ".tpp", Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							Toast.makeText(getBaseContext(), "There was a problem Importing the Touch profile.", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});

			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}

			});
			builder.show();
		} else {
			Toast.makeText(context, "SD Card not Mounted", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 0:
				if (resultCode == RESULT_OK) {
					Uri result = data.getData();
					try {
						// A null path from getPathFromUri makes new File throw, so an unresolvable
						// pick ends in the error toast of the catch below and never reaches
						// importProfile.
						File file1 = new File(getPathFromUri(SecondActivity.this, result));
						String path = getPathFromUri(SecondActivity.this, result);
						// Only the extension is checked; what the file holds is left to
						// importProfile's parsing.
						if (path.endsWith(".tpp")) {
							importProfile(path);
						} else {
							Toast.makeText(context, "Invalid Touch Profile. Please Select a Valid Touch Profile to import.", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Toast.makeText(context, "An Error has occured!!", Toast.LENGTH_LONG).show();
					}
				}

		}
		// Runs for every request code, after any import dialog has already been shown.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second);
		String[] Text = getResources().getStringArray(R.array.Controller);


		this.listView = (ListView) findViewById(R.id.List5);
		Text = getResources().getStringArray(R.array.Controller);


		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		String buttonLabels[] = getResources().getStringArray(R.array.Controller3);
		HashMap<String, String> map;
		String[] Data;
		int j = -1;
		Data = getResources().getStringArray(R.array.Info);
		// The row count comes from the Info array, so the Controller array must have at least that
		// many entries for the loop below.
		j = Data.length;

		int gamepad = PreferenceManager.getDefaultSharedPreferences(context).getInt("gamepad", -1);


		if (gamepad != -1 && gamepad == 0) {

			buttonLabels = getResources().getStringArray(R.array.Controller2);
		} else if (gamepad != -1 && gamepad == 1) {

			buttonLabels = getResources().getStringArray(R.array.Controller3);
		}
		for (int i = 0; i < j; i++) {
			map = new HashMap<String, String>();
			// Each row's title comes from Controller and its description from Info, and the
			// adapter binds them to the two text views of the row layout.
			map.put("titre", Text[i]);
			map.put("description", Data[i]);
			listItem.add(map);
		}

		SimpleAdapter mSchedule = new SimpleAdapter(getBaseContext(), listItem, R.layout.listsing2,
				new String[]{"titre", "description"}, new int[]{R.id.titre, R.id.description});

		listView.setAdapter(mSchedule);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				final Intent intent;
				final SharedPreferences sph;
				// Positions follow the order of the resource arrays; a tap on any position past 3
				// does nothing.
				switch (position) {

					case 0:
						final CharSequence[] sensitivity1 = {"Enable for Left Analog"};
						sph = PreferenceManager.getDefaultSharedPreferences(context);
						final SharedPreferences.Editor editor = sph.edit();
						// One-element array holding the stored AnDpad value, so the dialog opens
						// with its checkbox in the saved state.
						final boolean[] sen = new boolean[1];
						for (int buttoncount = 0; buttoncount <= 0; buttoncount++) {
							sen[buttoncount] = sph.getBoolean("AnDpad", false);
						}
						AlertDialog.Builder mBuilder1 = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
						mBuilder1.setTitle("Set Analog as DPAD");
						mBuilder1.setMultiChoiceItems(sensitivity1, sen, new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {


								// Changes are only staged on the editor; they reach the
								// preferences when Save commits, so dismissing the dialog drops
								// them.
								editor.putBoolean("AnDpad", isChecked);
							}

						});
						mBuilder1.setPositiveButton("Save", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								editor.commit();
							}

						});
						AlertDialog mDialog1 = mBuilder1.create();
						mDialog1.show();
						break;
					case 1:
						try {
							// A failure to start the viewer, such as no installed app handling the
							// link, is caught and reported by a toast.
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://gamepad-guide.example/help"));
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(context, "An Error Occured. Contact developer@mail.example.", Toast.LENGTH_SHORT).show();
						}
						break;
					case 2:
						intent = new Intent(Intent.ACTION_SENDTO,
								Uri.fromParts(
										"mailto", "developer@mail.example", null));
						intent.putExtra(Intent.EXTRA_SUBJECT, "Game Controller KeyMapper Feedback");
						// The mailto scheme limits the chooser to apps that handle email.
						startActivity(Intent.createChooser(intent, "Send email..."));
						break;
					case 3:
						// Any file may be picked; onActivityResult accepts only a .tpp path.
						intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("*/*");
						// Request code 0 is the one onActivityResult handles.
						startActivityForResult(intent, 0);
						break;


				}
			}
		});
	}
}
