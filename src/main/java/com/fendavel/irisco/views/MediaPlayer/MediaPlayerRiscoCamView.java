/*
 * Shows a camera's RTSP stream inside an Android view using LibVLC, and can record that stream to
 * a file. initialize reads the camera's parameters, builds a URL with credentials in it, inflates
 * the layout and puts a new SurfaceView in place through initPlayerView. When that surface is
 * created, surfaceCreated builds the player with initCorePlayer, attaches the surface and starts
 * playback. From then on, media state events either rebuild the player over TCP with
 * reinitCorePlayer or report an error to the listener, and the player's first Vout event starts
 * the streaming session. Event callbacks and background threads share the flags isPlaying,
 * isRecording, transport_tcp and inBackground, and they hand view work to a handler on the main
 * looper.
 */
package com.fendavel.irisco.views.MediaPlayer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.homeguardlib.wurequest.client.TCPCamera;
import com.fendavel.irisco.R;
import com.fendavel.irisco.RiscoApplication;
import com.fendavel.irisco.ui.views.GeneralTextView;
import com.fendavel.irisco.utils.LogDebug;
import com.fendavel.irisco.views.RiscoCamViewBase;
import com.fendavel.irisco.views.RiscoCamViewListener;
import com.fendavel.iriscomodulelib.module.GeneralMethods;
import com.fendavel.iriscomodulelib.module.RGSystem;
import com.fendavel.iriscomodulelib.module.VideoEventManager;
import com.vlc.lib.RecordEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Implements SurfaceHolder.Callback so that the surface's lifecycle (created, changed, destroyed)
 * decides when the VLC player is built and when it is torn down.
 */
public class MediaPlayerRiscoCamView extends RiscoCamViewBase implements SurfaceHolder.Callback{

	private Activity activity;
	private MediaPlayer player = null;
	private boolean isRecording = false;
	private boolean isPlaying = false;
	private String password;
	private String username;
	private RiscoCamViewListener listener;
	private String fullPath;
	public static final String TAG = "MediaPlayerRiscoCamView";
	/**
	 * Error code passed to reportError when the user name or password is missing, so the message
	 * ends with " (Code: 25)".
	 */
	private static final int CAMERA_DETAILS_PLAY_ERROR_CODE = 25;
	private View view;
	private boolean hasMic;
	private int mHeight;
	private int mWidth;
	private RelativeLayout playerRootView;
	private ImageView recordIndicator;

	private int mOldMsg = 0;
	
	private class PlayerState
	{
		private int PlayerState;
		private int TimeOut;
		private boolean toServer;
		
		public PlayerState(int status, int time, boolean toServer) {
			super();
			PlayerState = status;
			TimeOut = time;
			this.toServer = toServer;
		}
	}
	
	private PlayerState playerState = new PlayerState(1, 0, true);
	/**
	 * Handler bound to the main looper, used by event callbacks and background threads to post
	 * view changes, because views may only be changed on the main thread.
	 */
	private Handler mainThread = new Handler(Looper.getMainLooper());
	
	private FrameLayout mVideoSurfaceFrame = null;
	private boolean ignoreStopRecord = false;
	/**
	 * Seconds already recorded before the surface was rebuilt. startRecord starts the on-screen
	 * counter from this value, so a restarted recording keeps counting.
	 */
	private long lastRecordedCount = 0;
		
	public MediaPlayerRiscoCamView(Context context)
	{
		super(context);
		LogDebug.i(TAG,"constructor");
		// Each constructor registers application-wide lifecycle callbacks, and
		// onDetachedFromWindow removes them.
		attachAppLiveCycleListener();
	}
	
	public MediaPlayerRiscoCamView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LogDebug.i(TAG,"constructor with attrs");
		attachAppLiveCycleListener();
	}
	
	private static String getPath(String orig,String user,String pass){
		String credentials = Uri.encode(user)+":"+Uri.encode(pass)+"@";
		return orig.replace("rtsp://","rtsp://"+credentials);
	}
	
	/**
	 * Returns early if the camera parameters can't be read, since an error has already been
	 * reported by then. Otherwise it inflates the layout into this view, builds the SurfaceView
	 * and shows the loading indicator. The player is built later, once the surface exists.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void initialize(final Activity activity, RiscoCamViewListener listener , int cameraID , int streamType, int maxChannels, boolean isForceTCP , VideoEventManager.VideoEventListener videoActivity) 
	{
		LogDebug.i(TAG,"initialize(), "+"width="+streamType+", height="+maxChannels);
		isActive = true;
		this.activity = activity;
		this.listener = listener;
		
		if(!getCameraParameters(cameraID))
		 return;
		// Only reports missing credentials, and initialization goes on anyway.
		validateCameraParameters();
				
		// Clears old children first, so a second call does not add another copy of the layout.
		this.removeAllViews();
		view = activity.getLayoutInflater().inflate(R.layout.media_player_risco_cam_layout, this);
		mVideoSurfaceFrame = (FrameLayout)view.findViewById(R.id.player_view_frame);
		isInit = true;
		playerRootView = (RelativeLayout) view.findViewById(R.id.player_root_view);
		initPlayerView();
		
		showLoading();
		this.isRecording = false;
		this.isPlaying = false;	
	}

	private boolean isActive = false;
	public boolean isActive() {
		return isActive;
	}
	
	private int mVideoHeight;
	private int mVideoWidth;
	private int currentOrientation = -1;
	private int mediaPlayerState = -1;
	private boolean inBackground = false;
	/**
	 * Kept so that onDetachedFromWindow can unregister the same object.
	 */
	private Application.ActivityLifecycleCallbacks callbacks = null;
	private void attachAppLiveCycleListener() {
		RiscoApplication.getCurrentInstance().registerActivityLifecycleCallbacks(callbacks = new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStopped(Activity activity) {
                //no needed
			}
			@Override
			public void onActivityStarted(Activity activity) {
                //no Needed
			}
			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				//no needed
			}
			@Override
			public void onActivityResumed(Activity activity) {
				//no needed
			}
			@Override
			public void onActivityPaused(Activity activity) {
				// The callbacks are registered on the Application, so any activity pausing marks
				// this view as in background. surfaceCreated then skips building the player until
				// startRealPlay clears the flag.
				inBackground = true;
			}
			@Override
			public void onActivityDestroyed(Activity activity) {
				//no needed
			}
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				//no needed
			}
		});
	}

	private SurfaceView videoView = null;
	private ProgressBar loadingIndicator = null;
	private GeneralTextView loadingText = null;
	private boolean isReeinit = false;

	/**
	 * Transport for the next player built. Both UDP-to-TCP fallback paths act only while this is
	 * false, and they set it to true before rebuilding.
	 */
	private boolean transport_tcp = true;
	private LibVLC libVLC = null;
	private Media media = null;
	private void setupRecording(boolean record)
	{
	}
	

	/**
	 * Clears the background flag, then plays the existing player or builds one on the current
	 * transport and attaches the surface first. The return value is read right after play(), so it
	 * can still be false while the stream is opening.
	 */
	@Override
	public boolean startRealPlay()
	{
		if(inBackground)
		{
			inBackground = false;
		}
		
		if(player != null){
			if(!player.isPlaying())
				player.play();
		}else{
			initCorePlayer(this.transport_tcp);
			attachViewSurface();

			if (!player.isPlaying())
				player.play();
		}
	
		LogDebug.i(TAG,"======STARTED======");
		
		return player != null && player.isPlaying();
	}
	
	@Override
	public void stopRealPlay()
	{
		if(player != null){
			// Order matters: stop, release the player's media if not yet released, detach the
			// surface, then release and drop the player and its LibVLC. With player set to null,
			// startRealPlay and surfaceCreated build a new one.
			player.stop();
			if(player != null){
				try {
					Media media = player.getMedia();
					if(media != null ){
						if(!media.isReleased())
							media.release();
					}
					this.dettachViewSurface();
				} catch (Exception e) {
					e.printStackTrace();
				}
				player.release();
				libVLC.release();
				player = null;	
				isPlaying = false;
			}
			
			LogDebug.i(TAG,"======STOPPED======");
		}
		
	}
	
	@Override
	public void pauseRealPlay() 
	{
		// Only a player that is playing is paused; with no player nothing happens.
		if (player != null) {
			if (player != null && player.isPlaying()) {
				player.pause();
			}
		}
	}

	@Override
	public void resumeRealPlay() 
	{
		// Only a player that isn't playing is resumed; with no player nothing happens.
		if (player != null) {
			if (!player.isPlaying()) {
				player.play();
				LogDebug.i(TAG,"======RESUMED======");
			}
		}
	}

	/**
	 * Set while stopAllActions' worker thread runs, so repeated calls during that time return at
	 * once.
	 */
	private boolean isInStopProcess = false;
	/**
	 * Stops recording on the caller's thread, then stops playback on a new thread and tells the
	 * listener the session has ended. The method is synchronized, but the flag is cleared from the
	 * worker thread.
	 */
	@Override
	public synchronized void stopAllActions()
	{
		if(isInStopProcess)
			return;
		
		isInStopProcess = true;
		stopRecord();
		new Thread(
				new Runnable() {
					public void run() {
				stopRealPlay();
				stopFilePlay();
				if(listener !=null )
				{
					listener.onEndStreamingSession();
				}
			    isInStopProcess = false;
				}
		}).start();
	}
	
	private long currentRecordTimeInSeconds = 0;
	@Override
	public boolean startRecord()
	{
		return startRecord(true);
	}
	private void showRecordIndicator()
	{
		// Views may only be touched on the main thread. Calls from other threads are posted
		// instead.
		if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId())
		{
			mainThread.post(new Runnable() {
				
				@Override
				public void run() {
					recordIndicator.setVisibility(View.VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(activity, R.anim.record_indicator_animation);
					recordIndicator.startAnimation(animation);
				}
			});
		}
		else
		{
			recordIndicator.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.record_indicator_animation);
			recordIndicator.startAnimation(animation);
		}
	}
	
	private void hideRecordIndicator()
	{
		if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId())
		{
			mainThread.post(new Runnable() {
				
				@Override
				public void run() {
					recordIndicator.clearAnimation();
					recordIndicator.setVisibility(View.GONE);
				}
			});
		}
		else
		{
			recordIndicator.clearAnimation();
			recordIndicator.setVisibility(View.GONE);
		}
	}
	
	public ImageView getRecordIndicator()
	{
		return recordIndicator;
	}
	
	private TextView recordingTime = null;
	private Handler recordingHandler = new Handler(Looper.getMainLooper());
	private RecordEvent recordEvent = null;
	private boolean isRecordFailed = false;

	/**
	 * Ticks once per second while recording. It is created lazily in startRecord and set to null
	 * in stopRecord, so each recording gets a new one.
	 */
	private Runnable runnableRecordingIndicator = null;

	/**
	 * Returns false without changing anything if a recording is already running. Recording needs
	 * the library to accept the player and the app media directory to exist. It then records into
	 * a new hidden .temp<nanoTime> directory under that media directory. On success it shows the
	 * timer row and schedules the first tick after one second.
	 */
	private boolean startRecord(boolean autoSave)
	{
		if (isRecording){
			return false;
		}
	
		recordEvent = new RecordEvent();
		if(recordEvent.isSuportRecord(player)){
			File mediaStorageDir = VideoEventManager.getAppMediaDirectory(getContext().getString(R.string.name_of_app));
			if(mediaStorageDir.exists()){
				// record into a temporary hidden directory first
				tempRecordDirectory = new File(mediaStorageDir.getAbsolutePath()+"/.temp"+System.nanoTime());
				// File.delete removes only empty directories, so an existing non-empty directory
				// of this name would be reused.
				if(tempRecordDirectory.exists()){
					tempRecordDirectory.delete();
				}
				tempRecordDirectory.mkdir();
				if(tempRecordDirectory.exists()){
					isRecording =recordEvent.startRecord(player, tempRecordDirectory.getAbsolutePath(), "");
				}
			}
		}
		if (isRecording){
			LinearLayout indicator = (LinearLayout)this.findViewById(R.id.linearLayoutRecordingIndicator);
			recordingTime = (TextView) indicator.findViewById(R.id.textViewRecordingIndicator);				
			indicator.setVisibility(View.VISIBLE);
			// Continues from lastRecordedCount. For example, 75 makes the next tick show 01:16.
			currentRecordTimeInSeconds = lastRecordedCount;
			
			if ((runnableRecordingIndicator == null))
			{
				runnableRecordingIndicator = new Runnable() {
					public void run() {
						if(MediaPlayerRiscoCamView.this.isRecording)
						{
							try
							{
								currentRecordTimeInSeconds++;
								// For example, 125 seconds gives min 2 and sec 5, shown as 02:05.
								// Minutes are not capped, so 3700 seconds shows 61:40.
								long sec = currentRecordTimeInSeconds % 60;
								long min = currentRecordTimeInSeconds / 60;
								
								recordingTime.setText((min < 10 ? "0" : "") + "" + min + ":" + (sec < 10 ? "0" : "") + "" + sec);
							}
							catch (Exception e) 
							{
								LogDebug.i(TAG,"Error in process UI of recording " + e.getLocalizedMessage());
							} 
							
							// Reschedules itself only while isRecording is true. stopRecord also
							// removes any tick already pending.
							recordingHandler.postDelayed(runnableRecordingIndicator, 1000);
						}
					}
				};
			}
			recordingHandler.postDelayed(runnableRecordingIndicator, 1000);
		}
		
		return isRecording;
	}
	/**
	 * Does nothing unless recording. It stops the library recording, cancels the timer and hides
	 * the timer row on the caller's thread. A background thread then waits for the recorded file
	 * and moves it.
	 */
	@Override
	public void stopRecord() 
	{
		if(isRecording){
			recordEvent.stopRecord(player);
			isRecording = false;
			recordingHandler.removeCallbacks(runnableRecordingIndicator);
			runnableRecordingIndicator = null;
			LinearLayout indicator = (LinearLayout)this.findViewById(R.id.linearLayoutRecordingIndicator);
			recordingTime = (TextView) indicator.findViewById(R.id.textViewRecordingIndicator);				
			indicator.setVisibility(View.GONE);
			recordEvent  = null;
			currentRecordTimeInSeconds = 0;
			
			// Copied to a final local because the thread outlives this call, and a later
			// startRecord assigns a new tempRecordDirectory.
			final File recordDirectory = tempRecordDirectory;
			new Thread(){
				@Override
				public void run() {
					try{
						File[] files = recordDirectory.listFiles();
						int timeout = 0;
						// Polls every 100 ms, and stops once the waited time passes 10,000 ms,
						// which is about 101 polls. If the directory is gone, listFiles returns
						// null, and the exception that follows is logged by the catch below.
						while(files.length == 0){
							Thread.sleep(100);
							files = recordDirectory.listFiles();
							if(files.length != 0){
								//complete recording
								break;
							}else{
								LogDebug.i(TAG,"Wait for complete recording  timeout = "+timeout +" ms");
								timeout = timeout +100 ;
								if(timeout > 10 * 1000){
									break;
								}
							}
						}
						// Only the first file is used. It is renamed to the name getNewFileName
						// gives, then the temp directory is deleted, which works only if it is
						// empty.
						if(files.length >0){
							File tempFile = files[0];
							String dir = getNewFileName(tempFile);
							File recordFile = new File(dir);
							tempFile.renameTo(recordFile);
							tempFile.delete();
							recordDirectory.delete();
						}
					}catch(Exception e){
						LogDebug.i(TAG,"Error in stopRecord  "+e.getLocalizedMessage());
					}
				}
				
			}.start();
		}
	}
	
   
	/**
	 * Returns the lowercased text after the last dot. For example, "clip.MP4" gives "mp4", while
	 * ".hidden", "clip." and "clip" give null.
	 */
	public static String getExtension(String s) {
		String ext = null;
		int i = s.lastIndexOf('.');
		if (i > 0 && i < s.length() - 1) {
			ext = s.substring(i + 1).toLowerCase();
		}
		return ext;
	}

	/**
	 * Builds the message on the UI thread and passes it to the listener. For example, error "25"
	 * gives the camera_connection_failed text followed by " (Code: 25)".
	 */
	@Override
	public void reportError(final String error)
	{
		Log.d(TAG, "reportError()");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String message = activity.getString(R.string.camera_connection_failed) + " (Code: " + error + ")";
				listener.onStreamingError(message);
			}
		});
	}

	/**
	 * Reads the camera's key/value pairs. lookinUriMobile overrides lookinUri, user and pass
	 * supply the credentials, and model sets hasMic. Any exception, such as a null path throwing
	 * inside getPath, is caught, reported with an empty code and turned into false.
	 */
	private boolean getCameraParameters(int devId) 
	{
		try
		{
			TCPCamera tcpCamera = RGSystem.getInstance().getIPCamera(devId);
			if(tcpCamera.CameraParameters == null)
			{
				reportError("");
				return false;
			}
			HashMap<String,String> parametersMap=GeneralMethods.getMapFromArrayOfKVPair(tcpCamera.CameraParameters);
			String path = parametersMap.get("lookinUri");

			String path_mobile = parametersMap.get("lookinUriMobile");
			if (path_mobile != null)
			{
				LogDebug.i(TAG,"getCameraParameters() : take path from IP_CAM_LOOKIN_MOBILE_URI_KEY. path = " + path_mobile);
				path = path_mobile;
			}
			else
				LogDebug.i(TAG,"getCameraParameters() : take path from IP_CAM_LOOKIN_URI_KEY. path = " + path);
			if(path == null || path.isEmpty())  
			{
				LogDebug.i(TAG,"getCameraParameters() : empty path");
			}
			username = parametersMap.get("user");
			password = parametersMap.get("pass");
			LogDebug.i(TAG,"getCameraParameters() : path = " + path +"; username = " + username + "; password = ****");
			
			fullPath = getPath(path, username, password);
			
			String model = parametersMap.get("model");	
			this.hasMic = isCameraHasSpeaker(model);
			LogDebug.i(TAG,"getCameraParameters(), hasMic=" + hasMic);		
		}
		catch(Exception e)
		{
			e.printStackTrace();
			reportError("");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns the DCIM/RecordsMediaPlayer folder on external storage, creating it if needed. It
	 * returns an empty string only when creation fails and no directory exists there.
	 */
	private String getRecordPath()
	{
		File mediaStorageDir =  new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "RecordsMediaPlayer");
				
		if (!mediaStorageDir.exists()) 
		{
			if(!mediaStorageDir.mkdirs())
			{
				if(!mediaStorageDir.isDirectory())
				{					
					return "";
				}
			}
		}
		return mediaStorageDir.getPath();
	}
	
	private boolean isEmptyValue(String aStr)
	{
		if (aStr == null || aStr.length() == 0)
			return true;
		return false;
	}
	private void validateCameraParameters()
	{
		// Reports code 25 when either credential is null or empty.
		if (isEmptyValue(username) || isEmptyValue(password))
			reportError(CAMERA_DETAILS_PLAY_ERROR_CODE+"");
	}

	/**
	 * Euclid's algorithm. gcd(1920,1080) becomes gcd(1080,840), then gcd(840,240), then
	 * gcd(240,120), then gcd(120,0), which is 120.
	 */
	private int gcd(int p, int q) {
		if (q == 0) {
			return p;
		}
		return gcd(q, p % q);
		}
	/**
	 * Divides both sides by their gcd and puts the larger side first, so 1920x1080 and 1080x1920
	 * both give "16:9".
	 */
	private String ratio(int w, int h) {
		int d = gcd(w, h);
	if (w > h) {
		return toStr(w/d, h/d);
	} else {
		return toStr(h/d, w/d);
		}
	}
	private String toStr(int part1, int part2) {
		return part1 + ":" + part2;
	}
	
	/**
	 * Looks the views up on each call, so it still works after initialize has inflated the layout
	 * again.
	 */
	public void showLoading()
	{
		loadingIndicator = (ProgressBar)this.findViewById(R.id.loading);
		loadingText = (GeneralTextView)this.findViewById(R.id.textViewLoading);	
		
		loadingIndicator.setVisibility(View.VISIBLE);
		loadingText.setVisibility(View.VISIBLE);
	}
	public void hideLoading()
	{
		loadingIndicator = (ProgressBar)this.findViewById(R.id.loading);
		loadingText = (GeneralTextView)this.findViewById(R.id.textViewLoading);	
		
		loadingIndicator.setVisibility(View.GONE);
		loadingText.setVisibility(View.GONE);
	}
	private boolean isInit = true;
	private boolean wasDetached = false;
	/**
	 * Pauses a playing player, notes whether a running recording must restart, and replaces the
	 * player area with a new full-size SurfaceView. It needs playerRootView, which initialize
	 * sets.
	 */
	@SuppressWarnings({ "deprecation" })
	public void initPlayerView()
	{
		if(player != null && player.isPlaying())
			player.pause();
		
		// a recording in progress is restarted once the new surface is ready
		ignoreStopRecord = isRecording;
		if(ignoreStopRecord)
			lastRecordedCount = currentRecordTimeInSeconds;
		else
			lastRecordedCount = 0;
		
		playerRootView.removeAllViews();
	
		videoView = new SurfaceView(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		videoView.setLayoutParams(params);
		
		playerRootView.addView(videoView);
		playerRootView.invalidate();
		this.invalidate();
		// Both orientations set the same 16:9 aspect ratio on an existing player.
		if(player != null){
			
			if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				ratio(activity.getWindow().getDecorView().getWidth(),activity.getWindow().getDecorView().getHeight());
				player.setAspectRatio("16:9");
			}else{
				player.setAspectRatio("16:9");
			}

	}
		isPlaying = false;
		showLoading();
		
		// The callback is added last, so surfaceCreated and surfaceChanged on the new surface
		// drive player setup and any recording restart.
		videoView.getHolder().addCallback(this);
	}
	
	/**
	 * Needs a non-null player. Any previously attached views are detached first so the output can
	 * move to videoView at its current size. In LibVLC, scale 0 fits the video to the window.
	 */
	private void attachViewSurface() 
	{
		final IVLCVout vlcVout = player.getVLCVout();
		player.setScale(0);
		vlcVout.detachViews();
		vlcVout.setVideoView(videoView);
		vlcVout.setWindowSize(videoView.getWidth(), videoView.getHeight());
		vlcVout.attachViews();
		this.view.invalidate();
		this.videoView.invalidate();
		this.mVideoSurfaceFrame.requestLayout();
	}
	/**
	 * Tolerates a null player or vout, and prints and ignores any exception.
	 */
	private void dettachViewSurface(){
		if(player != null){
			try {
				IVLCVout vlcVout = player.getVLCVout();
				if(vlcVout != null){
					vlcVout.detachViews();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Acts only when initPlayerView found a recording running. It clears isRecording so that
	 * startRecord's guard lets it through, then restarts recording one second later on the main
	 * thread, ignoring any exception.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (ignoreStopRecord) {
			ignoreStopRecord = false;
			isRecording = false;

			mainThread.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						startRecord();
					} catch (Exception e) {

					}
				}
			}, 1000);
		}
	}
	/**
	 * Stores the orientation, then does nothing while in background. Otherwise it builds a player
	 * when there is none or it has no media, attaches the surface and plays. A check two seconds
	 * later handles a stream that is still opening.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.currentOrientation = this.activity.getResources().getConfiguration().orientation;
		if(inBackground)
			return;
		
		isInit = false;
		if(player == null ||  !player.hasMedia()){
			initCorePlayer();
			attachViewSurface();
			if(player.hasMedia()){
				if(!player.isPlaying()){
					player.play();
					LogDebug.i(TAG,"======surfaceCreated======");
					mainThread.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								// still not playing over UDP: retry over TCP
								if(!isPlaying && mediaPlayerState == Media.State.Opening)
									if(!transport_tcp){
										transport_tcp = true;
										reinitCorePlayer();
									}
							} catch (Exception e) {
							}
						}
					}, 2000);
				}
			}
		}
	}
	/**
	 * The player is released along with its surface, and surfaceCreated builds a new one.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closePlayer();
	}
	/**
	 * Stops any recording, then stops and releases the player. Exceptions are swallowed, so
	 * teardown from surface callbacks does not throw.
	 */
	public void closePlayer() {
		try {
			stopRecord();
			if(!ignoreStopRecord)
				isRecording = false;
			
			stopRealPlay();
			isPlaying = false;
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Unregisters the lifecycle callbacks once and clears the background flag. Reattaching later
	 * does not register them again.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(callbacks != null){
			RiscoApplication.getCurrentInstance().unregisterActivityLifecycleCallbacks(callbacks);
			callbacks = null;
			inBackground = false;
		}
	}

	private File tempRecordDirectory = null;
	/**
	 * Releases the player and builds a new one on the current transport for the same surface,
	 * playing it if it has media. isReeinit is true only during this rebuild.
	 */
	private void reinitCorePlayer() {
		isReeinit = true;
		closePlayer();
		initCorePlayer(this.transport_tcp);
		attachViewSurface();
		if(player.hasMedia()){
			player.play();
			LogDebug.i(TAG,"======REINIT======");
		}
		isReeinit = false;
	}
	private void initCorePlayer() {
		initCorePlayer(this.transport_tcp);
	}
	/**
	 * Builds the LibVLC options. TCP mode adds the RTSP-over-TCP switch and a client port, and the
	 * credentials are passed both for reading the stream and for stream output.
	 */
	private ArrayList<String> getVideoOptions(boolean useTcp) {
		ArrayList<String> list = new ArrayList<>();
		if(useTcp){
			list.add("--rtsp-tcp");
			list.add("--rtp-client-port=55000");
		}
		list.add("--rtsp-user=" + username);
		list.add("--rtsp-pwd=" + password);
		list.add("--sout-rtsp-user=" + username);
		list.add("--sout-rtsp-pwd=" + password);
		list.add("-vvv"); // verbosity
		return list;
	}
	
	/**
	 * Creates a new LibVLC, a Media for fullPath with a state listener, and a MediaPlayer with an
	 * event listener, storing each in its field. Media states drive the fallback and error
	 * reports, while the player's Vout event marks that playback has started. The caller must
	 * attach the surface.
	 */
	private void initCorePlayer(final boolean useTcp) {
		LogDebug.i(TAG, "initCorePlayer transport "+ (useTcp ?"TCP":"UDP"));
		
		libVLC = new LibVLC(getContext(),getVideoOptions(useTcp));
		media = new Media(libVLC, Uri.parse(this.fullPath));
		media.setEventListener(new Media.EventListener() {
			@Override
			public void onEvent(Media.Event event) {
				switch (event.type) {
				case Media.Event.StateChanged:
					LogDebug.i(TAG, "MediaPlayer.StateChanged " + media.getState());
					int mePlayerState = media.getState();
					// Only Opening is stored. Later states leave the value as it is, so the Ended
					// and Error branches can tell that the stream was still opening.
					if(mePlayerState == Media.State.Opening){
						mediaPlayerState = Media.State.Opening;
					}else if(mePlayerState == Media.State.Playing){
						mainThread.post(new Runnable() {
							@Override
							public void run() {
								try {
									if(listener != null){
										hideLoading();
									}
								} catch (Exception e) {
								}
							}
						});
					} else if (mePlayerState == Media.State.Ended) {
						// Ended matters only if no video has appeared yet. The rebuild and the
						// error report run through the main-thread handler because they touch
						// views.
						if(mediaPlayerState == Media.State.Opening && !isPlaying){
							// ended before any video came out: retry over TCP if UDP was used
							if(!transport_tcp){
								LogDebug.i(TAG,"MediaPlayer.StateChanged seems client should use tcp");
								mainThread.post(new Runnable() {
									@Override
									public void run() {
										transport_tcp = true;
										reinitCorePlayer();							
									}
								});
							}else{
								mainThread.post(new Runnable() {
									@Override
									public void run() {
										try {
											if(listener != null){
												hideLoading();
												listener.onStreamingError("");
											}
										} catch (Exception e) {
										}
									}
								});
								
							}
						}
					} else if (mePlayerState == Media.State.Error) {
						// An error while opening over UDP retries over TCP. Any other error clears
						// isPlaying and sends an empty error to the listener.
						if(mediaPlayerState == Media.State.Opening && !isPlaying && !transport_tcp){
							LogDebug.i(TAG,"MediaPlayer.StateChanged seems client should use tcp");
							mainThread.post(new Runnable() {
								@Override
								public void run() {
									transport_tcp = true;
									reinitCorePlayer();										
								}
							});
						}else{
							isPlaying = false;
							mainThread.post(new Runnable() {
								@Override
								public void run() {
									try {
										if(listener != null){
											hideLoading();
											listener.onStreamingError("");
										}
									} catch (Exception e) {
									}
								}
							});
						}
					} else {
						LogDebug.i(TAG,"Media.State not handled "+media.getState());
					}
					break;
				default:
					LogDebug.i(TAG,"MediaPlayer.Event not handled " + event.type);
					break;
				}
			}
		});
		
		// Turns off hardware decoding for this media.
		media.setHWDecoderEnabled(false, false);
		player = new MediaPlayer(media);
		// The MediaPlayer keeps its own reference to the media, so the local one is released here.
		// stopRealPlay checks isReleased before releasing the player's media.
		media.release();
		player.setEventListener(new MediaPlayer.EventListener() {
			@Override
			public void onEvent(MediaPlayer.Event event) {
				switch (event.type) {
				case MediaPlayer.Event.Opening:
					LogDebug.i(TAG,"MediaPlayer.EventOpening ");
					break;
				case MediaPlayer.Event.Vout:
					LogDebug.i(TAG,"MediaPlayer.Vout ");
					// Vout fires when video output appears. The isPlaying check makes the
					// session-start notification happen once, until isPlaying is reset. The video
					// size is then read on the main thread.
					if (!isPlaying) {
						isPlaying = true;
						mainThread.post(new Runnable() {
							@Override
							public void run() {
								try {
									Media.VideoTrack videoTrack = player.getCurrentVideoTrack();
									LogDebug.i(TAG, "Video size ["+videoTrack.width + "x" + videoTrack.height+"]");
									mVideoWidth = videoTrack.width;
									mVideoHeight = videoTrack.height;
									if(listener != null){
										hideLoading();
									}
									if(listener != null){
										hideLoading();
										listener.onStartStreamingSession();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}	
						});
					}
					break;
				case MediaPlayer.Event.Paused:
					LogDebug.i(TAG,"MediaPlayer.Paused ");
					break;
				case MediaPlayer.Event.Stopped:
					LogDebug.i(TAG,"MediaPlayer.Stopped ");
					break;
				default:
					LogDebug.i(TAG,"MediaPlayer not handled " + event.type+", isPlaying = "+isPlaying);
					break;
				}
			}
		});
		
	}

	/**
	 * This view does not handle file playback, so the file-based initialize, startFilePlay and
	 * stopFilePlay do nothing.
	 */
	@Override
	public void initialize(Activity activity, RiscoCamViewListener listener, String fileName, boolean isLocal, int cameraID)
	{
	}

	@Override
	public void startFilePlay(String fileName, boolean isLocal)
	{
	}

	@Override
	public void stopFilePlay()
	{
	}

}
