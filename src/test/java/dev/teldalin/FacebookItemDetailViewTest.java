/*
 * Tests the single-post screen. Each test fetches a post from Ann's me/home feed on the
 * GraphStandIn and opens FacebookItemDetailView with the post as a JSON string and Ann's account
 * as extras. It then checks the fields, the like and comment round trips read back through the
 * same Graph paths, and which screen each link or picture starts. Answers that arrive off the main
 * thread are awaited with waitFor.
 */
package dev.teldalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.facebook.android.Util;

import dev.teldalin.domain.FacebookAccount;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FacebookItemDetailViewTest extends GraphTestCase {
	/**
	 * Set by post() and read by open(JSONObject) and the Graph checks, so post() must run before
	 * open in every test.
	 */
	private FacebookAccount account;
	private FacebookItemDetailView activity;

	/** Opens the post as the feed hands it on. */
	private void open(String postId) throws Exception {
		open(post(postId));
	}

	/** The post as Ann's feed holds it. */
	private JSONObject post(String postId) throws Exception {
		account = ann();
		// Reads Ann's feed through the SDK with her token and scans data for the id; the object is
		// returned as is, so a test can edit it before opening.
		JSONArray feed = Util.parseJson(graph(account, "me/home")).getJSONArray("data");
		for (int i = 0; i < feed.length(); i++) {
			if (feed.getJSONObject(i).getString("id").equals(postId)) {
				return feed.getJSONObject(i);
			}
		}
		throw new AssertionError("no post " + postId);
	}

	private void open(JSONObject post) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacebookItemDetailView.class);
		intent.putExtra("jsonObject", post.toString());
		intent.putExtra("socialAccount", account);
		activity = Robolectric.buildActivity(FacebookItemDetailView.class, intent).setup().get();
	}

	private static String graph(FacebookAccount account, String path) throws Exception {
		// A separate client carrying only the account's token, so the checks read what the server
		// now holds, apart from the screen's own state.
		Facebook facebook = new Facebook("0");
		facebook.setAccessToken(account.getAccessToken());
		return facebook.request(path);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	private LinearLayout comments() {
		return activity.findViewById(R.id.comments);
	}

	private static String comment(LinearLayout comments, int i) {
		return ((TextView) comments.getChildAt(i).findViewById(R.id.user_name_message)).getText().toString();
	}

	@Test
	public void showsThePostItsCommentsAndTheLikeButton() throws Exception {
		open("100003_2");

		assertEquals("Cid Carter > Ann Archer You should read this.", text(R.id.user_name_message));
		assertTrue(text(R.id.time).contains("2011"));
		assertEquals("Sailing for beginners", text(R.id.link));
		assertEquals("example.com", text(R.id.caption));
		assertEquals("A short guide to small boats.", text(R.id.description));
		assertEquals("1 comment", text(R.id.num_of_comments));
		// A post with no likes hides the likes line instead of showing a count of zero.
		assertEquals(View.GONE, visibility(R.id.num_of_likes));
		assertEquals(1, comments().getChildCount());
		assertEquals("Ann Archer Thanks!", comment(comments(), 0));
		assertEquals(View.GONE, visibility(R.id.show_more_comments));

		// Whether Ann already likes the post is looked up after start, so the test waits for the
		// buttons to settle: not liked leaves the like button showing.
		waitFor(() -> visibility(R.id.fb_unlike_btn) == View.GONE);
		assertEquals(View.VISIBLE, visibility(R.id.fb_like_btn));
	}

	@Test
	public void likeAndUnlikeSendTheirRequestsAndSwapTheButtons() throws Exception {
		open("100002_1");
		assertEquals("2 people like this", text(R.id.num_of_likes));
		// Ann is among the 2 likers of 100002_1, so once the lookup returns the unlike button
		// shows.
		waitFor(() -> visibility(R.id.fb_like_btn) == View.GONE);

		activity.findViewById(R.id.fb_unlike_btn).performClick();
		waitFor(() -> visibility(R.id.fb_like_btn) == View.VISIBLE);
		assertEquals(View.GONE, visibility(R.id.fb_unlike_btn));
		// After the unlike only Cid remains among the stored likes, so the request reached the
		// server and removed Ann.
		assertEquals("[{\"id\":\"100003\",\"name\":\"Cid Carter\"}]",
				Util.parseJson(graph(account, "100002_1/likes")).getJSONArray("data").toString());

		activity.findViewById(R.id.fb_like_btn).performClick();
		waitFor(() -> visibility(R.id.fb_unlike_btn) == View.VISIBLE);
		assertEquals(View.GONE, visibility(R.id.fb_like_btn));
		assertEquals(2, Util.parseJson(graph(account, "100002_1/likes")).getJSONArray("data").length());
	}

	@Test
	public void aCommentIsPostedTrimmedBlankIsNotAndClearHidesThePanel() throws Exception {
		open("100003_2");
		EditText input = activity.findViewById(R.id.comment_input);

		activity.findViewById(R.id.fb_comment_btn).performClick();
		assertEquals(View.VISIBLE, visibility(R.id.comment_input_panel));
		// Whitespace alone counts as blank. Submitting it posts nothing but still hides the panel;
		// the later count of 2 comments shows nothing was posted.
		input.setText("   ");
		activity.findViewById(R.id.submit_comment).performClick();
		assertEquals(View.GONE, visibility(R.id.comment_input_panel));

		activity.findViewById(R.id.fb_comment_btn).performClick();
		input.setText("  See you there.  ");
		activity.findViewById(R.id.submit_comment).performClick();
		// The input is cleared and the panel hidden at once, while the new comment row appears
		// only after the reply. The stored message has its spaces trimmed and follows the existing
		// comment at index 1.
		assertEquals("", input.getText().toString());
		assertEquals(View.GONE, visibility(R.id.comment_input_panel));
		waitFor(() -> comments().getChildCount() == 2);
		assertEquals("Ann Archer See you there.", comment(comments(), 1));
		JSONArray stored = Util.parseJson(graph(account, "100003_2/comments")).getJSONArray("data");
		assertEquals(2, stored.length());
		assertEquals("See you there.", stored.getJSONObject(1).getString("message"));

		activity.findViewById(R.id.fb_comment_btn).performClick();
		input.setText("Draft");
		// Clear empties the draft and hides the panel without posting anything.
		activity.findViewById(R.id.clear_comment).performClick();
		assertEquals("", input.getText().toString());
		assertEquals(View.GONE, visibility(R.id.comment_input_panel));
	}

	@Test
	public void showMoreLoadsAllCommentsInPlaceOfTheEmbeddedOnes() throws Exception {
		open("100002_1");
		// The post has 3 comments but embeds 2. Show more must replace the embedded rows with all
		// 3 fetched ones, not append to them, and hide itself.
		assertEquals(2, comments().getChildCount());
		assertEquals(View.VISIBLE, visibility(R.id.show_more_comments));

		activity.findViewById(R.id.show_more_comments).performClick();

		waitFor(() -> comments().getChildCount() == 3);
		assertEquals("Ann Archer Have fun!", comment(comments(), 0));
		assertEquals("Ann Archer And photos.", comment(comments(), 2));
		assertEquals(View.GONE, visibility(R.id.show_more_comments));
	}

	@Test
	public void aPhotoPostOpensThePhotoScreenFromItsLinkOrPicture() throws Exception {
		open("100002_3");

		// The link text and the picture of a photo post both start FacebookPhotoView with the same
		// extras: the large photo address, photo id, album id, photo name and the account.
		for (int id : new int[] { R.id.link, R.id.picture }) {
			activity.findViewById(id).performClick();
			Intent photo = shadowOf(activity).getNextStartedActivity();
			assertEquals(FacebookPhotoView.class.getName(), photo.getComponent().getClassName());
			assertEquals("http://graph.facebook.com/photos/600001_n.jpg", photo.getStringExtra("photoUrl"));
			assertEquals("600001", photo.getStringExtra("pid"));
			assertEquals("500001", photo.getStringExtra("aid"));
			assertEquals("Harbour at dawn", photo.getStringExtra("pname"));
			assertEquals("100001", ((FacebookAccount) photo.getSerializableExtra("socialAccount")).getUserId());
		}
	}

	@Test
	public void aPhotoLinkInAnotherFormOrWithoutAPictureStillOpensThePhotoScreen() throws Exception {
		// A set=a.ALBUM&fbid=PHOTO link without a picture still gives pid and aid but no photoUrl.
		// A /photos/a.ALBUM/PHOTO/ link with a picture gives the photoUrl but no pid.
		JSONObject post = post("100002_3");
		post.remove("picture");
		post.put("link", "http://www.facebook.com/photo.php?set=a.500001&fbid=600001");
		open(post);
		activity.findViewById(R.id.link).performClick();
		Intent photo = shadowOf(activity).getNextStartedActivity();
		assertEquals("600001", photo.getStringExtra("pid"));
		assertEquals("500001", photo.getStringExtra("aid"));
		assertNull(photo.getStringExtra("photoUrl"));

		post = post("100002_3");
		post.put("link", "http://www.facebook.com/photos/a.500001/600001/");
		open(post);
		activity.findViewById(R.id.picture).performClick();
		photo = shadowOf(activity).getNextStartedActivity();
		assertEquals(FacebookPhotoView.class.getName(), photo.getComponent().getClassName());
		assertEquals("http://graph.facebook.com/photos/600001_n.jpg", photo.getStringExtra("photoUrl"));
		assertNull(photo.getStringExtra("pid"));
	}

	@Test
	public void anyOtherPostsLinkOpensInABrowser() throws Exception {
		open("100003_2");

		activity.findViewById(R.id.link).performClick();

		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals(Uri.parse("http://example.com/sailing"), browser.getData());
		// No component means an implicit VIEW Intent, left to whatever browser handles the
		// address.
		assertNull(browser.getComponent());
	}
}
