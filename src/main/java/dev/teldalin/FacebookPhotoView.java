/*
 * Shows one photo full size. It reads the photo URL, id, name and optional album id from the
 * intent and sets the account's token on a new client. The name is shown only when present, and
 * the image loads off the UI thread. When an album id is given, tapping the photo opens
 * FacebookAlbumView for that album with the same account.
 */
package dev.teldalin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.Facebook;

import dev.teldalin.domain.FacebookAccount;
import dev.teldalin.service.FacebookService;
import dev.util.DrawableManager;

/**
 * Full-size view of one photo, named by the "photoUrl", "pid" and "pname" extras, and of the
 * album named by "aid" when there is one. Requires the "socialAccount" extra for the token.
 */
public class FacebookPhotoView extends Activity {
	
    private DrawableManager drawableManager;
    private Facebook facebook;
    private FacebookService facebookService;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        drawableManager = new DrawableManager();
        facebook = new Facebook(getString(R.string.app_id));
        facebookService = new FacebookService(this, facebook);
        
        setContentView(R.layout.facebook_photo);
        
		String photoUrl = getIntent().getStringExtra("photoUrl");
	    // The caller must supply this extra, since its token is read just below.
	    FacebookAccount socialAccount = (FacebookAccount)getIntent().getSerializableExtra("socialAccount");
	    String pid = getIntent().getStringExtra("pid");
	    String pname = getIntent().getStringExtra("pname");
	    final String aid = getIntent().getStringExtra("aid");

	    facebook.setAccessToken(socialAccount.getAccessToken());
	    facebook.setAccessExpires(0);
	    
	    TextView nameView = (TextView)findViewById(R.id.photo_name);
	    // Without a name extra, the name view keeps its layout visibility.
	    if (pname != null) {
	    	nameView.setText(pname);
	    	nameView.setVisibility(TextView.VISIBLE);
	    }
		ImageView photoView = (ImageView)findViewById(R.id.photo);
	    drawableManager.fetchDrawableOnThread(photoUrl, photoView);
	    // Given an album id, tapping the photo opens that album.
	    if (aid != null) {
	    	photoView.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			Intent intent = new Intent(FacebookPhotoView.this, FacebookAlbumView.class);
	    			intent.putExtra("aid", aid);
	    			// Passes the account on so the album view can set the same token.
	    			intent.putExtra("socialAccount", socialAccount);
	    			startActivity(intent);
	    		}
	    	});
	    }
	    
	    LinearLayout layout = (LinearLayout) findViewById(R.id.comments);
	}
	
    @Override
    protected void onDestroy() {
      super.onDestroy();
    }
}
