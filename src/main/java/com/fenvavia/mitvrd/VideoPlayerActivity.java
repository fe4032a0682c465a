/*
 * Plays a recorded video either locally in a VideoView or on a Cast receiver, but only after the
 * server confirms on each resume that the user's session is still current. onCreate requires a
 * "url" extra and builds the media-route selectors. onStart registers this screen's route
 * callback, and selecting a route creates the Cast listener and remote player, stores the device,
 * and connects a GoogleApiClient whose callbacks launch the receiver app and attach the media
 * channel. onResume runs JSONAsyncTask, whose result either starts playback or sends the user back
 * to login. All Cast state lives in static fields of ChannelListActivity shared with other
 * screens, and teardown resets it.
 */
package com.fenvavia.mitvrd;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener{

	/**
	 * Looked up only when the "url" extra is present; since onCreate throws otherwise,
	 * onPostExecute can rely on it being set.
	 */
	ProgressBar indicator;
	/**
	 * True between onResume and onPause, so teardown touches views only while the screen is in
	 * front.
	 */
	private boolean isActive;
	private JSONObject object;
	/**
	 * Both URLs are templates containing "userInfo"; onPostExecute replaces that with user, token
	 * and channel parameters.
	 */
	String url = null,chromecast_url=null;
	/**
	 * The selector and callback below are what onStart and onStop register on the shared router.
	 */
	private MediaRouteSelector mMediaRouteSelectorRecording;
	private MediaRouter mMediaRouterRecording;
	private MediaRouter.Callback mMediaRouterCallbackRecording;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);

		    setContentView(R.layout.video_player_activity);
		    
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		   
		    // Replaces the router, selector and callback shared through ChannelListActivity's
		    // static fields, which other screens also read.
		    ChannelListActivity.mMediaRouter = MediaRouter.getInstance(getApplicationContext());
	        ChannelListActivity.mMediaRouteSelector = new MediaRouteSelector.Builder()
			                    .addControlCategory(CastMediaControlIntent.categoryForCast(
			                                    "YOUR_CAST_APP_ID"))
			                    .build();
	        ChannelListActivity.mMediaRouterCallback = new MediaRouterCallback();
	        
	        mMediaRouterRecording = MediaRouter.getInstance(getApplicationContext());
            mMediaRouteSelectorRecording = new MediaRouteSelector.Builder()
            .addControlCategory(CastMediaControlIntent.categoryForCast("YOUR_CAST_APP_ID"))
            .build();
            mMediaRouterCallbackRecording = new MediaRouterCallback();
		    
		    // Cleared first so a missing extra leaves url null and reaches the exception below.
		    url = null;
		    chromecast_url=null;
		    if (getIntent().getExtras() != null) {
		    url = getIntent().getExtras().getString("url");
		    if(url != null) {
			    indicator = (ProgressBar) findViewById(R.id.indicator);
			    // Makes the spinner fully visible; onPostExecute hides it with alpha 0 once local
			    // playback starts or a Cast device takes over.
			    if( indicator.getAlpha() < 1.0f )
			    	indicator.setAlpha(1.0f);
		    	}
		    }

		    // The getExtras null check above is needed because getExtras returns null when the
		    // intent carries no extras.
		    if(url == null) {
		        throw new IllegalArgumentException("Must set url extra paremeter in intent.");
		    }
	}
	
	 /**
	  * Must run before launchReceiver, which hands this listener to CastOptions; a receiver-side
	  * disconnect tears down all Cast state.
	  */
	 public void initCastClientListener() {
		        // Initialize Cast client listener
		 		ChannelListActivity.mCastClientListener = new Cast.Listener() {
		                        @Override
		                        public void onApplicationStatusChanged() {}

		                        @Override
		                        public void onVolumeChanged() {}

		                        @Override
		                        public void onApplicationDisconnected(int statusCode) {
		                                teardown();
		                        }
		         };
	  }	  

	/**
	 * Creates a new remote player each time a route is selected; the status listener keeps
	 * mIsPlaying current, and controlVideo reads it to choose between pause and play.
	 */
	public void initRemoteMediaPlayer() {
			        ChannelListActivity.mRemoteMediaPlayer = new RemoteMediaPlayer();
						
						// Add status updated listener to remote media player
						ChannelListActivity.mRemoteMediaPlayer.setOnStatusUpdatedListener(
                                        new RemoteMediaPlayer.OnStatusUpdatedListener() {

                                            @Override
                                            public void onStatusUpdated() {
                                                MediaStatus mediaStatus = ChannelListActivity.mRemoteMediaPlayer.getMediaStatus();
                                                ChannelListActivity.mIsPlaying = mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING;
                                            }
                                        });
						
						// Add media metadata updated listener to remote media player
						ChannelListActivity.mRemoteMediaPlayer.setOnMetadataUpdatedListener(
                                        new RemoteMediaPlayer.OnMetadataUpdatedListener() {

                                           @Override
                                           public void onMetadataUpdated() {
                                           }
                        });
	}
	
	/**
	 * Requires mSelectedDevice and mCastClientListener to be set already, as onRouteSelected
	 * arranges; the connection outcome arrives in ConnectionCallbacks or ConnectionFailedListener.
	 */
	public void launchReceiver() {
				Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions
								.builder(ChannelListActivity.mSelectedDevice, ChannelListActivity.mCastClientListener);

				ConnectionCallbacks mConnectionCallbacks = new ConnectionCallbacks();
                ConnectionFailedListener mConnectionFailedListener = new ConnectionFailedListener();
 
				ChannelListActivity.mApiClient = new GoogleApiClient.Builder(this)
                .addApi(Cast.API, apiOptionsBuilder.build())
				.addConnectionCallbacks(mConnectionCallbacks)
				.addOnConnectionFailedListener(mConnectionFailedListener)
				.build();
 
				ChannelListActivity.mApiClient.connect();
	}    
	
	
	/**
	 * Toggles remote playback, and does nothing until a load callback has set mVideoIsLoaded.
	 */
	public void controlVideo() {
            if (ChannelListActivity.mRemoteMediaPlayer == null || ChannelListActivity.mVideoIsLoaded != true) {
                            return;
            } else {
	                            if (ChannelListActivity.mIsPlaying) {
	                                ChannelListActivity.mRemoteMediaPlayer.pause(ChannelListActivity.mApiClient);
	                            } else {
	                                ChannelListActivity.mRemoteMediaPlayer.play(ChannelListActivity.mApiClient);
	                            }
           }      
    }
	
	 /**
	  * If the hint reports the receiver app is no longer running, all Cast state is reset.
	  * Otherwise the remote player is registered for messages on its namespace so its status
	  * updates arrive. An IOException or a null remote player ends the attempt with no further
	  * action.
	  */
	 public void reconnectChannels(Bundle hint) {
		 	if(hint != null && hint.getBoolean(Cast.EXTRA_APP_NO_LONGER_RUNNING)) {
                             teardown();
	         }else {
	        		try {
	                             Cast.CastApi.setMessageReceivedCallbacks(ChannelListActivity.mApiClient,
	                             ChannelListActivity.mRemoteMediaPlayer.getNamespace(), ChannelListActivity.mRemoteMediaPlayer);
	                } catch (IOException ex) {
	                         }
	            catch (NullPointerException ex){
	            	
	            }
	        }
         }

	
	/**
	 * Stops the receiver app only if it was marked started, then disconnects and drops the client.
	 * The device and loaded flag are reset even when no client exists.
	 */
	public void teardown() {
            if (ChannelListActivity.mApiClient != null) {
	                            if (ChannelListActivity.mApplicationStarted) {
	                                    try {
	                                        Cast.CastApi.stopApplication(ChannelListActivity.mApiClient);
	                                        if (ChannelListActivity.mRemoteMediaPlayer != null) {
	                                            Cast.CastApi.removeMessageReceivedCallbacks(
	                                                    ChannelListActivity.mApiClient,
	                                                    ChannelListActivity.mRemoteMediaPlayer.getNamespace());
	                                            ChannelListActivity.mRemoteMediaPlayer = null;
	                                        }
	                                    } catch (IOException ex) {
	                                    }
	                                    // Reached even when stopApplication throws, because the
	                                    // catch block falls through.
	                                    ChannelListActivity.mApplicationStarted = false;
	                            }
	                            if (ChannelListActivity.mApiClient.isConnected()) {
	                            	ChannelListActivity.mApiClient.disconnect();
	                            }
	                            ChannelListActivity.mApiClient = null;
            }
            ChannelListActivity.mSelectedDevice = null;
            ChannelListActivity.mVideoIsLoaded = false;
            // View changes are skipped after onPause, when teardown can still be triggered by Cast
            // callbacks.
            if(isActive)
            {
            	TextView textView = (TextView) findViewById(R.id.chromecastLabelRecordings);
                textView.setAlpha(0.0f);
                // Enable player
                final VideoView myVideoView = (VideoView) findViewById(R.id.videoView);
                myVideoView.setEnabled(true);
            }
        }

	    /**
	     * Scans actively for Cast routes while the screen is visible; onStop removes the callback
	     * so scanning ends when it is hidden.
	     */
	    protected void onStart() {
            super.onStart();
            ChannelListActivity.mMediaRouter.addCallback(
            mMediaRouteSelectorRecording, mMediaRouterCallbackRecording, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
        }

        protected void onStop() {
            ChannelListActivity.mMediaRouter.removeCallback(mMediaRouterCallbackRecording);
            super.onStop();
        }
        
        /**
         * When local playback reaches the end, the screen closes.
         */
        public void onCompletion(MediaPlayer mediaPlayer) {
            finish();
         }

	    @Override
	    public void onResume() {
			isActive = true;
	    	super.onResume();
		    // Re-checks the session on every resume by asking the server with the logged-in user's
		    // id.
		    new JSONAsyncTask().execute(MyApplication.server("media-app.example") + "/mobile/rENewtOKeN.php?iDOfmEMbeR="+ LoginActivity.userId);
	    }
	   	    	    
		class JSONAsyncTask extends AsyncTask<String, Void, Boolean> {

			/**
			 * Holds the last "session_id" read from the response, or null if the array was empty.
			 */
			String session;
			@SuppressWarnings("deprecation")
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				// Re-read on each run so the "userInfo" substitution in onPostExecute starts again
				// from the raw template, not from a string expanded on an earlier resume.
				url = getIntent().getExtras().getString("url");
				chromecast_url = getIntent().getExtras().getString("chromecast_url");
			}

			@Override
			protected Boolean doInBackground(String... urls) {
				try {
					HttpGet httpget = new HttpGet(urls[0]);
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse response = httpclient.execute(httpget);
					int status = response.getStatusLine().getStatusCode();

					if (status == 200) {
						HttpEntity entity = response.getEntity();
						String data = EntityUtils.toString(entity);
						JSONArray jsonArray = new JSONArray(data);
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								object = jsonArray.getJSONObject(i);
								session = object.getString("session_id");
							}
						} else {
							return false;
						}
						return true;
					}
				} catch (ParseException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			}

			protected void onPostExecute(Boolean result) {
				// On failure the user sees a toast and nothing is played.
				if (!result) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.unablefetchserver),
							Toast.LENGTH_LONG).show();
				} else {
					// Playback proceeds only if the server's session equals the one stored at
					// login; any other value, including null, leads to the login screen.
					if(session != null && session.equals(LoginActivity.session)) {
					final VideoView videoView = (VideoView) findViewById(R.id.videoView);

					MediaController mediaController = new MediaController(VideoPlayerActivity.this);

					videoView.setMediaController(mediaController);
					
					videoView.setOnCompletionListener(VideoPlayerActivity.this);

					// replaceAll takes "userInfo" as a regex. For example, "v=1userInfo" with
					// userId 7, session "abc" and channel 3 becomes
					// "v=1&userId=7&token=abc&channel=3".
					url = url.replaceAll("userInfo", "&userId="+LoginActivity.userId+"&token=" + session+"&channel="+RecordingsViewActivity.channelId);
					
					chromecast_url = chromecast_url.replaceAll("userInfo", "&userId="+LoginActivity.userId+"&token=" + session+"&channel="+RecordingsViewActivity.channelId);

					videoView.setVideoURI(Uri.parse(url));

					videoView.requestFocus();

					// Puts the video surface above the window so controls and spinner do not cover
					// it.
					videoView.setZOrderOnTop(true);
					videoView.setZOrderMediaOverlay(true);
					videoView.requestFocus();

					// The local stream is always prepared. When no Cast device is selected, it
					// starts and the spinner is hidden; when a device is selected, the local view
					// is disabled so only the receiver plays.
					videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							if(ChannelListActivity.mSelectedDevice == null)
							{
							videoView.start();
							indicator.setAlpha(0.0f);
							}
							else
							{
								 videoView.setEnabled(false);
							}
						}
					});
					// Cast branch: builds metadata from the title, time and logo extras, and loads
					// chromecast_url on the receiver with autoplay.
					if(ChannelListActivity.mSelectedDevice != null)
					{
						indicator.setAlpha(0.0f);
						TextView textView = (TextView) findViewById(R.id.chromecastLabelRecordings);
						textView.setAlpha(1.0f);
						    	
				    	MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
						mediaMetadata.putString(MediaMetadata.KEY_TITLE, getIntent().getExtras().getString("channelName"));
						mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, getIntent().getExtras().getString("prg_time"));
						// The logo image is fetched from the server's uploads folder, using the
						// file name passed in the "channelLogo" extra.
						mediaMetadata.addImage(new WebImage(Uri.parse(MyApplication.server("media-app.example") + "/uploads/"+getIntent().getExtras().getString("channelLogo"))));
					    	
					    // Sent as mp4 content with the live stream type.
					    MediaInfo mediaInfo = new MediaInfo.Builder(chromecast_url)
				                .setContentType("video/mp4")
				                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
				                .setMetadata(mediaMetadata)
				                .build();
					    	
					    // A successful load sets mVideoIsLoaded, which controlVideo needs. Any
					    // exception here, such as a null remote player, leaves it false.
					    try {
					    ChannelListActivity.mRemoteMediaPlayer.load(ChannelListActivity.mApiClient, mediaInfo, true)
					    .setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
					        @Override
					         public void onResult(RemoteMediaPlayer.MediaChannelResult mediaChannelResult) {
					             if (mediaChannelResult.getStatus().isSuccess()) {
					                 ChannelListActivity.mVideoIsLoaded = true;
					             }
					         }
					     });
					    } catch (Exception e) {						    
						   }
					}					
					
					// Records an analytics screen view named as channel/title/quality.
					Tracker t = ((MyApplication) getApplication()).getTracker();
    		        t.setScreenName(RecordingsViewActivity.channelName+"/"+getIntent().getExtras().getString("prg_title")+"/"+getIntent().getExtras().getString("quality"));
    		        t.send(new HitBuilders.AppViewBuilder().build());

					}
					else
					{
						// Marks the user logged out and opens LoginActivity with the "session"
						// alert; CLEAR_TOP removes activities above an existing LoginActivity in
						// the task.
						ChannelListActivity.isLoggedIn = false;
						Intent i = new Intent(VideoPlayerActivity.this, LoginActivity.class);
						i.putExtra("alert","session");
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}
				}
			}

		}

	    /**
	     * Puts the same URL in both extras, so local and Cast playback use one source.
	     */
	    public static void showRemoteVideo(Context ctx, String url) {
	        Intent i = new Intent(ctx, VideoPlayerActivity.class);
	        i.putExtra("url", url);
	        i.putExtra("chromecast_url", url);
	        ctx.startActivity(i);
	    }
	    
	    @Override
        public void onConfigurationChanged(Configuration newConfig) {
               super.onConfigurationChanged(newConfig);
        }
	    
	    public void onBackPressed() {
	    	super.onBackPressed();
	    	finish();
	    }  
	    
	    /**
	     * Asks the server to reset the user's token, then closes the app's screen stack whatever
	     * the answer.
	     */
	    class ResetToken extends AsyncTask<String, Void, Boolean> {

			String error;

			@SuppressWarnings("deprecation")
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			/**
			 * Returns true for HTTP 200 unless the first element has "Error". For example,
			 * [{"Error":"x"}] gives false with error "x", while [] gives true.
			 */
			@Override
			protected Boolean doInBackground(String... urls) {
				try {
					HttpGet httpget = new HttpGet(urls[0]);
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse response = httpclient.execute(httpget);
					int status = response.getStatusLine().getStatusCode();

					if (status == 200) {
						HttpEntity entity = response.getEntity();
						String data = EntityUtils.toString(entity);

						JSONArray jsonArray = new JSONArray(data);

						// Only the first entry decides the result
						if (jsonArray.length() > 0) {
							JSONObject object = jsonArray.getJSONObject(0);
							if (object.has("Error")) {
								error = object.getString("Error");
								return false;
							}
						}

						return true;
					}
				} catch (ParseException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			}

			protected void onPostExecute(Boolean result) {
				if (!result) {
				}
				
				// Finishes this screen and the activities stored in the static fa fields of the
				// recordings, channel detail and channel list screens, whether or not the reset
				// succeeded.
				finish();
				RecordingsViewActivity.fa.finish();
				ChannelDetailActivity.fa.finish();
				ChannelListActivity.fa.finish();
			}
		
	    }

	    /**
	     * Looks only at the top task. It returns true when that task's top activity belongs to
	     * another package, and false when the list is empty.
	     */
	    public boolean isApplicationSentToBackground(final Context context) {
	        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
	        if (!tasks.isEmpty()) {
	            ComponentName topActivity = tasks.get(0).topActivity;
	            if (!topActivity.getPackageName().equals(context.getPackageName())) {
	                return true;
	            }
	        }
	        return false;
	    }
	    private boolean isNetworkAvailable() {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		}
	    
	    @Override
        public void onPause() {
		   isActive = false;	    	
	       // A token reset is requested only when another app has come to the front, a network is
	       // connected and a user id is known; otherwise pausing leaves the session alone.
	       if(isApplicationSentToBackground(this))
	       {
	    	   if(isNetworkAvailable())
	    	   {
	    		   if(LoginActivity.userId != null)
	    		   {
	    		   new ResetToken().execute(MyApplication.server("media-app.example") + "/mobile/rENewtOKeN.php?iDOfmEMbeR="+LoginActivity.userId+"&WAnTSrEset=yeSs");
	    		   }
	    	   }
	       }
		   super.onPause();
	    }
	    
	    /**
	     * Order in onRouteSelected matters: the listener and player must exist and the device must
	     * be stored before launchReceiver builds CastOptions from them.
	     */
	    public class MediaRouterCallback extends MediaRouter.Callback {

                        @Override
                        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
                                    initCastClientListener();
                                    initRemoteMediaPlayer();
                                    
                                    ChannelListActivity.mSelectedDevice = CastDevice.getFromBundle(info.getExtras());
                        	    
                        	    launchReceiver();
                        }

                        @Override
                        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
                                        teardown();
                                        ChannelListActivity.mSelectedDevice = null;
                                        ChannelListActivity.mVideoIsLoaded = false;                                        
                        }
        }
	 	
	 /**
	  * After a suspension, onConnected only reattaches the media channel; on a first connection it
	  * launches the receiver app without relaunching a running one, marks it started on success,
	  * and then attaches the channel.
	  */
	 public class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks { 
		 	@Override
		 	public void onConnected(Bundle hint) {
		        if(ChannelListActivity.mWaitingForReconnect) {
		        	ChannelListActivity.mWaitingForReconnect = false;
		        	reconnectChannels(hint);
		        }
		    	else {
		         try {
		                    	Cast.CastApi.launchApplication(ChannelListActivity.mApiClient,"YOUR_CAST_APP_ID", false)
		                        			.setResultCallback(
		                                    new ResultCallback<Cast.ApplicationConnectionResult>() {
	                                            @Override
	                                            public void onResult(Cast.ApplicationConnectionResult result) {
	                                                    Status status = result.getStatus();
	                                                    if (status.isSuccess()) {
	                                                        ChannelListActivity.mApplicationStarted = true;
	                                                        reconnectChannels(null);
	                                                    }
	                                            }
	                                    });
		         	} catch (Exception e) {
	                     }
		         }
		    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                            // Read by the next onConnected to choose the reconnect path instead of
                            // launching the app again.
                            ChannelListActivity.mWaitingForReconnect = true;
                    }
     }

	 public class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

                @Override
                public void onConnectionFailed(ConnectionResult result) {
                        teardown();
                }
         }       
  }
