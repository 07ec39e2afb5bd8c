/*
 * Tests the news feed against Ann's feed on the GraphStandIn. startFeed opens FacebookStreamView
 * with her account, and openFeed also waits for the first page. Rows are built through the adapter
 * to read their fields. Other users post through the SDK directly, so refresh has newer posts to
 * find. The last two tests use FacebookService and FacebookTask on their own.
 */
package dev.teldalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.facebook.android.Util;

import dev.teldalin.domain.FacebookAccount;
import dev.teldalin.service.FacebookService;
import dev.teldalin.task.FacebookTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class FacebookStreamViewTest extends GraphTestCase {
	private FacebookStreamView activity;
	private ListView list;

	/** Starts the feed as AccountListView does. */
	private void startFeed() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacebookStreamView.class);
		intent.putExtra("socialAccount", ann());
		activity = Robolectric.buildActivity(FacebookStreamView.class, intent).setup().get();
		list = activity.findViewById(R.id.news_list);
	}

	private void openFeed() throws Exception {
		startFeed();
		// 11 rows are the first page of ten posts plus the older-posts footer at position 10.
		waitFor(() -> list.getAdapter().getCount() == 11);
	}

	private View row(int position) {
		// Builds a new row from the adapter with no recycled view, so it shows the current item
		// even when the list has not laid out that position.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** What another user of the stand-in posts meanwhile. */
	private String postAs(String login, String message) throws Exception {
		Facebook facebook = new Facebook("0");
		facebook.setAccessToken(graph.login(login));
		Bundle params = new Bundle();
		params.putString("message", message);
		return Util.parseJson(facebook.request("me/feed", params, "POST")).getString("id");
	}

	@Test
	public void firstPageShowsTheTenNewestPostsAndTheFooter() throws Exception {
		List<Runnable> requests = new ArrayList<Runnable>();
		// Collecting every AsyncTask instead of running it holds the first request back, so the
		// loading indicator can be seen before any answer arrives; running them by hand then loads
		// the page.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		startFeed();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.refresh).getVisibility());

		requests.forEach(Runnable::run);
		waitFor(() -> list.getAdapter().getCount() == 11);
		assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.refresh).getVisibility());

		View status = row(0);
		assertEquals("Bob Baker Off to the coast this weekend.", text(status, R.id.user_name_message));
		assertEquals("2 people like this", text(status, R.id.num_of_likes));
		assertEquals("3 comments", text(status, R.id.num_of_comments));
		assertEquals(View.GONE, status.findViewById(R.id.picture).getVisibility());

		View link = row(1);
		assertEquals("Cid Carter > Ann Archer You should read this.", text(link, R.id.user_name_message));
		assertEquals("Sailing for beginners", text(link, R.id.link));
		assertEquals("example.com", text(link, R.id.caption));
		assertEquals("A short guide to small boats.", text(link, R.id.description));
		assertEquals(View.GONE, link.findViewById(R.id.num_of_likes).getVisibility());
		assertEquals("1 comment", text(link, R.id.num_of_comments));

		ImageView picture = row(2).findViewById(R.id.picture);
		assertEquals(View.VISIBLE, picture.getVisibility());
		// The thumbnail arrives on another thread, so the drawable is awaited before its size is
		// read.
		waitFor(() -> picture.getDrawable() != null);
		assertEquals(40, picture.getDrawable().getIntrinsicWidth());

		assertEquals("http://example.com/tides", text(row(5), R.id.link));
		assertEquals(activity.getString(R.string.older_posts), text(row(10), R.id.load_older_posts));
	}

	@Test
	public void refreshFromTheImageOrTheMenuPutsNewerPostsOnTop() throws Exception {
		openFeed();
		String first = postAs("bob", "Back home.");
		activity.findViewById(R.id.refresh).performClick();
		// Refresh puts only the newer post on top: 11 rows become 12 with Bob's post at 0. The
		// menu item does the same: 13 rows, with Cid's post above Bob's.
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals(first, ((JSONObject) list.getAdapter().getItem(0)).getString("id"));

		String second = postAs("cid", "Welcome back!");
		shadowOf(activity).clickMenuItem(R.id.refresh);
		waitFor(() -> list.getAdapter().getCount() == 13);
		assertEquals(second, ((JSONObject) list.getAdapter().getItem(0)).getString("id"));
		assertEquals(first, ((JSONObject) list.getAdapter().getItem(1)).getString("id"));
		assertEquals("Cid Carter Welcome back!", text(row(0), R.id.user_name_message));
	}

	@Test
	public void theFooterAppendsOlderPostsUntilNoneAreLeft() throws Exception {
		openFeed();

		// The footer appends the two older posts after the ten: 12 posts, with the footer now at
		// 12 saying there are no more.
		row(10).performClick();
		waitFor(() -> list.getAdapter().getCount() == 13);

		assertEquals("Hello, everyone.", ((JSONObject) list.getAdapter().getItem(11)).getString("message"));
		View footer = row(12);
		assertEquals(activity.getString(R.string.no_more_post), text(footer, R.id.load_older_posts));

		// A further press with nothing left keeps the text and adds no row; idling lets any posted
		// work run before the check.
		footer.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.no_more_post), text(footer, R.id.load_older_posts));
		assertEquals(13, list.getAdapter().getCount());
	}

	@Test
	public void aFailedReplyKeepsTheFeedAndOffersRefreshAndOlderPostsAgain() throws Exception {
		openFeed();
		// With the server stopped both requests fail. Refresh must show again and the footer must
		// be clickable again with its older-posts text, leaving the feed at 11 rows.
		graph.stop();

		activity.findViewById(R.id.refresh).performClick();
		waitFor(() -> activity.findViewById(R.id.refresh).getVisibility() == View.VISIBLE);
		View footer = row(10);
		footer.performClick();
		waitFor(() -> footer.isClickable());

		assertEquals(activity.getString(R.string.older_posts), text(footer, R.id.load_older_posts));
		assertEquals(11, list.getAdapter().getCount());
	}

	@Test
	public void shareSendsTheStatusAndCancelSendsNothing() throws Exception {
		openFeed();

		// Cancel first, then share: only the shared status arrives, as a 12th row on top above
		// Bob's former first post.
		share("Cancelled thought", DialogInterface.BUTTON_NEGATIVE);
		share("Sunny today.", DialogInterface.BUTTON_POSITIVE);

		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("Ann Archer Sunny today.", text(row(0), R.id.user_name_message));
		assertEquals("Bob Baker Off to the coast this weekend.", text(row(1), R.id.user_name_message));
	}

	/**
	 * Opens the share dialog from the comment view, checks its prompt, types into its custom
	 * EditText and presses the chosen button.
	 */
	private void share(String status, int button) {
		activity.findViewById(R.id.comment).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("What's on your mind?", shadowOf(dialog).getMessage());
		((EditText) shadowOf(dialog).getView()).setText(status);
		dialog.getButton(button).performClick();
	}

	@Test
	public void theAccountsMenuItemOpensTheAccountList() throws Exception {
		openFeed();

		shadowOf(activity).clickMenuItem(R.id.accounts);

		assertEquals(AccountListView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tappingAPostOpensItsDetailAndTheFooterDoesNot() throws Exception {
		openFeed();

		// An item click on the footer at position 10 starts nothing; one on position 1 starts the
		// detail screen with that post's JSON and the account.
		list.performItemClick(row(10), 10, 10);
		assertNull(shadowOf(activity).getNextStartedActivity());
		list.performItemClick(row(1), 1, 1);

		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(FacebookItemDetailView.class.getName(), detail.getComponent().getClassName());
		assertEquals("100003_2", new JSONObject(detail.getStringExtra("jsonObject")).getString("id"));
		assertEquals("100001", ((FacebookAccount) detail.getSerializableExtra("socialAccount")).getUserId());
	}

	@Test
	public void createdTimeIsNullWhenAbsentEmptyWhenUnreadableElseFormatted() throws Exception {
		// UTC and the US locale make the output predictable: 10:00 at +0000 renders as 10:00 AM.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		Locale.setDefault(Locale.US);
		FacebookService service = new FacebookService(RuntimeEnvironment.getApplication(), new Facebook("0"));

		// No created_time gives null, an unparsable one gives the empty string, and a parsable one
		// gives the formatted date.
		assertNull(service.getCreatedDateTime(new JSONObject()));
		assertEquals("", service.getCreatedDateTime(new JSONObject().put("created_time", "yesterday")));
		assertEquals("May 01, 2011 at 10:00 AM",
				service.getCreatedDateTime(new JSONObject().put("created_time", "2011-05-01T10:00:00+0000")));
	}

	@Test
	public void aTaskTakesGetPostOrDeleteInAnyCaseAndNothingElse() throws Exception {
		FacebookTask task = new FacebookTask(RuntimeEnvironment.getApplication(), new Facebook("0"), "me/feed");
		// A method other than GET, POST or DELETE is rejected at once with
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> task.setMethod("PUT"));

		Facebook facebook = new Facebook("0");
		facebook.setAccessToken(graph.login("ann"));
		FacebookTask post = new FacebookTask(RuntimeEnvironment.getApplication(), facebook, "me/feed");
		// Lower case is accepted. With progress off no dialog is involved, and the listener gets
		// the parsed reply, whose id starts with Ann's user id.
		post.setMethod("post");
		post.setShowProgress(false);
		List<JSONObject> results = new ArrayList<JSONObject>();
		post.setPostExecuteListener(results::add);
		Bundle params = new Bundle();
		params.putString("message", "Sent by a task.");
		post.execute(params);

		waitFor(() -> !results.isEmpty());
		assertTrue(results.get(0).getString("id").startsWith("100001_"));
	}
}
