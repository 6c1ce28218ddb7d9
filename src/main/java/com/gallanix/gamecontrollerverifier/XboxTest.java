/*
 * Shows a controller test screen. Button images highlight while their mapped key codes, trigger
 * axes or hat directions are active, two stick images shift with the mapped stick axes, and two
 * text lines print raw axis values. Key mappings come from default SharedPreferences, which are
 * seeded on first run. buttonKeyCodes mirrors the buttons list by index, so every lookup loops
 * over both together. Events from other devices are consumed without effect, apart from Back,
 * volume, menu and search keys. Stick movement depends on onWindowFocusChanged, which sets the
 * stick origins and the scale from the laid-out stick height.
 */
package com.gallanix.gamecontrollerverifier;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.support.vector.ContextHelper;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class XboxTest extends AppCompatActivity
{
	Context context = this;
	StickController leftStick;
	StickController rightStick;
	AutofitTextView line1Text;
	AutofitTextView line2Text;
	AutofitTextView gameText;
	float axisX;
	float axisY;
	float axisZ;
	float axisRZ;
	float axisRX;
	float axisRY;
	float leftTrigger;
	float rightTrigger;
	float stickScale = 10.0f;
	int stickHeight;

	/**
	 * Copies each button's keyValue into buttonKeyCodes at the same index, so index i refers to
	 * the same button in both. It must run after all 14 buttons are added, because the array has
	 * exactly 14 slots.
	 */
	private void syncButtonCodes()
	{
		for (int i = 0; i < buttons.size(); ++i)
		{
			buttonKeyCodes[i] = buttons.get(i).keyValue;
		}
	}

	/**
	 * True for an event from this screen's controller; an event whose device no longer resolves
	 * counts as another device's. The keyboard service leaves this controller to default handling.
	 */
	static boolean isTestedController(InputEvent event)
	{
		// The match is an exact, case-sensitive comparison against the device name.
		return event.getDevice() != null && event.getDevice().getName().equals("XBox 360 USB Controller");
	}

	private void showConnectedToast()
	{
		LayoutInflater inflater = getLayoutInflater();
		// Builds the toast's content from the toast_image layout and shows it for the long
		// duration.
		View layout = inflater.inflate(R.layout.toast_image,
										   (ViewGroup) findViewById(R.id.relativeLayout1));
	
		Toast toast = new Toast(this);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	float leftStickX;
	float leftStickY;
	float rightStickX;
	float rightStickY;

	private void showFirstRunDialog()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
	
		// Seeds the key mapping once. When the stored xboxFirst marker is not 47 (an absent marker
		// reads as -1), it writes the marker and XKey0 to XKey23 from defaultKeyCodes, then shows
		// the notice dialog. Later launches find the marker and skip both.
		if (prefs.getInt("xboxFirst", -1) != 47)
		{
			editor.putInt("xboxFirst", 47);
	
			for (int i = 0; i < defaultKeyCodes.length; i++)
				editor.putInt("XKey" + i, defaultKeyCodes[i]);
	
			// commit writes synchronously, so the defaults are stored before onCreate reads them
			// straight afterwards.
			editor.commit();
			AlertDialog.Builder dialogue = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
			dialogue.setTitle("Important");
			dialogue.setMessage("This Interface allows you to test Emulated Gamepad inputs. \n\nPlease read the User Manual for more info.");
			dialogue.setPositiveButton("OK", null);
			dialogue.create().show();
		}
	}

	@Override
	protected void attachBaseContext(Context newBase)
	{
		// The base context is passed through ContextHelper.wrap before the activity attaches it.
		super.attachBaseContext(ContextHelper.wrap(newBase));
	}

	/**
	 * Axis ids and key codes read from preferences in onCreate; each is -1 when its preference is
	 * absent.
	 */
	int leftStickXKey;
	int leftStickYKey;
	int rightStickXKey;
	int rightStickYKey;
	int leftStickButton;
	int rightStickButton;
	XKeyConfig axisMapper;
	/**
	 * Holds the keyValue of buttons.get(i) at index i, and is filled by syncButtonCodes.
	 */
	int[] buttonKeyCodes = new int[14];
	ArrayList<XKeyButton> buttons = new ArrayList<>();
	/**
	 * Twenty-four defaults, written as XKey0 to XKey23 on first run. onCreate reads entries 14 and
	 * 15 as stick-button key codes and entries 16 to 19 as stick axis ids.
	 */
	int[] defaultKeyCodes = {19, 22, 20, 21, 100, 97, 96, 99, 109, 108, 102, 103, 17, 18, -1, -1, 0, 1, 11, 14, -1, -1, -1, -1};
	/**
	 * Hat codes from the previous gamepad motion event. They start at 0, which means centred, so a
	 * first centred event changes nothing.
	 */
	int lastHatX = 0;
	int lastHatY = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xbox_test);
		// activity and context are field initialisers set to this, so they are ready here even
		// though they are declared further down.
		Window window = activity.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	
		// Status and navigation bar colours need API 21, so older versions keep the default bar
		// colours.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.accent)));
			window.setStatusBarColor(activity.getResources().getColor(R.color.divider));
			getWindow().setNavigationBarColor(getResources().getColor(R.color.divider));
	
		}
		// Must run before the preference reads below, so that a first launch reads the seeded
		// defaults rather than -1.
		showFirstRunDialog();
		axisMapper = new XKeyConfig(context);
		// Stick and button views are looked up by id, so these lines must follow setContentView.
		leftStick = new StickController(R.id.lftstick, this, context);
		rightStick = new StickController(R.id.rstick, this, context);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		leftStickXKey = prefs.getInt("XKey16", -1);
		leftStickYKey = prefs.getInt("XKey17", -1);
		rightStickXKey = prefs.getInt("XKey18", -1);
		rightStickYKey = prefs.getInt("XKey19", -1);
		leftStickButton = prefs.getInt("XKey14", -1);
		rightStickButton = prefs.getInt("XKey15", -1);
		// The last argument goes to each XKeyButton, but highlight lookups use list position; for
		// example, list index 8 holds l1, which gets argument 10.
		buttons.add(new XKeyButton(R.id.dpadup, this, context, 0));
		buttons.add(new XKeyButton(R.id.dpadright, this, context, 1));
		buttons.add(new XKeyButton(R.id.dpaddown, this, context, 2));
		buttons.add(new XKeyButton(R.id.dpadleft, this, context, 3));
		buttons.add(new XKeyButton(R.id.face_y, this, context, 4));
		buttons.add(new XKeyButton(R.id.face_b, this, context, 5));
		buttons.add(new XKeyButton(R.id.face_a, this, context, 6));
		buttons.add(new XKeyButton(R.id.face_x, this, context, 7));
		buttons.add(new XKeyButton(R.id.l1, this, context, 10));
		buttons.add(new XKeyButton(R.id.l2, this, context, 12));
		buttons.add(new XKeyButton(R.id.r1, this, context, 11));
		buttons.add(new XKeyButton(R.id.r2, this, context, 13));
		buttons.add(new XKeyButton(R.id.select, this, context, 8));
		buttons.add(new XKeyButton(R.id.but_start, this, context, 9));
		// buttonKeyCodes only matches the list once all 14 adds are done.
		syncButtonCodes();
	
		line1Text = (AutofitTextView) findViewById(R.id.textLine1);
		line2Text = (AutofitTextView) findViewById(R.id.textLine2);
		gameText = (AutofitTextView) findViewById(R.id.gameText);
	
		gameText.setText("Press Controller Button or Move Analog Stick");
	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_gamepad_test, menu);
		return true;
	}

	/**
	 * Keeps its lastDirection across events for the whole life of the activity.
	 */
	DpadMapper inputHelper = new DpadMapper();

	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		final boolean aPressed;
		final boolean bPressed;
		final int aAxis;
		final int bAxis;
		
		//Do not override inputs for different controllers
		if (!isTestedController(event))
		{
			// Events from other or unresolved devices are consumed and ignored.
			return true;
		}
		
		// Runs only when a mapper exists and reports trigger mode. Each of its two axes then
		// drives every button whose key code equals that axis id.
		if (axisMapper != null && axisMapper.isTrigger)
		{
			// A trigger axis counts as pressed past 0.2
			aPressed = event.getAxisValue(axisMapper.aAxis) > 0.2;
			aAxis = this.axisMapper.aAxis;
			bPressed = event.getAxisValue(axisMapper.bAxis) > 0.2;
			bAxis = this.axisMapper.bAxis;
			Log.d("XTest", aPressed + " " + bPressed);
			
			// Each pass touches every matching button, so a button mapped to the axis highlights
			// at a value of 0.5 and clears at 0.1.
			if (aPressed)
			{
				for (int i = 0; i < 14; i++)
				{
					final int code = buttonKeyCodes[i];
					if (code == aAxis)
						buttons.get(i).highlight();
				}
			}
			else
			{
				for (int i = 0; i < 14; i++)
				{
					final int code = buttonKeyCodes[i];
					if (code == aAxis)
						buttons.get(i).unhighlight();
				}
			}
			
			if (bPressed)
			{
				for (int i = 0; i < 14; i++)
				{
					final int code = buttonKeyCodes[i];
					if (code == bAxis)
						buttons.get(i).highlight();
				}
			}
			else
			{
				for (int i = 0; i < 14; i++)
				{
					final int code = buttonKeyCodes[i];
					if (code == bAxis)
						buttons.get(i).unhighlight();
				}
			}
			
		}
		
		
		// isGamepadEvent is checked again here, so for events that pass it, hatXCode and hatYCode
		// never take their -1 branch.
		if (DpadMapper.isGamepadEvent(event))
		{
			final int nextX = inputHelper.hatXCode(event);
			// hatYCode runs second, so inputHelper.lastDirection ends up holding the vertical
			// result.
			final int nextY = inputHelper.hatYCode(event);
			
			// sum reaches 2 only when neither hat direction changed. For example, last (LEFT, 0)
			// and next (LEFT, 0) skip the block, while next (0, 0) clears both horizontal buttons.
			int sum = 0;
		
			if (lastHatX == nextX)
				sum += 1;
		
			if (lastHatY == nextY)
				sum += 1;
			
			if (sum != 2)
			{
			
				// Stored before highlighting, so the next event with the same hat state is
				// skipped.
				lastHatX = nextX;
				lastHatY = nextY;
				// A non-zero code highlights the buttons mapped to it; clearing happens only in
				// the centred branch below.
				if (nextX != 0)
				{
					for (int i = 0; i < 14; i++)
					{
						if (buttonKeyCodes[i] == nextX)
							buttons.get(i).highlight();
					}
				}
				else
				{
					// A centred X hat clears both horizontal D-pad buttons.
					for (int i = 0; i < 14; i++)
					{
						if (buttonKeyCodes[i] == KeyEvent.KEYCODE_DPAD_LEFT || buttonKeyCodes[i] == KeyEvent.KEYCODE_DPAD_RIGHT)
							buttons.get(i).unhighlight();
					}
				}
				
				if (nextY != 0)
				{
					for (int i = 0; i < 14; i++)
					{
						if (buttonKeyCodes[i] == nextY)
							buttons.get(i).highlight();
					}
				}
				else
				{
					// A centred Y hat likewise clears the vertical D-pad buttons.
					for (int i = 0; i < 14; i++)
					{
						if (buttonKeyCodes[i] == KeyEvent.KEYCODE_DPAD_UP || buttonKeyCodes[i] == KeyEvent.KEYCODE_DPAD_DOWN)
							buttons.get(i).unhighlight();
					}
				}
				
			}
			
		}
	
		// Stick axis ids come from preferences. Each stick position is its origin plus stickScale
		// times the axis value: origin 200, scale 10.5 and value -0.5 give 194.75.
		leftStickX = event.getAxisValue(leftStickXKey);
		leftStickY = event.getAxisValue(leftStickYKey);
		rightStickX = event.getAxisValue(rightStickXKey);
		rightStickY = event.getAxisValue(rightStickYKey);
		leftStick.moveTo(leftStick.originX + stickScale * leftStickX, leftStick.originY + stickScale * leftStickY);
		rightStick.moveTo(rightStick.originX + stickScale * rightStickX, rightStick.originY + stickScale * rightStickY);
		// These six axes and both triggers are read through fixed constants, independent of the
		// mapping, to feed the two readout lines.
		axisX = event.getAxisValue(MotionEvent.AXIS_X);
		axisY = event.getAxisValue(MotionEvent.AXIS_Y);
		axisZ = event.getAxisValue(MotionEvent.AXIS_Z);
		axisRZ = event.getAxisValue(MotionEvent.AXIS_RZ);
		axisRX = event.getAxisValue(MotionEvent.AXIS_RX);
		axisRY = event.getAxisValue(MotionEvent.AXIS_RY);
	
		leftTrigger = event.getAxisValue(MotionEvent.AXIS_LTRIGGER);
		rightTrigger = event.getAxisValue(MotionEvent.AXIS_RTRIGGER);
	
	
		line1Text.setText("AXIS_X = " + axisX + "  AXIS_Y = " + axisY + "  AXIS_Z = " + axisZ + "  AXIS_RZ = " + axisRZ);
		line2Text.setText("AXIS_RX = " + axisRX + "  AXIS_RY = " + axisRY + "  LTRIGGER = " + leftTrigger + "  RTRIGGER = " + rightTrigger);
	

		// lastDeviceName starts empty, so the first event from the controller shows the connected
		// text and toast once; later events with the same name skip both.
		if (event.getDevice() != null)
			deviceName = event.getDevice().getName();
	
		if (!deviceName.contentEquals(lastDeviceName))
		{
			gameText.setText("Controller Connected : Emulated Game Controller");
			showConnectedToast();
			lastDeviceName = deviceName;
		}
	
		return true;
	}
	
	Activity activity = this;
	String deviceName = "";
	String lastDeviceName = "";
	List<InputDevice.MotionRange> motionRanges = new ArrayList<>();
	int savedIndex = -1;
	String savedName = null;
	String savedLabel = null;
	int savedCode = -1;
	String savedText = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Handle key down events
		switch (keyCode) {
			// Returning false for volume, menu and search leaves these keys unhandled here, and
			// this happens before any device check.
			case KeyEvent.KEYCODE_VOLUME_UP:
				return false;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				return false;
			case KeyEvent.KEYCODE_MENU:
				return false;
			case KeyEvent.KEYCODE_SEARCH:
				return false;
		
			default:
				// Back is passed to the superclass for default handling, whatever device sent it.
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return (super.onKeyDown(keyCode, event));
			
				// Keys from other or unresolved devices are consumed without effect.
				if (!isTestedController(event))
				{
					return true;
				}
				
				// line2Text also carries the axis readout, so the next motion event overwrites
				// this key code.
				line2Text.setText("Key Pressed =" + keyCode);
			
				// A stick-button key presses its stick image instead of scanning the buttons. With
				// the default of -1, no key code matches.
				if (keyCode == leftStickButton || keyCode == rightStickButton)
				{
					if (keyCode == leftStickButton)
						leftStick.press();
					else
						rightStick.press();
				}
				else
				{
					// Every button mapped to this key code highlights, so duplicate mappings light
					// up together.
					for (int i = 0; i < 14; i++)
					{
						final int code = buttonKeyCodes[i];
						if (code == keyCode)
							buttons.get(i).highlight();
					}
				}
		
			
				// Uses the same connected-device check as the motion path; a toast appears only
				// when the name changes.
				if (event.getDevice() != null)
					deviceName = event.getDevice().getName();
			
				if (!deviceName.contentEquals(lastDeviceName))
				{
					gameText.setText("Controller Connected : Emulated Game Controller");
					showConnectedToast();
					lastDeviceName = deviceName;
				}

		}
	
		return true;
	}

	/**
	 * Handles the release side of onKeyDown. Back goes to the superclass, and events from other
	 * devices are still consumed by returning true. Volume, menu and search keys get no special
	 * case here.
	 */
	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event)
	{
		// Handle key up events
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return (super.onKeyUp(keyCode, event));
		
		//Do not override inputs for different controllers
		if (isTestedController(event))
		{
			// The first else belongs to the inner test and the braced else to the outer one. So a
			// stick key releases a stick, and any other key unhighlights its matching buttons.
			if (keyCode == leftStickButton || keyCode == rightStickButton)
				if (keyCode == leftStickButton)
					leftStick.release();
				else
					rightStick.release();
			else
			{
				for (int i = 0; i < 14; i++)
				{
					final int code = buttonKeyCodes[i];
					if (code == keyCode)
						buttons.get(i).unhighlight();
				}
			}
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	
		// Sizes are read only on focus gain, once layout has run; until then stickScale keeps its
		// initial value of 10.
		if (hasFocus)
		{
			ImageView imageView = (ImageView) findViewById(R.id.lftstick);
			stickHeight = imageView.getHeight();
			// The scale follows the stick image's size: a height of 128 px gives 10.5 px of travel
			// per unit of axis value.
			stickScale = 0.08203125f * stickHeight;
			// Origins come from the layout position, which moveTo does not change, so saving them
			// again on each focus gain gives the same anchor.
			leftStick.saveOrigin();
			rightStick.saveOrigin();
		}
	
	}
}
