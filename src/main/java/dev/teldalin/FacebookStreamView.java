/*
 * Shows the signed-in user's Facebook home feed ("me/home") in a list, ten posts per request.
 * refreshNewsFeed runs a FacebookTask: on first load it appends posts, and later it inserts newer
 * posts at the top using the since value taken from the stored "previous" paging URL. The
 * adapter's last row takes the until value from the stored "next" paging URL and appends older
 * posts through FacebookService. olderUrl and newerUrl are shared state that each reply rewrites.
 * Tapping a post opens FacebookItemDetailView, and the status dialog posts through FacebookService
 * and then refreshes.
 */
package dev.teldalin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;

import dev.teldalin.domain.FacebookAccount;
import dev.teldalin.interfaces.PostExecuteListener;
import dev.teldalin.service.FacebookService;
import dev.teldalin.service.TeldaLinService;
import dev.teldalin.task.FacebookTask;
import dev.util.DrawableManager;
import dev.util.MyLog;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookStreamView extends Activity {
	private static final MyLog log = MyLog.getLogger(FacebookStreamView.class);
	/**
	 * Id passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_COMMENT_INPUT = 1;
	
	private final TeldaLinService teldaLinService = new TeldaLinService(this);
	private FacebookViewAdapter facebookViewAdapter;
	private DrawableManager drawableManager;
	/**
	 * "next" paging URL from the latest reply; null makes the last row show the no-more-posts text
	 * and makes its click do nothing.
	 */
	private String olderUrl = null;
	/**
	 * "previous" paging URL. While it is null, refreshNewsFeed sends no since and appends; once
	 * set, replies are inserted at the top.
	 */
	private String newerUrl = null;
	private Facebook facebook;
	private FacebookAccount socialAccount;
	private FacebookService facebookService;
	
	/**
	 * A single EditText serves as the status dialog's content view each time the dialog is shown.
	 */
	private EditText statusInput;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		log.d("onCreate", "Creating the activity.");
		
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.facebook_stream);
	    
		statusInput = new EditText(this);
	    facebook = new Facebook(getString(R.string.app_id));
	    facebookService = new FacebookService(this, facebook);
	    
		// The launching intent must carry a FacebookAccount under "socialAccount"; its token
		// authorizes every request made here.
		socialAccount = (FacebookAccount) getIntent().getSerializableExtra("socialAccount");
		
		facebook.setAccessToken(socialAccount.getAccessToken());
		facebook.setAccessExpires(0);
		
		ListView listView = getListView();
		listView.setBackgroundColor(Color.WHITE);
		
		if (facebookViewAdapter == null) {
			facebookViewAdapter = new FacebookViewAdapter();
		}
		listView.setAdapter(facebookViewAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last row is the "older posts" row and has no detail view
				if (position != facebookViewAdapter.getCount() - 1) {
					// Positions below getCount() - 1 map straight to the adapter's list index.
					JSONObject data = facebookViewAdapter.getItem(position);
					Intent intent = new Intent(FacebookStreamView.this, FacebookItemDetailView.class);
					intent.putExtra("jsonObject", data.toString());
					intent.putExtra("socialAccount", socialAccount);
					startActivity(intent);				
				}
		    }
		});

		// Rows fetch their images through this manager, so it must exist before the list draws its
		// first post row.
		drawableManager = new DrawableManager();
		
		// newerUrl is still null here, so the first reply is appended in order.
		refreshNewsFeed(null);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_COMMENT_INPUT:
			// The dialog is built once and then reused, so the text typed last time is cleared on
			// every show.
			statusInput.setText("");
			break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case DIALOG_COMMENT_INPUT:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Share posts the typed text, and the callback refreshes so the new post arrives as a
			// newer item at the top.
			builder.setMessage("What's on your mind?")
			       .setCancelable(true)
			       .setPositiveButton("Share", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   String status = statusInput.getText().toString();
			        	   facebookService.postStatus(status, new PostExecuteListener<JSONObject>() {
			        		   public void postExecute(JSONObject result) {
			        			   refreshNewsFeed(null);
			        		   }
			        	   });
			           }
			       }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       }).setView(statusInput);
			dialog = builder.create();			
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.facebook_view_menu, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; unknown ids defer to the superclass.
		boolean ret = true;
	    switch (item.getItemId()) {
	    case R.id.accounts:
			Intent intent = new Intent(this, AccountListView.class);
			startActivity(intent);
	        break;
	    case R.id.refresh:
	    	refreshNewsFeed(null);
	    	break;
	    default:
	        ret = super.onOptionsItemSelected(item);
	        break;
	    }
	    
	    return ret;
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}

	private ListView getListView() {
		return (ListView) findViewById(R.id.news_list);
	}
	
	public void refreshNewsFeed(View v) {
		getListView();
		
		startLoadingAnimation();

		// Each refresh reads the "me/home" feed.
		FacebookTask ft = new FacebookTask(this, facebook, "me/home");
		Bundle params = new Bundle();
		
		log.d("refreshNewsFeed", "newerUrl=" + newerUrl);
		
		if (newerUrl != null) {
			// Keeps only the query string. When there is no '?', indexOf gives -1 and +1 gives 0,
			// so an already stripped value passes through unchanged on a later refresh.
			newerUrl = newerUrl.substring(newerUrl.indexOf("?") + 1);
			
			// Example: "…/me/home?limit=10&since=1300000000" becomes "limit=10&since=1300000000",
			// which is split on '&' and then '=', leaving since as "1300000000" after URL
			// decoding.
			String[] paramArray = newerUrl.split("[&]");
			String since = null;
			for (String s : paramArray) {
				String[] paramValue = s.split("[=]");				
				if (paramValue[0].equals("since")) {
					since = paramValue[1];
				}
			}
			
			since = URLDecoder.decode(since);
			
			log.d("refreshNewsFeed", "newerUrl=" + newerUrl + ", since=" + since);
			params.putString("since", since);
		}
		
		// Every feed request asks for ten posts.
		params.putString("limit", "10");
		
		// A count of 1 means only the older-posts row exists, so the progress display is shown
		// only while the list is empty.
		ft.setShowProgress(facebookViewAdapter.getCount() == 1);
		ft.setPostExecuteListener(new PostExecuteListener<JSONObject>() {
			public void postExecute(JSONObject result) {
				// The adapter's list and the loading views are changed here, so the work runs on
				// the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
				    	try {
				    		JSONObject pagingJson;
				    		if (result == null) {
				    			// A missing reply is routed through the catch so the loading
				    			// animation below still stops.
				    			throw new JSONException("No reply");
				    		}
				    		if (result.has("paging")) {
				    			pagingJson = result.getJSONObject("paging");
				    		} else {
				    			pagingJson = null;
				    		}
							JSONArray dataArray = result.getJSONArray("data");
							
							int length = dataArray.length();							
							
							// With newerUrl set, inserting at increasing indexes keeps reply order
							// at the top: reply [A, B] on list [X] gives [A, B, X].
							for (int i = 0; i < length; i++) {
								JSONObject data = dataArray.getJSONObject(i);
								if (newerUrl != null) {
									facebookViewAdapter.insertItem(data, i);					
								} else {
									facebookViewAdapter.addItem(data);									
								}
							}
							
							// Every refresh reply replaces olderUrl, including replies that only
							// carried newer posts.
							if (pagingJson != null && pagingJson.has("next")) {
								olderUrl = pagingJson.getString("next");
							} else {
								olderUrl = null;
							}

							// Without a "previous" field, newerUrl keeps the stripped query
							// string, so the next refresh sends the same since value.
							if (pagingJson != null && pagingJson.has("previous")) {
								newerUrl = pagingJson.getString("previous");
							}
							
							// The list is redrawn only when posts arrived.
							if (length > 0) {
								facebookViewAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							log.e("refreshNewsFeed", "Failed to get the json.", e);
						}

				    	// Runs after both success and a caught JSON failure.
				    	stopLoadingAnimation();
					}
				});
			}
		});
		
		ft.execute(new Bundle[]{params});        		  
	}
	
	
	/**
	 * The loading ImageView's background must be an AnimationDrawable. The refresh icon is hidden
	 * while the spinner shows, and stopLoadingAnimation reverses both.
	 */
	private void startLoadingAnimation() {
		ImageView loadingView = (ImageView) findViewById(R.id.loading);
		AnimationDrawable refreshAnimation = (AnimationDrawable) loadingView.getBackground();
		ImageView refreshView = (ImageView) findViewById(R.id.refresh);
		
		loadingView.setVisibility(View.VISIBLE);
		refreshView.setVisibility(View.GONE);
		refreshAnimation.start();
	}
	
	private void stopLoadingAnimation() {
		ImageView loadingView = (ImageView) findViewById(R.id.loading);
    	AnimationDrawable refreshAnimation = (AnimationDrawable) loadingView.getBackground();
    	ImageView refreshView = (ImageView) findViewById(R.id.refresh);

    	loadingView.setVisibility(View.GONE);
    	refreshView.setVisibility(View.VISIBLE);
		refreshAnimation.stop();
	}
	
	/**
	 * Returns null when the key is absent or cannot be read as a string, and getView treats null
	 * as "hide this field".
	 */
	private String getDataString(JSONObject data, String name) {
		if (data.has(name)) {
			try {
				return data.getString(name);
			} catch (Exception e) {
				log.e("getDataString", "Failed to get the data for: " + name, e);
			}
		}
		
		return null;
	}
	
	/**
	 * Holds the posts in arrival order and reports one extra position at the end for the
	 * older-posts footer. The footer is a single inflated view returned every time that position
	 * is drawn.
	 */
	private class FacebookViewAdapter extends BaseAdapter {
		private SimpleDateFormat sdf;
		private View olderPosts;
		private LayoutInflater inflater;
		private List<JSONObject> facebookNewsFeedList;
		
		public FacebookViewAdapter() {
			sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			// Inflated once, so every bind of the footer returns this same view.
			olderPosts = getLayoutInflater().inflate(R.layout.older_posts, null, false);
			facebookNewsFeedList = new ArrayList<JSONObject>();	
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Neither insert nor add notifies the list; callers call notifyDataSetChanged themselves.
		 */
		public void insertItem(JSONObject data, int position) {
			facebookNewsFeedList.add(position, data);
		}
		
		public boolean addItem(JSONObject data) {
			return facebookNewsFeedList.add(data);
		}
		
		public int getCount() {
			// The +1 is the footer row, so an empty feed still has a count of 1.
			return facebookNewsFeedList.size() + 1;
		}

		/**
		 * Valid only for positions below getCount() - 1; the footer position has no list entry,
		 * and ArrayList throws IndexOutOfBoundsException for it.
		 */
		public JSONObject getItem(int position) {
			return facebookNewsFeedList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			log.d("getView", "pos=" + position + ", convertView=" + convertView + ", convertView == olderPosts " + (convertView == olderPosts));
			
			View ret;
			if (position == getCount() - 1) {
		        TextView v = (TextView) olderPosts.findViewById(R.id.load_older_posts);

		        // The footer text and clickability follow olderUrl as it stands when the row is
		        // bound.
		        if (olderUrl == null) {
		            v.setText(getString(R.string.no_more_post));	        	
		            v.setClickable(false);
		        } else {
		            v.setText(getString(R.string.older_posts));
					v.setClickable(true);
		        }
		            
				// The listener is replaced on each bind and reads olderUrl at click time, so it
				// needs a value containing "until=".
				olderPosts.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Check if "olderUrl" contains the correct parameter
						if (olderUrl != null && olderUrl.contains("until=")) {
							startLoadingOldPostAnimation();
							// Same parsing as for since: "…?limit=10&until=1299990000" yields
							// until "1299990000" after decoding.
							olderUrl = olderUrl.substring(olderUrl.indexOf("?") + 1);
							
							String[] paramArray = olderUrl.split("[&]");
							String until = null;
							for (String s : paramArray) {
								String[] paramValue = s.split("[=]");				
								if (paramValue[0].equals("until")) {
									until = paramValue[1];
								}
							}
							
								until = URLDecoder.decode(until);
								
								log.d("olderPosts-onClick", "olderUrl=" + olderUrl + ", until=" + until);
								Bundle params = new Bundle();
								
								params.putString("until", until);
								params.putString("limit", "10");
				
								// Older posts are appended after the existing ones, and the new
								// "next" URL becomes olderUrl.
								facebookService.getNewsFeed(false, params, new PostExecuteListener<JSONObject>() {
									public void postExecute(JSONObject result) {
										try {
											JSONObject pagingJson;
								    		if (result == null) {
								    			throw new JSONException("No reply");
								    		}
								    		if (result.has("paging")) {
								    			pagingJson = result.getJSONObject("paging");
								    		} else {
								    			pagingJson = null;
								    		}
								    		
											// A reply without "next" sets olderUrl to null, so the
											// footer shows the no-more-posts text once it is
											// redrawn.
											if (pagingJson != null && pagingJson.has("next")) {
												olderUrl = pagingJson.getString("next");
											} else {
												olderUrl = null;
											}
											
											
											JSONArray dataArray = result.getJSONArray("data");
											int count = dataArray.length();
											for (int i = 0; i < count; i++) {
												JSONObject data = dataArray.getJSONObject(i);
												addItem(data);
											}		
										} catch (JSONException e) {
											log.e("olderPosts-onClick-getNewsFeed", "Failed to get the json.", e);
										}
											
										// The redraw and the footer reset run on the UI thread
										// whether parsing succeeded or failed.
										runOnUiThread(new Runnable() {
											public void run() {
												notifyDataSetChanged();
												
												stopLoadingOldPostAnimation();
											}
										});
									}
								});	        								
						}
					}
				});
		        
		        ret = olderPosts;
			} else {			
				JSONObject data = getItem(position);
		        ViewHolder holder;
		        // The footer view carries no ViewHolder tag, so a recycled footer is never reused
		        // as a post row and a fresh row is inflated instead.
		        if (convertView != null && convertView != olderPosts) {
		            holder = (ViewHolder) convertView.getTag();
		            // clear() empties texts and images but leaves visibility alone; each field's
		            // visibility is set again below.
		            holder.clear();
		        } else {
		            convertView = inflater.inflate(R.layout.facebook_item, parent, false);
		            holder = new ViewHolder();

		            holder.userPhoto = (ImageView) convertView.findViewById(R.id.user_photo);
		            holder.userNameMessage = (TextView) convertView.findViewById(R.id.user_name_message);		            		            
		            holder.time = (TextView) convertView.findViewById(R.id.time);
		            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
		            holder.numOfLikes = (TextView) convertView.findViewById(R.id.num_of_likes);
		            holder.likeIcon = (ImageView) convertView.findViewById(R.id.like_icon);
		            holder.numOfComments = (TextView) convertView.findViewById(R.id.num_of_comments);
		            holder.commentIcon = (ImageView) convertView.findViewById(R.id.comment_icon);
		            holder.picture = (ImageView) convertView.findViewById(R.id.picture);
		            holder.link = (TextView) convertView.findViewById(R.id.link);
		            holder.caption = (TextView) convertView.findViewById(R.id.caption);
		            holder.description = (TextView) convertView.findViewById(R.id.description);
		            
		            convertView.setTag(holder);
		        }
		        
				try {
					// id, type, from, from.name and from.id are required. A missing one throws,
					// the catch logs it, and the row stays cleared but still gets its background
					// color.
					String id = data.getString("id");
					log.d("getView", "pos=" + position + ", id=" + id);

					String type = data.getString("type");
					
					JSONObject from = data.getJSONObject("from");
					
					JSONObject to = null;
					if (data.has("to")) {
						// Only the first recipient in to.data is shown.
						to = data.getJSONObject("to").getJSONArray("data").getJSONObject(0);					
					}
					
					String fromName = from.getString("name");
					String fromId = from.getString("id");
					// Both fields are required; a missing one fails the item
					data.getString("created_time");
					data.getString("updated_time");

					String icon = getDataString(data, "icon");
					
					String likes = getDataString(data, "likes");

					String commentCount = null;
					if (data.has("comments")) {
						JSONObject commentsObj = data.getJSONObject("comments");				
						commentCount = commentsObj.getString("count");
					}
					
					// The sender's avatar is loaded from the Graph picture URL built from the
					// sender's id.
					drawableManager.fetchDrawableOnThread("http://graph.facebook.com/" + fromId + "/picture", holder.userPhoto);
						
					// Example: from "Ann" to "Bob" gives "Ann > Bob"; with no recipient the name
					// stays "Ann".
					fromName += (to == null) ? "" : (" > " + to.getString("name"));

					holder.userNameMessage.setText(fromName);
					
					holder.time.setText(facebookService.getCreatedDateTime(data));
					
					// Icons ending in hidden.gif or mobile_app.gif are not fetched, so the cleared
					// icon view stays empty.
					if (icon != null && 
							!(icon.endsWith("hidden.gif") || icon.endsWith("mobile_app.gif"))) {
						drawableManager.fetchDrawableOnThread(icon, holder.icon);
					}
					
					if (likes != null) {
						holder.numOfLikes.setText(likes + " people like this");
						holder.numOfLikes.setVisibility(View.VISIBLE);
						holder.likeIcon.setVisibility(View.VISIBLE);
					} else {
						holder.numOfLikes.setVisibility(View.GONE);
						holder.likeIcon.setVisibility(View.GONE);
					}
					
					if (commentCount != null) {
						// The count is compared as a string: "1" gives "1 comment", and "5" gives
						// "5 comments".
						holder.numOfComments.setText(commentCount + " comment" + ("1".equals(commentCount) ? "" : "s"));
						holder.numOfComments.setVisibility(View.VISIBLE);
						holder.commentIcon.setVisibility(View.VISIBLE);
					} else {
						holder.numOfComments.setVisibility(View.GONE);
						holder.commentIcon.setVisibility(View.GONE);
					}
					
					String message = getDataString(data, "message");
					String picture = getDataString(data, "picture");
					String link = getDataString(data, "link");
					String name = getDataString(data, "name");
					String caption = getDataString(data, "caption");
					String description = getDataString(data, "description");

					if (message != null) {
						// append switches the TextView to an editable buffer, so the Spannable
						// cast below holds.
						holder.userNameMessage.append(" " + message);
						
						Spannable nameMsg = ((Spannable) holder.userNameMessage.getText());
						// The color span starts after the name, so only " " plus the message is
						// tinted. For "Ann > Bob" (9 chars) and message "hi", it covers 9 to 12.
						nameMsg.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text)),
								fromName.length(),
								nameMsg.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					
					if (picture != null) {
						// A placeholder background shows until the fetched picture arrives.
						holder.picture.setBackgroundResource(R.drawable.pending_image);
						holder.picture.setVisibility(View.VISIBLE);
						drawableManager.fetchDrawableOnThread(picture, holder.picture);
					} else {
						holder.picture.setVisibility(View.GONE);
					}
					
					if (link != null) {
						// Photo posts show the name, or the raw link, as plain unlinked text.
						if ("photo".equals(type)) {
							holder.link.setAutoLinkMask(0);
							
							if (name != null) {
								holder.link.setText(name);
							} else {
								holder.link.setText(link);
							}
						} else {
							// A recycled photo row has auto-linking turned off; turn it back on.
							holder.link.setAutoLinkMask(Linkify.WEB_URLS);
							if (name != null) {
								// Link and name are HTML-escaped before being placed in the anchor
								// markup, so quotes or angle brackets in them stay literal text.
								holder.link.setText(Html.fromHtml("<a href='" + TextUtils.htmlEncode(link) + "'>" + TextUtils.htmlEncode(name) + "</a>"));
							} else {
								holder.link.setText(link);
							}							
						}
						
						holder.link.setVisibility(View.VISIBLE);
					} else {
						holder.link.setVisibility(View.GONE);
					}

					if (caption != null) {
						holder.caption.setText(caption);
						holder.caption.setVisibility(View.VISIBLE);
					} else {
						holder.caption.setVisibility(View.GONE);						
					}

					if (description != null) {
						holder.description.setText(description);
						holder.description.setVisibility(View.VISIBLE);
					} else {
						holder.description.setVisibility(View.GONE);
					}
				} catch (Exception ex) {
					log.e("getView", "Failed to build the item view.", ex);
				}

				// Rows alternate colors by position parity; this runs even when filling the row
				// failed.
				if (position % 2 == 0) {
					convertView.setBackgroundResource(R.color.even_row);
				} else {
					convertView.setBackgroundResource(R.color.odd_row);
				}
				ret = convertView;
			}
				
			return ret;
		}
		
		/**
		 * While older posts load, the footer is not clickable and shows the loading text;
		 * stopLoadingOldPostAnimation restores clickability and the "older posts" text.
		 */
		private void startLoadingOldPostAnimation() {
			olderPosts.setClickable(false);
			TextView tv = (TextView) olderPosts.findViewById(R.id.load_older_posts);
			tv.setText(getResources().getString(R.string.loading_older_posts));			
		}
		
		private void stopLoadingOldPostAnimation() {
			olderPosts.setClickable(true);
			TextView tv = (TextView) olderPosts.findViewById(R.id.load_older_posts);
			tv.setText(getResources().getString(R.string.older_posts));			
		}
		
	    /**
	     * Stored as each post row's tag so recycled rows skip the findViewById lookups.
	     */
	    class ViewHolder {
	        ImageView userPhoto;
	        TextView userNameMessage;
	        ImageView picture;
	        TextView link;
	        TextView caption;
	        TextView description;
	        ImageView icon;
	        TextView time;
	        TextView numOfComments;
	        TextView numOfLikes;
			ImageView commentIcon;
			ImageView likeIcon;
			
	        void clear() {
	            userPhoto.setImageDrawable(null);
	            userNameMessage.setText(null);
	            picture.setImageDrawable(null);
	            link.setText(null);
	            caption.setText(null);
	            description.setText(null);
	            icon.setImageDrawable(null);
	            time.setText(null);
	            numOfComments.setText(null);
	            numOfLikes.setText(null);
	        }
	    }		
	}
	
	
	/**
	 * Shows the status dialog: showDialog builds it once through onCreateDialog, and
	 * onPrepareDialog clears the input on every show.
	 */
	public void showCommentInput(View view) {
		showDialog(DIALOG_COMMENT_INPUT);	
	}
}
