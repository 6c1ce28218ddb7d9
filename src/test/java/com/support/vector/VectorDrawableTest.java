/*
 * Renders vector drawables into ARGB bitmaps and checks chosen pixels. One test loads the app's
 * gamepad icon from a started activity; the other builds a red square through square() and varies
 * group translation, clip paths and trim. draw() rasterizes each drawable at a given square size.
 */
package com.support.vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.PathParser;

import com.gallanix.gamecontrollerverifier.AutoSwitch;
import com.gallanix.gamecontrollerverifier.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * Native graphics mode makes Canvas drawing fill real pixels, which the getPixel checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VectorDrawableTest {
	private static Bitmap draw(Drawable drawable, int size) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// Without bounds a drawable has an empty rectangle and draws nothing; here it is scaled to
		// fill the bitmap.
		drawable.setBounds(0, 0, size, size);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void theAppsVectorIsServedAndDrawn() {
		AutoSwitch screen = Robolectric.buildActivity(AutoSwitch.class).setup().get();
		Drawable icon = screen.getResources().getDrawable(R.drawable.gamepad_variant, screen.getTheme());
		assertTrue(icon instanceof VectorDrawableWrapper);
		assertEquals(24, icon.getIntrinsicWidth());
		assertEquals(24, icon.getIntrinsicHeight());
		Bitmap drawn = draw(icon, 24);
		assertEquals(0xFF3F51B5, drawn.getPixel(12, 12));
		assertEquals(0, drawn.getPixel(12, 3));
		// A drawable made from the shared constant state and then mutated must still draw the same
		// picture.
		assertTrue(drawn.sameAs(draw(icon.getConstantState().newDrawable().mutate(), 24)));
	}

	/** A 50 by 50 square at the origin of a 100 by 100 viewport, drawn in red at 100 pixels. */
	private static VectorDrawableWrapper square(VectorGroup group, float trimEnd, Object... before) {
		VectorDrawableState state = new VectorDrawableState();
		state.vectorState.viewportWidth = 100;
		state.vectorState.viewportHeight = 100;
		VectorFullPath path = new VectorFullPath();
		path.nodes = PathParser.createNodesFromPathData("M0,0 L50,0 L50,50 L0,50 Z");
		path.fillColor = Color.RED;
		path.trimPathEnd = trimEnd;
		// Entries in before go ahead of the path, so a clip among them limits the square drawn
		// after it.
		group.children.addAll(Arrays.asList(before));
		group.children.add(path);
		state.vectorState.rootGroup.children.add(group);
		return new VectorDrawableWrapper(state, null);
	}

	@Test
	public void groupsClipsAndTrimsChangeWhatIsDrawn() {
		VectorGroup moved = new VectorGroup();
		moved.translateX = 50;
		moved.updateLocalMatrix();
		// The square spans x 0 to 50; shifted by 50 it covers 50 to 100, so (25,25) stays clear
		// and (75,25) is red.
		Bitmap drawn = draw(square(moved, 1), 100);
		assertEquals(0, drawn.getPixel(25, 25));
		assertEquals(Color.RED, drawn.getPixel(75, 25));

		VectorClipPath clip = new VectorClipPath();
		clip.nodes = PathParser.createNodesFromPathData("M0,0 L20,0 L20,100 L0,100 Z");
		// The clip is 20 wide, so (10,25) lies in both shapes and (30,25) only in the square.
		drawn = draw(square(new VectorGroup(), 1, clip), 100);
		assertEquals(Color.RED, drawn.getPixel(10, 25));
		assertEquals(0, drawn.getPixel(30, 25));

		// A clip in a group ahead of the square limits only that group.
		VectorGroup clipped = new VectorGroup();
		clipped.children.add(clip);
		drawn = draw(square(new VectorGroup(), 1, clipped), 100);
		assertEquals(Color.RED, drawn.getPixel(30, 25));

		// Half of the outline: along the top and down the right side, filled as a triangle.
		drawn = draw(square(new VectorGroup(), 0.5f), 100);
		// Trim 0.5 keeps 100 of the 200-unit outline, from (0,0) to (50,0) to (50,50). The closed
		// fill covers points with y below x: (40,10) yes, (10,40) no.
		assertEquals(Color.RED, drawn.getPixel(40, 10));
		assertEquals(0, drawn.getPixel(10, 40));
	}
}
