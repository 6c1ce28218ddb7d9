package com.gallanix.gamecontrollerverifier;

import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here: launches the home screen and prints the rows
 * it lists. Run it with: mvn -q test -Dtest=AppStart (the test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListAdapter rows = home.getListView().getAdapter();
		System.out.println(home.getTitle());
		for (int i = 0; i < rows.getCount(); i++)
			System.out.println("  " + rows.getItem(i));
	}
}
