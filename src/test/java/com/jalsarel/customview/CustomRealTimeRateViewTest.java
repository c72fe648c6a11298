/*
 * Draws CustomRealTimeRateView at a fixed 800x600 size onto a bitmap canvas and reads what the
 * Robolectric ShadowCanvas recorded. It checks the y-axis label texts, the smoothness text and the
 * number of path draws.
 */
package com.jalsarel.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class CustomRealTimeRateViewTest {

	private ShadowCanvas draw(List<Float> up, List<Float> down) {
		// Measure and layout give the view its 800x600 bounds before it draws; without them its
		// width and height would still be zero.
		CustomRealTimeRateView view = new CustomRealTimeRateView(RuntimeEnvironment.getApplication());
		view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 800, 600);
		view.setListData(up, down, true);
		Canvas canvas = new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		return shadowOf(canvas);
	}

	private static List<String> texts(ShadowCanvas canvas) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			texts.add(canvas.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	@Test
	public void yAxisRescalesToTheBandAboveTheMaximumAndBothCurvesAreDrawn() {
		// With a maximum of 150 the axis labels run from 0 to 200 in steps of 50. With a maximum
		// of 2, below, they run from 0 to 100 in steps of 25, so there are five labels either way.
		// For these two lists the smoothness value is expected as " 60.0".
		ShadowCanvas canvas = draw(Arrays.asList(10f, 150f, 20f), Arrays.asList(5f, 30f, 40f));
		List<String> texts = texts(canvas);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("0", "50", "100", "150", "200", "Smoothness: ")));
		assertTrue(texts.contains(" 60.0"));
		int paths = canvas.getPathPaintHistoryCount();

		ShadowCanvas axesOnly = draw(Arrays.asList(1f, 2f), Arrays.asList(1f, 2f));
		List<String> axisTexts = texts(axesOnly);
		assertTrue(axisTexts.containsAll(Arrays.asList("0", "25", "50", "75", "100")));
		assertFalse(axisTexts.contains("Smoothness: "));
		// Against the first draw's path count, the low lists draw two paths fewer and no
		// smoothness text. This difference is how the test shows that both curves were drawn for
		// the first lists.
		assertEquals(paths - 2, axesOnly.getPathPaintHistoryCount());
	}
}
