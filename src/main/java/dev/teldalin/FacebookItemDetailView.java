/*
 * Shows one feed item, which arrives as JSON in the "jsonObject" intent extra. The "socialAccount"
 * extra supplies the token for every FacebookService call. onCreate parses the item once and fills
 * the header, counts, link, picture and the comments embedded in the item. It then wires click
 * listeners that reuse those parsed values through final locals. Likes, the full comment list and
 * new comments all come back through PostExecuteListener callbacks, which toggle the two like
 * buttons or add rows to the shared comments layout. Photo posts open FacebookPhotoView; any other
 * link opens in a browser.
 */
package dev.teldalin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import dev.teldalin.domain.FacebookAccount;
import dev.teldalin.interfaces.PostExecuteListener;
import dev.teldalin.service.FacebookService;
import dev.util.DrawableManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookItemDetailView extends Activity {
	
    /**
     * Loads the post icon and the picture into their ImageViews off the UI thread.
     */
    private DrawableManager drawableManager;
    /**
     * Built from the app id; its token is set in onCreate before any service call, and
     * facebookService uses this same client.
     */
    private Facebook facebook;
	private FacebookService facebookService;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.facebook_item_detail);
      drawableManager = new DrawableManager();
      facebook = new Facebook(getString(R.string.app_id));
      facebookService = new FacebookService(this, facebook);

	  // The caller must supply this extra, since the next line reads the token from it before
	  // anything is shown.
	  final FacebookAccount socialAccount = (FacebookAccount)getIntent().getSerializableExtra("socialAccount");
      facebook.setAccessToken(socialAccount.getAccessToken());
      facebook.setAccessExpires(0);
      
      final String jsonObject = getIntent().getStringExtra("jsonObject");
      Log.d("TeldaLin", "jsonObject=" + jsonObject);
      
      // A JSONException from any required key aborts the rest of onCreate. Views and listeners set
      // before that point stay as they are, and everything after it keeps its layout state.
      try {
    	  final View likeBtn = findViewById(R.id.fb_like_btn);
    	  final View unlikeBtn = findViewById(R.id.fb_unlike_btn);
    	  final View comment = findViewById(R.id.fb_comment_btn);

    	  final JSONObject data = Util.parseJson(jsonObject);
          final String id = data.getString("id");
          
          // Filled only inside the getLikes callback, so it is empty when the code below runs.
          final List<String> whoLikeThis = new ArrayList<String>();
          // The reply decides which of the like and unlike buttons stays. Until it arrives, this
          // code hides neither button.
          facebookService.getLikes(id, new PostExecuteListener<JSONObject>() {
						@Override
						public void postExecute(JSONObject result) {
							try {
					        	  JSONArray array = result.getJSONArray("data");
								  int len = array.length();
					        	  for (int i=0; i<len; i++) {
					        		  JSONObject user = array.getJSONObject(i);
					        		  // Entries without an id are skipped and cannot match the
					        		  // current user.
					        		  if (user.has("id")) whoLikeThis.add(user.getString("id"));
					        	  }
					        	  // For example, if the likers are ids 5 and 7 and the user is 7,
					        	  // the like button is hidden and only unlike remains.
					        	  if (whoLikeThis.contains(socialAccount.getUserId())) {
					        		  likeBtn.setVisibility(View.GONE);
					        	  } else {
					        		  unlikeBtn.setVisibility(View.GONE);
					        	  }
							} catch (Exception e) {
								// A malformed reply lands here, as does a null one when
								// getJSONArray is called on it; both buttons then stay as they
								// were.
								Log.e("TeldaLin", "Failed to get who likes this " + id, e);
							}
						}
				  });
          
          String type = data.getString("type");
          JSONObject from = data.getJSONObject("from");
          JSONObject to = null;
          if (data.has("to")) {
        	  to = data.getJSONObject("to");
        	  // Recipients come as a list and only the first one is named in the header. An empty
        	  // list throws and aborts the rest of setup.
        	  JSONArray toArr = to.getJSONArray("data");
        	  to = toArr.getJSONObject(0);
          }
          
          String fromName = from.getString("name");
          String fromId = from.getString("id");
          
          // Both timestamps are required keys: a missing one throws, although neither value is
          // displayed.
          String createdTime = data.getString("created_time");
          String updatedTime = data.getString("updated_time");

          String icon = facebookService.getDataString(data, "icon");
          String likes = facebookService.getDataString(data, "likes");
          String commentCount = null;
		  // The count arrives as a string; it drives the label below and the show-more check after
		  // the embedded comments.
		  if (data.has("comments")) {
			  JSONObject commentsObj = data.getJSONObject("comments");
	          commentCount = commentsObj.getString("count");
		  }

          Drawable userImageDrawable = facebookService.getUserPhoto(fromId);
          ImageView userPhoto = (ImageView)findViewById(R.id.user_photo);
          userPhoto.setImageDrawable(userImageDrawable);
          TextView userNameView = (TextView)findViewById(R.id.user_name_message);
          userNameView.setText(fromName);
          TextView timeview = (TextView)findViewById(R.id.time);
          timeview.setText(facebookService.getCreatedDateTime(data));
          
          // Icons whose URL ends in hidden.gif or mobile_app.gif are not shown, so the icon view
          // keeps its layout content.
          if (icon != null && !icon.endsWith("hidden.gif") && !icon.endsWith("mobile_app.gif")) {
	          ImageView iconView = (ImageView)findViewById(R.id.icon);
	  	      drawableManager.fetchDrawableOnThread(icon, iconView);
          }
          
          if (likes != null) {
        	  TextView likeView = (TextView)findViewById(R.id.num_of_likes);
        	  likeView.setText(likes + " people like this");
        	  likeView.setVisibility(View.VISIBLE);
        	  ImageView likeImgView = (ImageView)findViewById(R.id.like_icon);
        	  likeImgView.setVisibility(View.VISIBLE);

          }
          
          if (commentCount != null) {
        	  TextView commentView = (TextView)findViewById(R.id.num_of_comments);
        	  // A count of "1" gives "1 comment" and "3" gives "3 comments"; only the exact string
        	  // "1" is singular.
        	  commentView.setText(commentCount + " comment" + ("1".equals(commentCount)?"":"s"));
        	  commentView.setVisibility(View.VISIBLE);
        	  ImageView commentImgView = (ImageView)findViewById(R.id.comment_icon);
        	  commentImgView.setVisibility(View.VISIBLE);
          }
          
          // Same view as userNameView above; its text is replaced below with the combined header.
          TextView nameMessageView = (TextView)findViewById(R.id.user_name_message);
          
          final ImageView pictureView = (ImageView)findViewById(R.id.picture);
          final TextView linkView = (TextView)findViewById(R.id.link);
          TextView captionView = (TextView)findViewById(R.id.caption);
          TextView descriptionView = (TextView)findViewById(R.id.description);
	      
          final String message = facebookService.getDataString(data, "message");
          final String picture = facebookService.getDataString(data, "picture");
          final String link = facebookService.getDataString(data, "link");
          final String name = facebookService.getDataString(data, "name");
          final String caption = facebookService.getDataString(data, "caption");
          final String description = facebookService.getDataString(data, "description");

          // "[from_name] > [to_name] message"
          fromName += (to==null)?"":(" > " + to.getString("name"));
          // fromName already includes the recipient here, so the span below starts just after
          // "name > recipient".
          nameMessageView.setText(fromName);
          if (message != null) {
        	  nameMessageView.append(" " + message);
        	  // The cast holds because append switched the TextView to an editable buffer.
        	  Spannable nameMsg = (Spannable)nameMessageView.getText();
        	  // Only the space and the message take the text color. For example, "Ann > Bob hi"
        	  // colors offsets 9 to 12 and leaves "Ann > Bob" in the default color.
        	  nameMsg.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text)), fromName.length(), nameMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
          if (picture != null) {
        	  drawableManager.fetchDrawableOnThread(picture, pictureView);
        	  pictureView.setVisibility(View.VISIBLE);
          }
          if (link != null) {
        	  if ("photo".equals(type)) {
        		  // Turns off auto-linking so the link text is not made clickable on its own; the
        		  // click listener below handles the tap instead.
        		  linkView.setAutoLinkMask(0);
        		  if (name != null) linkView.setText(name);
        		  else linkView.setText(link);
        		  linkView.setOnClickListener(new View.OnClickListener() {
        				public void onClick(View v) {
        					Intent intent = new Intent(FacebookItemDetailView.this, FacebookPhotoView.class);
        					intent.putExtra("socialAccount", socialAccount);
        					// album id and photo id are read from the photo link's query
        					if (link.contains("set=a.")) {
        						// For a link ending "fbid=123&set=a.456.789.1000&type=1", the text
        						// after "set=a." is "456.789.1000&type=1", and splitting on "." or
        						// "&" leaves "456".
        						String aid = link.substring(link.indexOf("set=a.")+"set=a.".length());
        						aid = aid.split("[.&]")[0];
            					intent.putExtra("aid", aid);
        					}
        					// The photo id is the link's "fbid" query value. For example
        					// "fbid=123&set=..." gives "123"; a link without one gives null.
        					String pid = Uri.parse(link).getQueryParameter("fbid");
        					// Every "s.jpg" in the picture URL becomes "n.jpg". For example
        					// "x_s.jpg" becomes "x_n.jpg". A post without a picture passes null.
        					intent.putExtra("photoUrl", (picture == null) ? null : picture.replace("s.jpg", "n.jpg"));
        					intent.putExtra("pid", pid);
        					intent.putExtra("socialAccount", socialAccount);
        					intent.putExtra("pname", message);
        					startActivity(intent);
        				}
        		  });
        		  if (picture != null) {
        			  pictureView.setOnClickListener(new View.OnClickListener() {
          				public void onClick(View v) {
          					// Builds the same intent as the link listener above. Here picture is
          					// known to be non-null, so the URL is rewritten without a check.
          					Intent intent = new Intent(FacebookItemDetailView.this, FacebookPhotoView.class);
          					intent.putExtra("socialAccount", socialAccount);
        					if (link.contains("set=a.")) {
        						String aid = link.substring(link.indexOf("set=a.")+"set=a.".length());
        						aid = aid.split("[.&]")[0];
            					intent.putExtra("aid", aid);
        					}
        					String pid = Uri.parse(link).getQueryParameter("fbid");
        					intent.putExtra("photoUrl", picture.replace("s.jpg", "n.jpg"));
        					intent.putExtra("pid", pid);
        					intent.putExtra("socialAccount", socialAccount);
        					intent.putExtra("pname", message);
        					startActivity(intent);
          				}
          		  	});
        		  }
        	  } else {
        		  // The name becomes the anchor text, and both values are HTML-escaped so a name
        		  // like "A&B" renders as written. Taps go to the listener below, not to link
        		  // movement.
        		  if (name != null) linkView.setText(Html.fromHtml("<a href='" + TextUtils.htmlEncode(link) + "'>" + TextUtils.htmlEncode(name) + "</a>"));
            	  else linkView.setText(link);
        		  linkView.setOnClickListener(new View.OnClickListener() {
        				public void onClick(View v) {
        					Intent intent = new Intent();
        				    intent.setAction(Intent.ACTION_VIEW);
        				    // Adding the browsable category limits the targets to activities that
        				    // accept links opened from a browser.
        				    intent.addCategory(Intent.CATEGORY_BROWSABLE);
        				    intent.setData(Uri.parse(link));
        				    startActivity(intent);
        				}
        		  });
        		  if (picture != null) {
        			  pictureView.setOnClickListener(new View.OnClickListener() {
        				public void onClick(View v) {
        					Intent intent = new Intent();
        				    intent.setAction(Intent.ACTION_VIEW);
        				    intent.addCategory(Intent.CATEGORY_BROWSABLE);
        				    intent.setData(Uri.parse(link));
        				    startActivity(intent);
          				}
          		  	});
        		  }
        	  }
        	  // The link view is shown only when the item has a link; caption and description
        	  // below follow the same rule.
        	  linkView.setVisibility(View.VISIBLE);
          }
          if (caption != null) {
        	  captionView.setText(caption);
        	  captionView.setVisibility(View.VISIBLE);
          }
          if (description != null) {
        	  descriptionView.setText(description);
        	  descriptionView.setVisibility(View.VISIBLE);
          }
          
          final LinearLayout commentLayout = (LinearLayout) findViewById(R.id.comments);
	      
          if (data.has("comments")) {
        	  JSONObject commentsJson = data.getJSONObject("comments");
        	  Log.d("TeldaLin", "comment count=" + commentsJson.getString("count"));
        	  // Only the comments embedded in the item are listed here; the total in "count" can
        	  // be larger.
        	  JSONArray dataArray = commentsJson.getJSONArray("data");
        	  int count = dataArray.length();
              for (int i=0; i<count; i++) { 
            	  
            	  JSONObject commentData = dataArray.getJSONObject(i);
            	  JSONObject commentFrom = commentData.getJSONObject("from");
                  String commentFromName = commentFrom.getString("name");
                  String commentFromId = commentFrom.getString("id");
                  // optString gives an empty string for a comment without a message, so that row
                  // shows just the name and a space.
                  String commentMessage = commentData.optString("message");
                  // Required key even though it is not displayed; a comment without it aborts the
                  // rest of setup.
                  String commentCreatedTime = commentData.getString("created_time");
                  
            	  // Inflated without a parent, so the row's root layout attributes are dropped and
            	  // addView applies the LinearLayout defaults.
            	  View commentView = getLayoutInflater().inflate(R.layout.facebook_comment, null, false);
                  
            	  ImageView commentUserPhoto = (ImageView)commentView.findViewById(R.id.user_photo);
                  commentUserPhoto.setImageDrawable(facebookService.getUserPhoto(commentFromId));
                  TextView commentNameView = (TextView)commentView.findViewById(R.id.user_name_message);
                  commentNameView.setText(commentFromName);
                  commentNameView.append(" " + commentMessage);
                  
                  Spannable nameMsg = (Spannable)commentNameView.getText();
            	  // The same coloring as the header: the name keeps the default color and
            	  // everything after it takes the text color.
            	  nameMsg.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text)), commentFromName.length(), nameMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            	  
                  TextView timeView = (TextView)commentView.findViewById(R.id.time);
                  timeView.setText(facebookService.getCreatedDateTime(commentData));
            	  
            	  commentLayout.addView(commentView);
              }
              // only part of the comments came with the post; offer to load all of them
              if (count < Integer.parseInt(commentCount)) {
            	  // For example, 2 embedded comments with a count of "5" reveal this link.
            	  final TextView showMore = (TextView)findViewById(R.id.show_more_comments);
            	  showMore.setVisibility(View.VISIBLE);
            	  showMore.setOnClickListener(new View.OnClickListener() {
    					public void onClick(View v) {
    						showMore.setText(getResources().getString(R.string.loading_comments));
    						// Stops repeated taps from starting more requests while one is still
    						// loading.
    						showMore.setClickable(false);
    						facebookService.getComments(id, false, null, new PostExecuteListener<JSONObject>() {
								@Override
								public void postExecute(JSONObject result) {
									try {
										if (result != null) {
											LinearLayout commentLayout = (LinearLayout)findViewById(R.id.comments);
											JSONArray dataArray = result.getJSONArray("data");
											// Clears the embedded rows so the full list replaces
											// them instead of adding duplicates.
											commentLayout.removeAllViews();
								        	int count = dataArray.length();
								        	// Hidden as soon as a reply arrives, before the rows
								        	// are built.
								        	showMore.setVisibility(View.GONE);
										    for (int i=0; i<count; i++) { 
										            	  
								    	    	JSONObject jsonObject = dataArray.getJSONObject(i);
								    	    	JSONObject from = jsonObject.getJSONObject("from");
								                String fromName = from.getString("name");
								                String fromId = from.getString("id");
								                String message = jsonObject.optString("message");
								                String createdTime = jsonObject.getString("created_time");
								                
								                View commentView = getLayoutInflater().inflate(R.layout.facebook_comment, null, false);
								                
								                ImageView userPhoto = (ImageView)commentView.findViewById(R.id.user_photo);
								                userPhoto.setImageDrawable(facebookService.getUserPhoto(fromId));
								                TextView nameMessageView = (TextView)commentView.findViewById(R.id.user_name_message);
								                nameMessageView.setText(fromName);
								                nameMessageView.append(" " + message);
								                
								                Spannable nameMsg = (Spannable)nameMessageView.getText();
										  	    nameMsg.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text)), fromName.length(), nameMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								                
								                TextView timeView = (TextView)commentView.findViewById(R.id.time);
								                timeView.setText(facebookService.getCreatedDateTime(jsonObject));
								                
								                commentLayout.addView(commentView);
								                
										    }

										    
										} else {
											// No reply: offers the tap again.
											showMore.setText(getResources().getString(R.string.more_comments));
											showMore.setClickable(true);
										}
									} catch (JSONException e) {
										// Rows added before the failing entry stay on screen until
										// the next attempt clears them.
										Log.e("TeldaLin", "Failed to get json.", e);
										// Offers the tap again; another tap reloads the whole list.
										showMore.setText(getResources().getString(R.string.more_comments));
										showMore.setClickable(true);
										showMore.setVisibility(View.VISIBLE);
									}
								}
            	    	  });
            		  }
            	  });
              }
          }
          
          // The reply's content is not checked; any callback switches the buttons to the liked
          // state.
          likeBtn.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {
		  		facebookService.likes(id, new PostExecuteListener<JSONObject>() {
						@Override
						public void postExecute(JSONObject result) {
							likeBtn.setVisibility(View.GONE);
							unlikeBtn.setVisibility(View.VISIBLE);
						}
				});
			}
		  });
          
          unlikeBtn.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {
  				// Mirrors the like listener: any callback switches the buttons back to the unliked
  				// state.
  				facebookService.unlike(id, new PostExecuteListener<JSONObject>() {
						@Override
						public void postExecute(JSONObject result) {
							likeBtn.setVisibility(View.VISIBLE);
							unlikeBtn.setVisibility(View.GONE);
						}
				});
			}
		  });
          
          final View commentInputPanel = findViewById(R.id.comment_input_panel);
          final EditText commentInput = (EditText)findViewById(R.id.comment_input);
          Button clearComment = (Button)findViewById(R.id.clear_comment);
          Button submitComment = (Button)findViewById(R.id.submit_comment);
		  
          // Only reveals the input panel; clear and submit below both hide it again.
          comment.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {
  				commentInputPanel.setVisibility(View.VISIBLE);
			}
		  });

          clearComment.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				commentInput.setText("");
    				commentInputPanel.setVisibility(View.GONE);
  			}
  		  });
          
          submitComment.setOnClickListener(new View.OnClickListener() {
    			public void onClick(final View v) {
    				// Input that is empty or only whitespace is not posted, but the panel still
    				// closes and the input is cleared.
    				final String comment = commentInput.getText().toString().trim();
    				if (comment.length() > 0) {
    					facebookService.postComment(id, comment, new PostExecuteListener<JSONObject>() {
    								@Override
    								public void postExecute(JSONObject result) {
    									// The new row is built from the account's own name and
    									// photo and the current time, not from the reply, and is
    									// appended after the existing rows.
    									View commentView = getLayoutInflater().inflate(R.layout.facebook_comment, null, false);
		                                
						                ImageView userPhoto = (ImageView)commentView.findViewById(R.id.user_photo);
						                userPhoto.setImageDrawable(facebookService.getUserPhoto(socialAccount.getUserId()));
						                TextView nameMessageView = (TextView)commentView.findViewById(R.id.user_name_message);
						                nameMessageView.setText(socialAccount.getUserName());
						                nameMessageView.append(" " + comment);
						                
						                Spannable nameMsg = (Spannable)nameMessageView.getText();
								  	    // The span starts at the user name's length, matching how
								  	    // the fetched comments are colored.
								  	    nameMsg.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text)), socialAccount.getUserName().length(), nameMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						                
						                TextView timeView = (TextView)commentView.findViewById(R.id.time);
						                timeView.setText(facebookService.getCurrentDateTime());
						                
						                commentLayout.addView(commentView);
    								}
    						 });
    				}
    				// Clears the input right away, before the reply. The callback still has the
    				// text through the final comment local.
    				commentInput.setText("");
    				commentInputPanel.setVisibility(View.GONE);
  			}
  		  });
          
      } catch (JSONException e) {
    	  Log.e("TeldaLin", "Failed to parse the json.", e);
      } catch (FacebookError e) {
    	  Log.e("TeldaLin", "Facebook error.", e);
      }

    } 
    
    @Override
    protected void onDestroy() {
      super.onDestroy();
    }
}
