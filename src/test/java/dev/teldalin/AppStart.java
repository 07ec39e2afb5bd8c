/*
 * Starts the launcher screen under Robolectric with a GraphStandIn set as proxy, then prints the
 * visible view tree as text so that the first screen can be read without a device. The proxy is
 * stopped in finally even when start-up throws.
 */
package dev.teldalin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GraphStandIn;

/**
 * The app's start, with Robolectric as the host: `mvn -B test -Dtest=AppStart`. Brings up the
 * Graph stand-in, starts the launcher screen and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		GraphStandIn graph = new GraphStandIn();
		graph.useAsProxy();
		try {
			// The explicit visible() attaches the window, so the decor view holds the laid-out
			// content before it is printed.
			AccountListView activity = Robolectric.buildActivity(AccountListView.class).create().start().resume().visible().get();
			System.out.println("== " + activity.getTitle() + " (" + activity.getClass().getSimpleName() + ")");
			print(activity.getWindow().getDecorView());
		} finally {
			graph.stop();
		}
	}

	/**
	 * Depth-first walk that skips an invisible view together with all its children. A non-empty
	 * TextView prints its text, any other view with a content description prints that in brackets,
	 * and the children are visited either way.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view.getContentDescription() != null) {
			System.out.println("[" + view.getContentDescription() + "]");
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
