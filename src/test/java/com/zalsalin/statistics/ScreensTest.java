package com.zalsalin.statistics;

import static com.zalsalin.statistics.AppState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.zalsalin.statistics.activitys.MainActivity;
import com.zalsalin.statistics.activitys.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void setUp() throws Exception {
		reset();
	}

	@Test
	public void startShowsLayoutAndRecordsLaunch() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		for (int id : new int[] { R.id.mainbtn1, R.id.mainbtn2, R.id.edittext }) {
			assertEquals(View.VISIBLE, main.get().findViewById(id).getVisibility());
		}
		assertTrue(ZalsalinConfig.DEBUG_MODE);
		main.pause();
		settle();
		assertEquals("tagOncreate", db().getEvent().get(0).getTag());
		assertEquals(1, db().getLaunch().size());
	}
}
