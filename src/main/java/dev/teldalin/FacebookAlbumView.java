/*
 * Shows the photos of one album as a grid of thumbnails and opens a tapped photo in the photo
 * screen. The account and album id arrive as intent extras, and a FacebookTask fetches the album's
 * photos path. Its listener, run on the UI thread, reads each photo's thumbnail URL, full-size
 * source, id and name, downloads the thumbnail into the adapter and refreshes the grid. The three
 * string lists and the adapter grow together, so a grid position indexes the same photo in each.
 */
package dev.teldalin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.facebook.android.Facebook;

import dev.teldalin.domain.FacebookAccount;
import dev.teldalin.interfaces.PostExecuteListener;
import dev.teldalin.service.FacebookService;
import dev.teldalin.task.FacebookTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookAlbumView extends Activity {

	private Facebook facebook;
	private FacebookService facebookService;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_album);
		
		facebook = new Facebook(getString(R.string.app_id));
		facebookService = new FacebookService(this, facebook);
		
		// The account extra is required; without it the next line would throw.
		final FacebookAccount socialAccount = (FacebookAccount)getIntent().getSerializableExtra("socialAccount");
		facebook.setAccessToken(socialAccount.getAccessToken());
    	// The Facebook SDK treats an expiry of 0 as a session that does not lapse, so the stored
    	// token is used as is.
    	facebook.setAccessExpires(0L);
		
		String aid = getIntent().getStringExtra("aid");

		final AlbumAdapter albumAdapter = new AlbumAdapter(this);
		final GridView albumView = (GridView)findViewById(R.id.facebook_album);
		albumView.setAdapter(albumAdapter);
		
		// E.g. an aid of "123" gives the path "123/photos".
		FacebookTask ft = new FacebookTask(this, facebook, aid + "/photos");
		Bundle params = new Bundle();
		// Handed to the task through execute below.
		params.putString("limit", "18");
		ft.setShowProgress(true);
		ft.setPostExecuteListener(new PostExecuteListener<JSONObject>() {
			@Override
			public void postExecute(final JSONObject albumJson) {
				// Posted to the UI thread because the adapter, its refresh and the grid listener
				// are UI objects.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONArray dataArray = albumJson.getJSONArray("data");
							final List<String> bigPhotos = new ArrayList<String>();
							final List<String> pids = new ArrayList<String>();
							final List<String> pnames = new ArrayList<String>();

							final int size = dataArray.length();
							// Each pass appends one entry to every list, so index i names the same
							// photo everywhere; tapping the third cell reads position 2 in each
							// list.
							for(int i=0; i<size; i++){
								JSONObject data = dataArray.getJSONObject(i);
								
								String picture = facebookService.getDataString(data, "picture");
								bigPhotos.add(facebookService.getDataString(data, "source"));
								pids.add(facebookService.getDataString(data, "id"));
		            			pnames.add(facebookService.getDataString(data, "name"));
								Log.d("TeldaLin", "pos=" + i + ", picture=" + picture);
								// A failed download yields null, which is still added so positions
								// stay aligned; that cell just shows no image.
								albumAdapter.addDrawable(getImageFromUrl(picture));
							}
							albumAdapter.notifyDataSetChanged();
							
						    // open the tapped photo in the photo view
							albumView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
									Intent intent = new Intent(FacebookAlbumView.this, FacebookPhotoView.class);
									intent.putExtra("photoUrl", bigPhotos.get(position));
									intent.putExtra("pid", pids.get(position));
									intent.putExtra("socialAccount", socialAccount);
									intent.putExtra("pname", pnames.get(position));
						    		startActivity(intent);
								}
							});

				    	} catch (Exception e) {
				    		// A JSON error stops the loop; thumbnails added so far stay in the
				    		// adapter, but the refresh and the click listener are skipped.
				    		Log.e("TeldaLin", "Failed to request /photos.", e);
				    	}
					}
				});
			}
		});
		ft.execute(params);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns null for a malformed address, a read failure, or data Drawable cannot decode; the
	 * stream is closed even when decoding throws.
	 */
	private Drawable getImageFromUrl(String address){
		Drawable image = null;
		try{
			URL url = new URL(address);
			InputStream in = url.openStream();
			try {
				image = Drawable.createFromStream(in, "src");
			} finally {
				in.close();
			}
		}catch(MalformedURLException e){
			Log.e("TeldaLin", "Invalid address.", e);
		}catch(IOException e){
			Log.e("TeldaLin", "Failed to get the image.", e);
		}
		return image;
	}
	
	/**
	 * Holds the decoded thumbnails in arrival order; the item id is simply the position.
	 */
	private class AlbumAdapter extends BaseAdapter {

		private Context appContext;
		private List<Drawable> images;
		
		public AlbumAdapter(Context context){
			appContext = context;
			images = new ArrayList<Drawable>();
		}
		
		public boolean addDrawable(Drawable image){
			return images.add(image);
		}
		
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Drawable getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ImageView imageView;
			if(convertView == null){
				imageView = new ImageView(appContext);
				// New cells are 85 by 85 pixels, center-cropped; a recycled cell keeps these
				// settings and only gets a new drawable.
				imageView.setLayoutParams(new AbsListView.LayoutParams(85, 85));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(4, 4, 4, 4);
			}else{
				imageView = (ImageView)convertView;
			}
			imageView.setImageDrawable(images.get(position));
			return imageView;
		}
	}
}
