/*
 * Tests the photo and album screens against the GraphStandIn. The photo screen is opened with the
 * extras the detail screen sends; it must load the large image and lead to its album. The album
 * screen is opened with only an album id; it must show a grid of at most 18 photos, and tapping
 * one opens the photo screen.
 */
package dev.teldalin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import dev.teldalin.domain.FacebookAccount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PhotoAndAlbumTest extends GraphTestCase {

	@Test
	public void thePhotoScreenShowsTheMessageAndTheLargePhotoAndLeadsToItsAlbum() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacebookPhotoView.class);
		intent.putExtra("photoUrl", "http://graph.facebook.com/photos/600001_n.jpg");
		intent.putExtra("pid", "600001");
		intent.putExtra("aid", "500001");
		intent.putExtra("pname", "Harbour at dawn");
		intent.putExtra("socialAccount", ann());
		FacebookPhotoView activity = Robolectric.buildActivity(FacebookPhotoView.class, intent).setup().get();

		assertEquals("Harbour at dawn", ((TextView) activity.findViewById(R.id.photo_name)).getText().toString());
		ImageView photo = activity.findViewById(R.id.photo);
		// The large image loads off the main thread, so its drawable is awaited before its width
		// is read.
		waitFor(() -> photo.getDrawable() != null);
		assertEquals(80, photo.getDrawable().getIntrinsicWidth());

		photo.performClick();
		// Tapping the photo passes on only the album id and the account, not the photo's own
		// extras.
		Intent album = shadowOf(activity).getNextStartedActivity();
		assertEquals(FacebookAlbumView.class.getName(), album.getComponent().getClassName());
		assertEquals("500001", album.getStringExtra("aid"));
		assertEquals("100001", ((FacebookAccount) album.getSerializableExtra("socialAccount")).getUserId());
	}

	@Test
	public void theAlbumShowsAtMostEighteenPhotosAndOpensTheTappedOne() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacebookAlbumView.class);
		intent.putExtra("aid", "500001");
		intent.putExtra("socialAccount", ann());
		FacebookAlbumView activity = Robolectric.buildActivity(FacebookAlbumView.class, intent).setup().get();
		GridView grid = activity.findViewById(R.id.facebook_album);

		// A first child means the grid has been filled and laid out; the adapter then holds 18
		// items, the cap named in the test.
		waitFor(() -> grid.getChildCount() > 0);
		assertEquals(18, grid.getAdapter().getCount());
		assertEquals(40, ((ImageView) grid.getChildAt(0)).getDrawable().getIntrinsicWidth());

		// Position 2 is the third photo, 600003 named Lighthouse, and its large address, photo id
		// and name go on as extras.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Intent photo = shadowOf(activity).getNextStartedActivity();
		assertEquals(FacebookPhotoView.class.getName(), photo.getComponent().getClassName());
		assertEquals("http://graph.facebook.com/photos/600003_n.jpg", photo.getStringExtra("photoUrl"));
		assertEquals("600003", photo.getStringExtra("pid"));
		assertEquals("Lighthouse", photo.getStringExtra("pname"));
	}
}
