/*
 * Launches the manifest's launcher activity under Robolectric, calls the inherited settle(), then
 * walks the window's view tree depth first in child order, printing each visible text on its own
 * line and a marker before it for each visible image.
 */
package com.fenvavia.mitvrd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: the stub server, then the manifest's launcher activity under Robolectric,
 * printing what its first screen shows. Run it with mvn -B test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends ServerTest {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The launch intent names the manifest's launcher activity; without one it is null and the
		// next line fails.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is loaded by the name the intent gives, and setup() drives it through create,
		// start and resume, so its views exist before printing.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		settle();
		System.out.println("== " + launch.getComponent().getShortClassName() + ": " + activity.getTitle());
		print(activity.getWindow().getDecorView());
	}

	private void print(View view) {
		// ListView comes before the ViewGroup case because it is one, and its children are only
		// the rows laid out so far.
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			// Rows come from the adapter instead, with no recycled view, so every position is
			// built and printed, off-screen rows too.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
				print(list.getAdapter().getView(i, null, list));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		} else if (view.getVisibility() == View.VISIBLE && view instanceof ImageView) {
			ImageView image = (ImageView) view;
			// There is no newline, so the marker shares a line with the next text, as in "[logo
			// 120px] News"; a drawable with no intrinsic size reports -1.
			System.out.print(image.getDrawable() == null ? "[no logo] " : "[logo " + image.getDrawable().getIntrinsicWidth() + "px] ");
		} else if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		}
	}
}
