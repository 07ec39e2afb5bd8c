/*
 * Narrows TeldaLinDBHelper to Facebook-type accounts. A store counts as successful only when the
 * helper hands back the saved account.
 */
package dev.teldalin.service;

import android.content.Context;

import dev.teldalin.db.TeldaLinDBHelper;
import dev.teldalin.domain.FacebookAccount;

import java.util.List;

public class TeldaLinService {
	private TeldaLinDBHelper dbHelper;
	
	public TeldaLinService(Context context) {
		dbHelper = new TeldaLinDBHelper(context);
	}
	
	public List<FacebookAccount> getFbAccounts() {
		return dbHelper.getAccounts(FacebookAccount.Type.FACEBOOK);
	}
	
	public boolean storeFbDetail(FacebookAccount socialAccount) {
		return (dbHelper.addAccount(socialAccount) != null);
	}
	
	public boolean removeAccount(long id) {
		return dbHelper.removeAccount(id);
	}
}
