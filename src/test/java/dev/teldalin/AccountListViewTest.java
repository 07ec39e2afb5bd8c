/*
 * Robolectric tests for the account screen. Accounts are stored through TeldaLinService before
 * AccountListView starts. The tests then read the name TextViews in the accounts layout, drive the
 * login and long-press dialogs through ShadowDialog, and check both the stored accounts and the
 * Intent each action starts.
 */
package dev.teldalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import dev.teldalin.domain.FacebookAccount;
import dev.teldalin.service.TeldaLinService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AccountListViewTest extends GraphTestCase {
	/**
	 * Uses the same application context as the activity, so accounts stored here are the ones the
	 * screen lists, and the asserts read the screen's changes back through it.
	 */
	private final TeldaLinService service = new TeldaLinService(RuntimeEnvironment.getApplication());

	private void store(String userId, String userName) {
		service.storeFbDetail(account(userId, userName, "token-" + userId));
	}

	/**
	 * Takes the name text of every child of the accounts layout that has a name view and skips the
	 * rest: each account adds two children and only the first carries R.id.name.
	 */
	private static List<String> rows(AccountListView activity) {
		LinearLayout accounts = activity.findViewById(R.id.accounts);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < accounts.getChildCount(); i++) {
			TextView name = accounts.getChildAt(i).findViewById(R.id.name);
			if (name != null) {
				rows.add(name.getText().toString());
			}
		}
		return rows;
	}

	/**
	 * Returns the whole child rather than its TextView, so clicks and long clicks reach the row's
	 * own handlers; an absent text fails the test.
	 */
	private static View row(AccountListView activity, String text) {
		LinearLayout accounts = activity.findViewById(R.id.accounts);
		for (int i = 0; i < accounts.getChildCount(); i++) {
			TextView name = accounts.getChildAt(i).findViewById(R.id.name);
			if (name != null && name.getText().toString().equals(text)) {
				return accounts.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/**
	 * Clicks the login button, types into the dialog's custom EditText and presses the given
	 * button. Idling the main looper lets work posted by the click run before the asserts.
	 */
	private static void login(AccountListView activity, String loginName, int button) {
		activity.findViewById(R.id.fb_login_btn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(loginName);
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsStoredAccountsOnEachStartWithoutDuplicates() {
		store("100001", "Ann Archer");
		store("100002", "Bob Baker");
		store("100003", "Cid Carter");
		// setup() takes the activity through create, start, resume and visible, so the rows are
		// measured and laid out for the geometry checks below.
		ActivityController<AccountListView> controller = Robolectric.buildActivity(AccountListView.class).setup();
		List<String> all = List.of("Ann Archer/100001", "Bob Baker/100002", "Cid Carter/100003");
		assertEquals(all, rows(controller.get()));

		// Every row shows whole on the screen, below the one before it with a gap between.
		LinearLayout accounts = controller.get().findViewById(R.id.accounts);
		Rect shown = new Rect();
		int bottomAbove = -1;
		// Steps by 2 to visit only the rows. Each row's visible rect must equal its full height,
		// and its top must lie strictly below the previous bottom; -1 lets a first row at top 0
		// pass.
		for (int i = 0; i < accounts.getChildCount(); i += 2) {
			View row = accounts.getChildAt(i);
			assertTrue(row.getHeight() > 0 && row.getGlobalVisibleRect(shown) && shown.height() == row.getHeight());
			assertTrue(row.getTop() > bottomAbove);
			bottomAbove = row.getBottom();
		}

		// A whole stop-restart cycle must list the same three accounts again and not append them a
		// second time.
		controller.pause().stop().restart().start().resume();
		assertEquals(all, rows(controller.get()));
	}

	@Test
	public void loginWithAKnownNameStoresTheAccountAndOpensItsFeed() {
		// The earlier cookie must be gone after login, so logging in clears stored web cookies.
		CookieManager.getInstance().setCookie("http://www.facebook.com", "session=earlier");
		AccountListView activity = Robolectric.setupActivity(AccountListView.class);

		login(activity, "ann", DialogInterface.BUTTON_POSITIVE);

		assertNull(CookieManager.getInstance().getCookie("http://www.facebook.com"));
		assertEquals(1, service.getFbAccounts().size());
		assertEquals("Ann Archer", service.getFbAccounts().get(0).getUserName());
		assertEquals(List.of("Ann Archer/100001"), rows(activity));
		Intent feed = shadowOf(activity).getNextStartedActivity();
		assertEquals(FacebookStreamView.class.getName(), feed.getComponent().getClassName());
		assertEquals("100001", ((FacebookAccount) feed.getSerializableExtra("socialAccount")).getUserId());
	}

	@Test
	public void anUnknownNameOrCancelAddsNoAccount() {
		AccountListView activity = Robolectric.setupActivity(AccountListView.class);

		// An unknown name, an empty name and a cancelled dialog in turn; none may store an
		// account, add a row or start a screen.
		login(activity, "nobody", DialogInterface.BUTTON_POSITIVE);
		login(activity, "", DialogInterface.BUTTON_POSITIVE);
		login(activity, "ann", DialogInterface.BUTTON_NEGATIVE);

		assertTrue(service.getFbAccounts().isEmpty());
		assertTrue(rows(activity).isEmpty());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void tappingARowOpensThatAccountsFeed() {
		store("100001", "Ann Archer");
		store("100002", "Bob Baker");
		AccountListView activity = Robolectric.setupActivity(AccountListView.class);

		row(activity, "Bob Baker/100002").performClick();

		Intent feed = shadowOf(activity).getNextStartedActivity();
		assertEquals(FacebookStreamView.class.getName(), feed.getComponent().getClassName());
		assertEquals("100002", ((FacebookAccount) feed.getSerializableExtra("socialAccount")).getUserId());
	}

	@Test
	public void eachRemovalDeletesThePressedAccount() {
		store("100001", "Ann Archer");
		store("100002", "Bob Baker");
		store("100003", "Cid Carter");
		AccountListView activity = Robolectric.setupActivity(AccountListView.class);

		remove(activity, "Ann Archer/100001");
		remove(activity, "Bob Baker/100002");

		assertEquals(List.of("Cid Carter/100003"), rows(activity));
		// Two children remain for the one account left, so a removal takes away both children of
		// its row.
		assertEquals(2, ((LinearLayout) activity.findViewById(R.id.accounts)).getChildCount());
		assertEquals(1, service.getFbAccounts().size());
		assertEquals("100003", service.getFbAccounts().get(0).getUserId());
	}

	/**
	 * The long click must report itself handled; the first entry of the dialog it opens must read
	 * "Remove Account", and picking it deletes that account.
	 */
	private void remove(AccountListView activity, String text) {
		assertTrue(row(activity, text).performLongClick());
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		assertEquals("Remove Account", items.getAdapter().getItem(0).toString());
		shadowOf(items).performItemClick(0);
	}

	@Test
	public void backSendsTheTaskBackInsteadOfFinishing() {
		AccountListView activity = Robolectric.setupActivity(AccountListView.class);

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		// Back must move the task behind others while the activity stays alive, so returning shows
		// the same screen again.
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertFalse(activity.isFinishing());
	}
}
