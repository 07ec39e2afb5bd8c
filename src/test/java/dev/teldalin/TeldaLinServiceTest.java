/*
 * Checks the Facebook account store of TeldaLinService under Robolectric, which gives the service
 * an Android application context. Each test stores accounts with storeFbDetail, reads them back
 * with getFbAccounts and removes them by row id with removeAccount, whose boolean says whether a
 * row went. The checks on get(0) and on sizes count only what the test itself stored, so they rely
 * on the store starting empty.
 */
package dev.teldalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dev.teldalin.domain.FacebookAccount;
import dev.teldalin.service.TeldaLinService;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TeldaLinServiceTest {
	private final TeldaLinService service = new TeldaLinService(RuntimeEnvironment.getApplication());

	/**
	 * The token is made from the user name, so "Ann Archer" gets "token-Ann Archer"; expire may be
	 * null.
	 */
	private static FacebookAccount account(String userId, String userName, Date expire) {
		FacebookAccount account = GraphTestCase.account(userId, userName, "token-" + userName);
		account.setAccessExpire(expire);
		return account;
	}

	@Test
	public void aStoredAccountReadsBackWithEveryField() {
		// Date.equals compares milliseconds, and this value is a whole number of seconds, so a
		// store that keeps only seconds still passes.
		Date expire = new Date(1893456000000L);
		FacebookAccount stored = account("100001", "Ann Archer", expire);
		assertTrue(service.storeFbDetail(stored));

		FacebookAccount read = service.getFbAccounts().get(0);
		assertEquals(stored.getId(), read.getId());
		assertEquals(FacebookAccount.Type.FACEBOOK, read.getType());
		assertEquals("100001", read.getUserId());
		assertEquals("Ann Archer", read.getUserName());
		assertEquals("token-Ann Archer", read.getAccessToken());
		assertEquals(expire, read.getAccessExpire());
	}

	@Test
	public void anAccountWithoutExpiryReadsBackWithoutOne() {
		service.storeFbDetail(account("100001", "Ann Archer", null));

		assertNull(service.getFbAccounts().get(0).getAccessExpire());
	}

	@Test
	public void addingTheSameUserAgainReplacesTheStoredRow() {
		FacebookAccount first = account("100001", "Ann", null);
		service.storeFbDetail(first);
		service.storeFbDetail(account("100002", "Bob Baker", null));
		FacebookAccount again = account("100001", "Ann Archer", null);
		service.storeFbDetail(again);

		List<FacebookAccount> accounts = service.getFbAccounts();
		assertEquals(2, accounts.size());
		// Storing user 100001 again makes a row with a new id and the count stays 2. The first id
		// then removes nothing, the new id removes the row, and only Bob Baker is left.
		assertNotEquals(first.getId(), again.getId());
		assertFalse(service.removeAccount(first.getId()));
		assertTrue(service.removeAccount(again.getId()));
		assertEquals("Bob Baker", service.getFbAccounts().get(0).getUserName());
	}

	@Test
	public void removingAnUnknownIdReturnsFalse() {
		service.storeFbDetail(account("100001", "Ann Archer", null));

		assertFalse(service.removeAccount(9999));
		assertEquals(1, service.getFbAccounts().size());
	}
}
