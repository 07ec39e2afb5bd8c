/*
 * Base class for the Robolectric screen tests. Before each test it starts a new GraphStandIn and
 * sets it as proxy, and after each test it stops it, so no posts, likes or comments carry over
 * between tests. The helpers build accounts and wait for results that arrive asynchronously.
 */
package dev.teldalin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import dev.teldalin.domain.FacebookAccount;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GraphStandIn;

/**
 * Runs each test against a fresh Graph stand-in that the proxy setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GraphTestCase {
	protected GraphStandIn graph;

	@Before
	public void startGraph() throws Exception {
		graph = new GraphStandIn();
		graph.useAsProxy();
	}

	@After
	public void stopGraph() {
		graph.stop();
	}

	/**
	 * Sets only the fields the screens read; id stays 0 and accessExpire stays null.
	 */
	static FacebookAccount account(String userId, String userName, String accessToken) {
		FacebookAccount account = new FacebookAccount();
		account.setType(FacebookAccount.Type.FACEBOOK);
		account.setUserId(userId);
		account.setUserName(userName);
		account.setAccessToken(accessToken);
		return account;
	}

	/** Ann's account (user 100001 in the stand-in's data), signed in. */
	protected FacebookAccount ann() throws Exception {
		// The token comes from graph.login, so it is valid only for the server of the current
		// test.
		return account("100001", "Ann Archer", graph.login("ann"));
	}

	/** Runs the main looper until the condition holds: answers and images come from other threads. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Idles the main looper once before the first check and again after each 10 ms sleep, so
		// that posts from worker threads run. The test fails once about 10 seconds have passed.
		long end = System.currentTimeMillis() + 10000;
		for (shadowOf(Looper.getMainLooper()).idle(); !condition.getAsBoolean(); shadowOf(Looper.getMainLooper()).idle()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
		}
	}
}
