/*
 * Lists the stored Facebook accounts as tappable rows, lets the user sign in to add another, opens
 * an account's stream when its row is tapped, and removes an account through a long-press menu.
 * onStart rebuilds every row from the service, and a completed login appends one more row built
 * the same way. Each row's view id and tag equal its account's index in fbAccounts, and the menu
 * item id carries that index back, so onContextItemSelected can find both the account and its row.
 * The back key sends the task behind others instead of closing this screen.
 */
package dev.teldalin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import dev.teldalin.domain.FacebookAccount;
import dev.teldalin.service.TeldaLinService;
import dev.util.MyLog;

import java.util.List;

import org.json.JSONObject;

public class AccountListView extends Activity {

	private final static MyLog log = MyLog.getLogger(FacebookStreamView.class);
	
	private final static String[] FB_PERMISSIONS = { "publish_stream", "read_stream", "offline_access", "friends_photos" };

	private final TeldaLinService teldaLinService = new TeldaLinService(this);

	/**
	 * Filled in onStart; its indices must stay in step with the rows' ids and tags, so removed
	 * accounts are replaced by null rather than taken out.
	 */
	private List<FacebookAccount> fbAccounts;
	
	private LinearLayout accounts;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_list);
		
		// Holds two children per account, the account row and then a spacer row, and removal
		// depends on that pairing.
		accounts = (LinearLayout)findViewById(R.id.accounts);
		
		ImageButton fbLogin = (ImageButton)findViewById(R.id.fb_login_btn);
		fbLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Facebook facebook = new Facebook(getString(R.string.app_id));
				// Cookies are cleared before authorizing so the login dialog does not pick up an
				// earlier web sign-in.
				Util.clearCookies(AccountListView.this);
				facebook.authorize(AccountListView.this, FB_PERMISSIONS, new Facebook.DialogListener() {
					@Override
					public void onFacebookError(FacebookError e) {
						log.d("fbLogin-onFacebookError", "facebookError=" + e.getMessage());
					}

					@Override
					public void onError(DialogError e) {
						log.d("fbLogin-onError", "dialogError=" + e.getMessage());
					}

					@Override
					public void onComplete(Bundle values) {
						final String accessToken = values.getString("access_token");
						// The expiry is only logged; the stored account keeps the token but not
						// its lifetime.
						final String accessExpire = values.getString("expires_in");
						log.d("fbLogin-onComplete", "fb accessToken=" + (accessToken != null ? "<hidden>" : null) + ", expires=" + accessExpire);
						try {
							// Runs on this same Facebook object, which the completed authorize
							// call has given the token; any failure in the request, the JSON or
							// the storing lands in the catch and no row is added.
							String response = facebook.request("me");
							JSONObject me = Util.parseJson(response);
							final String id = me.getString("id"); 
				            final String name = me.getString("name");
				            final FacebookAccount socialAccount = new FacebookAccount();
				            socialAccount.setUserId(id);
				            socialAccount.setUserName(name);
				            socialAccount.setAccessToken(accessToken);
				            socialAccount.setType(FacebookAccount.Type.FACEBOOK);
				            
				            teldaLinService.storeFbDetail(socialAccount);

				            fbAccounts.add(socialAccount);
				            // The new account takes the next index, e.g. with three loaded
				            // accounts it gets 3, the same index onStart would give it on the next
				            // rebuild.
				            int pos = fbAccounts.size()-1;
				            final View view = getLayoutInflater().inflate(R.layout.facebook_account, null);
				            view.setId(pos);
				            view.setTag(new Integer(pos));
				            accounts.addView(view);
				            accounts.addView(getLayoutInflater().inflate(R.layout.space, null));
				            
				            TextView nameView = (TextView)view.findViewById(R.id.name);
				            nameView.setTag(new Integer(pos));
				            nameView.setText(name+"/"+id);
				            
				            view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(AccountListView.this, FacebookStreamView.class);
						        	intent.putExtra("socialAccount", socialAccount);
									startActivity(intent);
								}
							});
				            registerForContextMenu(view);
				            
				            // Opens the new account's stream at once, without waiting for a tap on
				            // its row.
				            Intent intent = new Intent(AccountListView.this, FacebookStreamView.class);
				        	intent.putExtra("socialAccount", socialAccount);
							startActivity(intent);
				            
				            log.d("fbLogin-onComplete", "fb id=" + id + ", name=" + name);
						} catch (Exception e) {
							log.e("fbLogin-onComplete", "Failed to request /me", e);
						}
					}

					@Override
					public void onCancel() {
						log.d("fbLogin-onCancel", "onCancel");
					}
				});
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Reloaded on every start, so returning from another screen re-reads storage and drops any
		// null gaps left by removals; removeAllViews keeps rows from doubling.
		fbAccounts = teldaLinService.getFbAccounts();
		log.d("onStart", "fbAccounts.size()=" + fbAccounts.size());
		
		accounts.removeAllViews();
		int pos = 0;
        for(final FacebookAccount fb : fbAccounts){
            final View view = getLayoutInflater().inflate(R.layout.facebook_account, null);
            view.setId(pos);
            view.setTag(new Integer(pos));
            accounts.addView(view);
            accounts.addView(getLayoutInflater().inflate(R.layout.space, null));
            
            TextView name = (TextView)view.findViewById(R.id.name);
            name.setTag(new Integer(pos));
            // Incremented only after both tags are set, so the first row gets index 0.
            pos++;
            name.setText(fb.getUserName()+"/"+fb.getUserId());
            
            // The listener captures the account itself, so a tap still opens the right account
            // even after earlier rows are removed.
            view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AccountListView.this, FacebookStreamView.class);
		        	intent.putExtra("socialAccount", fb);
					startActivity(intent);
				}
			});
            registerForContextMenu(view);
        }
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The row's tag is its index, which becomes the menu item's id.
		Integer pos = (Integer)v.getTag();
		log.d("onCreateContextMenu", "pos=" + pos);
		menu.add(0, pos, 0, "Remove Account");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int pos = item.getItemId();
		log.d("onContextItemSelected", "pos=" + pos);
		
		if(item.getTitle().equals("Remove Account")){
			// E.g. with accounts a, b, c and b removed, the list becomes a, null, c, and the row
			// with id 2 still maps to c.
			FacebookAccount fbAccount = fbAccounts.get(pos);
			if(teldaLinService.removeAccount(fbAccount.getId())){
				// Leaves a gap, so the later rows' indices still name their accounts.
				fbAccounts.set(pos, null);
				// The row and the spacer row after it go together.
				accounts.removeViews(accounts.indexOfChild(accounts.findViewById(pos)), 2);
			}
		}

		return false;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// A repeat count of 0 reacts only to the first press event; moveTaskToBack(true) keeps
		// this activity alive in the background.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			moveTaskToBack(true);
			handled = true;
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
