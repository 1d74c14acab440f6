/*
 * Hosts the main signed-in screen: a navigation drawer whose items swap fragments into one
 * container, an alarm overlay driven by system status broadcasts, and the logout, panel-switch and
 * notice-dialog flows. onCreate checks the user and system singletons, styles the action bar,
 * builds the drawer menu and registers receivers. Drawer clicks go through displayView (or its
 * displayViewForFalck and displayViewForFeenstra variants), which clears the back stack and sets
 * the title, the action-bar flags and SharedState's title ids. Status broadcasts reach
 * handleAlarm, which starts or stops the overlay through AlarmManager. Work that must not run
 * while paused or after state is saved is deferred through flags or runnables and replayed in
 * onResume, onPostResume or onAlarmStopped.
 */
package com.fendavel.irisco;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.homeguardlib.wurequest.client.LogoutExResponse;
import com.homeguardlib.wurequest.client.TASError;
import com.homeguardlib.wurequest.client.TCPLogRecord;
import com.homeguardlib.wurequest.client.WURequestClient;
import com.homeguardlib.wurequest.client.WURequestClientListener;
import com.pushwoosh.PushManager;
import com.pushwoosh.fragment.PushEventListener;
import com.pushwoosh.fragment.PushFragment;
import com.fendavel.irisco.adapters.NavigationDrawerListAdapter;
import com.fendavel.irisco.dialogs.DialogManager;
import com.fendavel.irisco.dialogs.HelpDialog;
import com.fendavel.irisco.dialogs.ImportantNoticeDialog;
import com.fendavel.irisco.dialogs.MyElasEndDialog;
import com.fendavel.irisco.dialogs.MyElasEndPrivateDialog;
import com.fendavel.irisco.dialogs.MyElasEndSupportDialog;
import com.fendavel.irisco.dialogs.MyElasEndSupportPrivateDialog;
import com.fendavel.irisco.dialogs.RiscoAlertDialog;
import com.fendavel.irisco.fregments.AutomationFragment;
import com.fendavel.irisco.fregments.CameraFragment;
import com.fendavel.irisco.fregments.DetectorsFragment;
import com.fendavel.irisco.fregments.GoodAdvicesFragment;
import com.fendavel.irisco.fregments.HistoryFragment;
import com.fendavel.irisco.fregments.MultiPanelFragment;
import com.fendavel.irisco.fregments.NotificationFragment;
import com.fendavel.irisco.fregments.SecurityScreenFragment;
import com.fendavel.irisco.fregments.SettingsFragment;
import com.fendavel.irisco.fregments.WalkthroughFragment;
import com.fendavel.irisco.homeautomation.main.DevicesListFragment;
import com.fendavel.irisco.homeautomation.main.GroupsListFragment;
import com.fendavel.irisco.homeautomation.rule.DeviceFragment;
import com.fendavel.irisco.homeautomation.rule.RuleFragment;
import com.fendavel.irisco.homeautomation.rule.RuleScheduleFragment;
import com.fendavel.irisco.model.NavigationDrawerItem;
import com.fendavel.irisco.navigation.NavigationMenuController;
import com.fendavel.irisco.navigation.NavigationMenuControllerFalck;
import com.fendavel.irisco.navigation.NavigationMenuControllerFeenstra;
import com.fendavel.irisco.nextgen.openhab.io.ws.rest.RiscoProtoBuffer;
import com.fendavel.irisco.pushnotifications.JpushDummy;
import com.fendavel.irisco.pushnotifications.PWNotificationFactory;
import com.fendavel.irisco.ui.DesignController;
import com.fendavel.irisco.ui.UnifiedDesignController;
import com.fendavel.irisco.utils.CommonUtils;
import com.fendavel.irisco.utils.ConnectivityActionReceiver;
import com.fendavel.irisco.utils.ConstantsRisco;
import com.fendavel.irisco.utils.LogDebug;
import com.fendavel.irisco.utils.SharedState;
import com.fendavel.irisco.views.SurfingAlarmLayout;
import com.fendavel.iriscomodulelib.connection.MultiPanelSwitcher;
import com.fendavel.iriscomodulelib.homeautomation.HAManager;
import com.fendavel.iriscomodulelib.module.GeneralMethods;
import com.fendavel.iriscomodulelib.module.MultiPanelManager;
import com.fendavel.iriscomodulelib.module.RGSystem;
import com.fendavel.iriscomodulelib.module.RGUser;
import com.fendavel.iriscomodulelib.module.VideoEventManager;
import com.fendavel.iriscomodulelib.utils.ControlPanel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Besides being the drawer host, this activity receives callbacks from fragments (rule, schedule,
 * device and camera screens), from the panel switcher and from the Pushwoosh fragment, so other
 * screens reach each other through it.
 */
public class MainScreen extends FragmentActivity implements OnFragmentInteractionListener,
		MultiPanelSwitcher.MultiPanelSwitcherListener, CameraFragment.OnAlarmFragmentInteractionListener,
		RuleScheduleFragment.OnScheduleChangedListener, DeviceFragment.OnActionAddressChangedListener,
		RuleFragment.OnHARuleSaved, PushEventListener {

	private static final String TAG = "MainScreen";
	private static final String SCREEN_TITLE_KEY = "screenTitleKey";
	private static final String IS_BASE_FRAGMENT_SHOWN_KEY = "isBaseFragmentShownKey";
	private static final String ACTIONBAR_LOCKED = "actionbarlocked";
	private static final String FRAGMENT_SECURITY_ELEMENT_TAG = "fragmentSecurityElement";
	private static final String ACTIONBAR_IS_SHOWING = "actionbarisshowing";
	/**
	 * Cap on Pushwoosh re-init retries: counting starts at 1, so registration errors trigger at
	 * most three extra PushFragment.init calls, four attempts in all.
	 */
	private static final int kPushWooshRegistrationAtemptsMax = 3;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private FrameLayout mFrameLayoutMenu;
	private ActionBarDrawerToggle mDrawerToggle;
	private DesignController designController;
	// nav drawer title
	private CharSequence mDrawerTitle;
	/**
	 * True while the drawer's root screen is in the container; it picks the options menu with the
	 * help item and decides whether Back returns to the root screen or leaves the activity.
	 */
	private boolean isBaseFragmentShown = false;
	/**
	 * Controls the help and multi-panel menu items; cleared for the multi-panel screen or when a
	 * fragment asks to remove help, and set again on each drawer navigation.
	 */
	private boolean shouldShowHelp = true;
	// slide menu items
	private NavigationDrawerListAdapter adapter;
	private ArrayList<NavigationDrawerItem> navDrawerItems;
	private AlarmManager alarmManager;
	private HelpDialog helpDialog;
	private WeakReference<Activity> mWeakActivity;
	private Handler mHandlerMain;
	/**
	 * Set in onSaveInstanceState and cleared in onResume; while set, handleAlarm and the delayed
	 * alarm-screen start do nothing, because the state has already been saved.
	 */
	private boolean mHasSavedState;
	/**
	 * Last drawer position the user chose, used to re-check that row after the logout row is
	 * tapped, since logout does not change screens.
	 */
	private int oldNavigationPosition = 0;
	/**
	 * False from onPause until onResume; displayView and canGoBack refuse to change screens while
	 * it is false.
	 */
	private boolean canChangeScreens = true;
	private CameraFragment.CameraScreenType focusedCameraFragmentType = null;
	/**
	 * Set after a panel switch so that onPostResume re-evaluates the alarm overlay for the new
	 * panel; reset there.
	 */
	private boolean isAfterPanelSwitch = false;
	/**
	 * Skips the HA device reload on the first onResume and allows it on later resumes.
	 */
	private boolean isFirstHARequestDone = false;
	/**
	 * Set by onRuleSaved; onPostResume pops one back-stack entry and clears it.
	 */
	private boolean isAfterRuleSave = false;
	private BroadcastReceiver mBroadcastReceiverLanguageChagned;
	private MyElasEndDialog myElasEndDialog;
	private MyElasEndSupportDialog myElasEndSupportDialog;
	private ImportantNoticeDialog importantNoticeDialog;
	private MyElasEndPrivateDialog myElasEndPrivateDialog;
	private MyElasEndSupportPrivateDialog myElasEndSupportPrivateDialog;
	private RiscoAlertDialog mAlertDialogNotification;
	private SharedPreferences mPrefs;
	/**
	 * Set in onCreate when the last launch was on an earlier calendar day; onResume consumes it to
	 * delete cached video files once.
	 */
	private boolean mShouldDeleteVideos;
	private ConnectivityActionReceiver mConnectivityActionReceiver;

	/**
	 * Holds a deferred showEndSupport call made while an alarm was active; onAlarmStopped runs and
	 * clears it, and onStop drops it.
	 */
	private Runnable runnableElasEndSupport;

	/**
	 * Whether the current drawer menu was built with a panel status present; displayView uses it
	 * so the fragment choice matches the menu the user sees.
	 */
	private boolean mMenuHasPanel;

	private PushManager mPushWooshManager;
	/**
	 * Pushwoosh registration attempts so far; compared with kPushWooshRegistrationAtemptsMax in
	 * doOnRegisteredError.
	 */
	private int mPushWooshRegistrationAtempts;
	/**
	 * Becomes true once the public-cloud query in checkIsPublic answers; before that, onResume
	 * does not call showEndSupport.
	 */
	private boolean hasCheckedIsPublicCloud;
	/**
	 * Result of that query, which picks the public or the private end-support dialogs in
	 * showEndSupport.
	 */
	private boolean isPublicCloud;

	/**
	 * Registered in onResume for the system status broadcast and unregistered in onPause, so
	 * status changes only drive the alarm overlay while the screen is in the foreground.
	 */
	private BroadcastReceiver systemStatusBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			handleAlarm();
		}
	};
	
	/**
	 * Whether the action bar was visible before the drawer opened; onDrawerClosed hides it again
	 * when this is false.
	 */
	private boolean mActionBarIsShowing;
	/**
	 * When true, actionBarShow and actionBarHide do nothing; saved and restored across recreation.
	 */
	private boolean mActionBarLocked;
	
	/**
	 * Keeps the drawer toggle and the home indicator in line with the back stack: a hamburger icon
	 * at the root and an arrow once a fragment has been pushed.
	 */
	private FragmentManager.OnBackStackChangedListener onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {

		@Override
		public void onBackStackChanged() {
			setActionBarArrowDependingOnFragmentsBackStack();
			
			// setHomeAsUpIndicator needs API 18, so older devices keep whatever indicator the
			// toggle sets.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
					if (designController != null) {
						designController.setActionBarHamburgerIconColor(R.drawable.ic_drawer);
						getActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_drawer));

					}

				} else {
					designController.setActionBarHamburgerIconColor(R.drawable.arrow_left);
					getActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.arrow_left));

				}
			}

		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Without a user and a system instance nothing here can be built, so the activity goes
		// back to the launch flow and stops before inflating the layout.
		super.onCreate(savedInstanceState);

		// checking credentials saved before opening main screen
		if (RGUser.getInstance() == null || 
			RGSystem.getInstance() == null) {
			startActivity(new Intent(MainScreen.this, AppLaunchActivity.class));
			finish();
			return;
		} else if (DialogManager.getInstance() == null) {
			DialogManager.initialize();
		}

		setContentView(R.layout.activity_main_screen);
		// Registers this activity with the shared state holders that other classes use to reach
		// the main screen.
		ConstantsRisco.setActivity(this);
		
		mWeakActivity = new WeakReference<Activity>(this);
		mHandlerMain = new Handler();
		SharedState.getInstance().setMainScreen(this);

		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mConnectivityActionReceiver = new ConnectivityActionReceiver();

		// The first launch reads the default, which equals now, so videos are not deleted. If the
		// stored time is day 100 and now is day 101 (or the same day in another year),
		// mShouldDeleteVideos is set and the time is then overwritten.
		long timeNow = System.currentTimeMillis();
		long timeOld = mPrefs.getLong("timelastlaunch", timeNow);
		Calendar calNow = Calendar.getInstance();

		Calendar calOld = Calendar.getInstance();
		calOld.setTimeInMillis(timeOld);

		if (calNow.get(Calendar.DAY_OF_YEAR) != calOld.get(Calendar.DAY_OF_YEAR)
				|| calNow.get(Calendar.YEAR) != calOld.get(Calendar.YEAR)) {
			mShouldDeleteVideos = true;
		}

		// commit() writes synchronously, so the new timestamp is stored before the rest of setup
		// runs.
		mPrefs.edit().putLong("timelastlaunch", timeNow).commit();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		focusedCameraFragmentType = CameraFragment.CameraScreenType.ALARM_TYPE;

		mDrawerTitle = getString(R.string.menu_title);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu); 
		mFrameLayoutMenu = (FrameLayout) findViewById(R.id.frameLayoutMenuMainScreen);

		// handling nav drawer item clicks
		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

		// preparing the list data
		boolean hasPanel = (RGSystem.getInstance().getSystemStatus() != null);
		
		
		if (RGSystem.getInstance().isFalckDesign()) {
			navDrawerItems = NavigationMenuControllerFalck.getMenuItems(getApplicationContext(), hasPanel);
		} else if (RGSystem.getInstance().isFeenstraDesign()) {
			navDrawerItems = NavigationMenuControllerFeenstra.getMenuItems(getApplicationContext(), hasPanel);
		} else {
			navDrawerItems = NavigationMenuController.getMenuItems(getApplicationContext(), hasPanel);
		}

		// getInstance may return null; all theming below is skipped in that case and the plain
		// layout colours remain.
		designController = DesignController.getInstance(this);
		if (designController != null) {
			final ActionBar actionBar = getActionBar();
			
			designController.setScreenBackground(findViewById(R.id.frame_container));
			
			designController.setActionBarBackgroundDrawable(actionBar);
			designController.setActionBarTitleTextColor(actionBar,this);
			designController.setActionBarIcon(actionBar);
			
			int hamburgerIconResId = R.drawable.ic_drawer;
			designController.setActionBarHamburgerIconColor(hamburgerIconResId);

			designController.setNavigationBarBackground(mDrawerList);
			designController.setAlarmRedColor((TextView) findViewById(R.id.textViewAlarmActivated));

			View relativeLayoutAlarmTitle =	findViewById(R.id.relativeLayoutAlarmTitle);
			designController.setTabViewBackgroundColor(relativeLayoutAlarmTitle);
			
			View relativeLayoutAlarmActivated =	findViewById(R.id.relativeLayoutAlarmActivated);
			designController.setMenuBackground(relativeLayoutAlarmActivated);
			
			View linearLayoutSlidingAlarmView =	findViewById(R.id.linearLayoutSlidingAlarmView);
			designController.setMenuBackground(linearLayoutSlidingAlarmView);
			
			
			// The drawer icon is tinted with the icons colour, using the named key only for the
			// unified design, before it is set as the up indicator.
			Drawable drawable = DesignController.ResourcesCompatSupport(this, R.drawable.ic_drawer);
			if(designController instanceof UnifiedDesignController) {
				DesignController.setColor(drawable ,"navigationBarIconColor", ContextCompat.getColor(this, R.color.icons_color));
			} else {
				DesignController.setColor(drawable ,null, ContextCompat.getColor(this, R.color.icons_color));
			}
			
			
			if (actionBar != null) {
				actionBar.setHomeAsUpIndicator(drawable);
			}
			

		}

		// setting default title
		setTitle(navDrawerItems.get(0).getTitle());

		// building the drawer menu
		populateMenu();

		/** setting alarm activated view **/
		alarmManager = new AlarmManager(this, (SurfingAlarmLayout) findViewById(R.id.youtubeLayout)); 

		// setting actionBar to show icon
		getActionBar().setDisplayHomeAsUpEnabled(true); 
		getActionBar().setHomeButtonEnabled(true);

		// enabling action bar app icon and behaving it as toggle button
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer icon to replace 'Up' caret */
		R.string.name_of_app, /* "open drawer" description */
		R.string.name_of_app) {/* "close drawer" description */

			/** Called when a drawer has settled in a completely closed state. **/
			public void onDrawerClosed(View view) {
				// Set the actionbar visibility to it's state when it was last
				// displayed. (before the drawer was opened)
				if(!mActionBarIsShowing) {
					// Restores the hidden state recorded in onDrawerOpened, so screens that hid
					// the action bar get it hidden again.
					ActionBar actionBar = getActionBar();
					if(actionBar != null) {
						actionBar.hide();
					}
				}

				
				// A positive id means onDrawerOpened saved the screen's title; it is made current
				// again and the saved slot reset to -1. Otherwise a plain title string from
				// SharedState is used if one exists.
				int titleId = SharedState.getActionBarTitleStringResourceIdBeforeMenuOpen();
				
				if(titleId > 0) {
					SharedState.setActionBarTitleStringResourceId(titleId);
					SharedState.setActionBarTitleStringResourceIdBeforeMenuOpen(-1);
					setTitle(getString(titleId));
				} else if(SharedState.getActionBarTitleString() != null) {
						setTitle(SharedState.getActionBarTitleString());
				}
				
				invalidateOptionsMenu();
			}

			/** Called when a drawer has settled in a completely open state. **/
			public void onDrawerOpened(View drawerView) {
				getActionBar().setTitle(mDrawerTitle);

				// Skipping the save when the title is already the menu title stops a second open
				// from overwriting the real screen title with the menu title.
				if (SharedState.getActionBarTitleStringResourceId() != R.string.menu_title) {
					SharedState.setActionBarTitleStringResourceIdBeforeMenuOpen(SharedState
							.getActionBarTitleStringResourceId());
				}

				SharedState.setActionBarTitleStringResourceId(R.string.menu_title);
				invalidateOptionsMenu();

				// we need to show the actionbar no matter what the state of it
				// which is.
				ActionBar actionBar = getActionBar();
				if (actionBar == null) {
					return;
				}
				// The drawer needs the action bar, so it is shown here; mActionBarIsShowing
				// records the previous state for onDrawerClosed.
				if (!actionBar.isShowing()) {
					mActionBarIsShowing = false;
					actionBar.show();
				} else {
					mActionBarIsShowing = true;
				}
				
				// Hides any open soft keyboard so it does not cover the drawer.
				InputMethodManager imm = (InputMethodManager) MainScreen.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(),0);
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Opening the screen during an alarm shows the overlay at once, except in the Feenstra
		// design, which never uses it.
		if (RGSystem.getInstance().getSystemStatusCode() == RGSystem.SystemStatusCode.ALARM &&
			!RGSystem.getInstance().isFeenstraDesign()) {
			onAlarmStarted();
		}
		getSupportFragmentManager().addOnBackStackChangedListener(onBackStackChangedListener);

		Intent intent = getIntent();
		// Extras are present when the activity is opened from a notification; the panel id and
		// text are stored in RGSystem and then shown as a dialog by handleIncomingNotification.
		// Both strings must be non-empty.
		if (intent != null && intent.getExtras() != null) { // it's returning here from Notification pressing
			String cp = intent.getStringExtra("com.fendavel.irisco.notification_message_cp_key");
			String message = intent.getStringExtra("com.fendavel.irisco.notification_message_text_key");
			String pushWooshId = intent.getStringExtra("com.fendavel.irisco.notification_message_priority_key");

			if (cp != null && cp.length() > 0 && message != null && message.length() > 0) {
				RGSystem.getInstance().notificationMessageRecived(message, cp, pushWooshId);
				handleIncomingNotification();
			}

		}
		// A null bundle means a fresh start, so the first drawer item is shown and push
		// registration runs once; on recreation the fragment manager restores the content instead.
		if (savedInstanceState == null) {
			// on first time display view for first nav item
			displayView(0);
			RGUser.getInstance().setLocaleDefault(Locale.getDefault().toString());
			registerToGCM();
			mPushWooshRegistrationAtempts = 1;
			mPushWooshManager = PushManager.getInstance(getApplicationContext());

			mPushWooshManager.setNotificationFactory(new PWNotificationFactory());

			PushFragment.init(this);
		} else {
			// Restores the saved title and keeps the arrow indicator if fragments were still on
			// the back stack.
			getActionBar().setTitle(savedInstanceState.getString(SCREEN_TITLE_KEY));
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				mDrawerToggle.setDrawerIndicatorEnabled(false);
			}

			if (savedInstanceState.getBoolean(IS_BASE_FRAGMENT_SHOWN_KEY)) {
				isBaseFragmentShown = true;
				// The tag may also mark a DetectorsFragment shown as the root screen, so only a
				// SecurityScreenFragment is kept for the help dialog.
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_SECURITY_ELEMENT_TAG);
				if (fragment instanceof SecurityScreenFragment) {
					fragmentSecurityElement = (SecurityScreenFragment) fragment;
				}
			}

			// After a language change the cached log entries hold text in the old language, so the
			// list is cleared and fetched again.
			if (RGUser.getInstance().getIsLangaugeChanged()) {
				// refreshing event log since language of error messages of error
				// has changed
				RGSystem system = RGSystem.getInstance();

				ArrayList<TCPLogRecord> eventLog = system.getEventLog();
				if (eventLog != null) {
					eventLog.clear();
				}
				system.getSystemRefreshManager().refreshEventLog();
			}
			
			mActionBarLocked = savedInstanceState.getBoolean(ACTIONBAR_LOCKED);
			mActionBarIsShowing = savedInstanceState.getBoolean(ACTIONBAR_IS_SHOWING,false);

		}

		// The locale receiver lives from onCreate to onDestroy and resends the registration id so
		// the server learns the new language.
		if (mBroadcastReceiverLanguageChagned == null) {
			mBroadcastReceiverLanguageChagned = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					RGUser.getInstance().sendRegistrationID();
				}
			};
			// change language in server side
			IntentFilter localeChangedFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
			registerReceiver(mBroadcastReceiverLanguageChagned, localeChangedFilter);
		}

		// Starts the asynchronous public-cloud query whose answer decides which end-support dialog
		// showEndSupport shows.
		checkIsPublic();
	}

	@Override
	protected void onDestroy() {
		// Undoes the listener and receiver set up in onCreate; the null check covers an onCreate
		// that returned early before registering.
		getSupportFragmentManager().removeOnBackStackChangedListener(onBackStackChangedListener);

		if (mBroadcastReceiverLanguageChagned != null) {
			unregisterReceiver(mBroadcastReceiverLanguageChagned);
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		// Any alarm video playing is stopped before handling the new intent, which may come from a
		// notification tap.
		CameraFragment cameraFragment = (CameraFragment) getSupportFragmentManager().findFragmentByTag(CameraFragment.CameraScreenType.ALARM_TYPE.name());
		if (cameraFragment != null) {
			cameraFragment.playFileVideoStop();
		}
		if (intent != null && intent.getExtras() != null) { // it's returning here from Notification pressing
			String cp = intent.getStringExtra("com.fendavel.irisco.notification_message_cp_key");
			String message = intent.getStringExtra("com.fendavel.irisco.notification_message_text_key");
			String pushWooshId = intent.getStringExtra("com.fendavel.irisco.notification_message_priority_key");
			if (cp != null && cp.length() > 0 && message != null && message.length() > 0) {
				RGSystem.getInstance().notificationMessageRecived(message, cp, pushWooshId);
				handleIncomingNotification();
			}
		}
		super.onNewIntent(intent);

		// Passes the intent on to the Pushwoosh fragment so it can handle push-opened intents.
		PushFragment.onNewIntent(this, intent);
	}

	/**
	 * Diplaying fragment view for selected nav drawer list item
	 * */
	@SuppressLint("NewApi") 
	private void displayView(final int fPosition) {
		Fragment fragment = null;

		// Navigation is ignored while paused, for example when an alarm or a fragment callback
		// arrives in the background.
		if (!canChangeScreens) {
			return;
		}

		// The two alternative designs have their own menu ids, so the choice is handed to the
		// matching method and nothing below runs.
		if(RGSystem.getInstance().isFalckDesign()) {
			
			displayViewForFalck(fPosition);
			return;			
		} else if(RGSystem.getInstance().isFeenstraDesign()) {
			displayViewForFeenstra(fPosition);
			return;
		}

		// The switch works on the item's id, not its position, so menus with hidden items still
		// map to the right screen.
		int id = navDrawerItems.get(fPosition).getId();
		final boolean wasBaseFragmentShown = isBaseFragmentShown;
		isBaseFragmentShown = false;
		boolean hasPanel = (RGSystem.getInstance().getSystemStatus() != null);
		// If the menu was built without a panel, the panel is treated as absent even if a status
		// has arrived since, keeping the screen choice matched to the visible menu.
		if (!mMenuHasPanel) {
			hasPanel = false;
		}

		// Without a panel there is no alarm to show, so any overlay is removed.
		if (!hasPanel && !RGSystem.getInstance().isFeenstraDesign()) {
			alarmManager.removeAlarmScreen();
		}

		switch (id) {
		case 0:
			// home / security
			fragment = new SecurityScreenFragment();
			fragmentSecurityElement = (SecurityScreenFragment) fragment;
			isBaseFragmentShown = true;
			break;
		case 1:
			// With no panel the detectors list is the root screen, so it is marked as base and
			// gets the root tag below.
			if (!hasPanel) {
				isBaseFragmentShown = true;
			}
			// sensors / detectors
			fragment = DetectorsFragment.newInstance(true);
			break;
		case 2:
			// sensors / detectors
			fragment = DetectorsFragment.newInstance(false);
			break;
		case 3:
			// home automation
			Bundle bundle = new Bundle();
			bundle.putBoolean("IS_DOOR_LOCK", false);
			fragment = new AutomationFragment();
			fragment.setArguments(bundle);
			break;
		case 4:
			// scenes
			HAManager haManager = RGSystem.getInstance().getHaManager();
			// When Z-Wave is present and there is exactly one group with devices, the device list
			// of that group opens directly; otherwise the group list appears, for example with two
			// groups or with none.
			if (RGUser.getInstance().getUserDetails().ZWaveHAPresent && haManager.getDevices() != null
					&& haManager.getDevices().size() > 0 && haManager.getGroups() != null
					&& haManager.getGroups().size() == 1) {
				bundle = new Bundle();
				bundle.putSerializable("GROUP", haManager.getGroups().get(0));
				fragment = new DevicesListFragment();
				fragment.setArguments(bundle);

			} else {
				fragment = new GroupsListFragment();
			}
			break;
		case 5:
			// history
			fragment = new HistoryFragment();
			break;
		case 6:
			// notifications
			fragment = new NotificationFragment();
			break;
		case 7:
			// settings
			fragment = new SettingsFragment();
			break;
		case 8:
			// LOGOUT
			if (wasBaseFragmentShown) {
				isBaseFragmentShown = true;
			}
			showLogOutDialog(null);
			break;
		}

		if (fragment != null) {
			final FragmentManager fragmentManager = getSupportFragmentManager();
			// Clearing the whole back stack first makes each drawer choice start a fresh stack, so
			// Back from it goes to the root screen rather than to earlier screens.
			fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			if (isBaseFragmentShown) {
				// Root screens get the fixed tag so showHelpDialog and onCreate can find them
				// after recreation.
				fragmentManager.beginTransaction().replace(R.id.frame_container, fragment, FRAGMENT_SECURITY_ELEMENT_TAG)
						.commitAllowingStateLoss();
			} else {
				fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commitAllowingStateLoss();
			}
			shouldShowHelp = true;
			mDrawerToggle.setDrawerIndicatorEnabled(true);
			invalidateOptionsMenu();
			// Asks RGSystem to fetch status from the panel again after each navigation.
			RGSystem.getInstance().setShouldGetStatusFromPanel(true);
		} else { // if fragment is null no need to do anything, but close the
					// menu
			mActionBarIsShowing = true;
			mDrawerLayout.closeDrawer(mFrameLayoutMenu);
			return;
		}

		// update selected item and title, then close the mFrameLayoutMenu
		mDrawerList.setItemChecked(fPosition, true);
		
		// Posting the selection lets the list finish the current layout pass before it scrolls to
		// the row.
		mDrawerList.post(new Runnable() {
			
			@Override
			public void run() {
				mDrawerList.setSelection(fPosition);				
			}
		});
		
		// The uppercase title is shown, and the raw resource id goes into SharedState so the
		// drawer callbacks and onResume can restore it.
		setTitle(navDrawerItems.get(fPosition).getTitle().toUpperCase(Locale.getDefault()));
		SharedState.setActionBarTitleStringResourceId(navDrawerItems.get(fPosition).getTitleStringResourceId());
		SharedState.setActionBarTitleStringResourceIdBeforeMenuOpen(-1);
		mActionBarIsShowing = true;
		mDrawerLayout.closeDrawer(mFrameLayoutMenu);
	}
	
	/**
	 * Diplaying fragment view for selected nav drawer list item
	 * */
	@SuppressLint("NewApi") 
	private void displayViewForFalck(final int fPosition) {
		Fragment fragment = null;
	
		int id = navDrawerItems.get(fPosition).getId();
		final boolean wasBaseFragmentShown = isBaseFragmentShown;
		isBaseFragmentShown = false;
		boolean hasPanel = (RGSystem.getInstance().getSystemStatus() != null);
	
		if (!hasPanel && !RGSystem.getInstance().isFeenstraDesign()) {
			alarmManager.removeAlarmScreen();
		}
	
		switch (id) {
		case 0:
			// home / security
			fragment = new SecurityScreenFragment();
			fragmentSecurityElement = (SecurityScreenFragment) fragment;
			isBaseFragmentShown = true;
			break;
		case 1:
			if (!hasPanel) {
				isBaseFragmentShown = true;
			}
			// sensors / detectors
			fragment = DetectorsFragment.newInstance(true);
			break;
		case 2:
			// sensors / detectors
			fragment = DetectorsFragment.newInstance(false);
			break;
		case 3:
			// home automation
			Bundle bundle = new Bundle();
			bundle.putBoolean("IS_DOOR_LOCK", false);
			fragment = new AutomationFragment();
			fragment.setArguments(bundle);
			break;
		case 4:
			// scenes
			HAManager haManager = RGSystem.getInstance().getHaManager();
			if (RGUser.getInstance().getUserDetails().ZWaveHAPresent && haManager.getDevices() != null
					&& haManager.getDevices().size() > 0 && haManager.getGroups() != null
					&& haManager.getGroups().size() == 1) {
				bundle = new Bundle();
				bundle.putSerializable("GROUP", haManager.getGroups().get(0));
				fragment = new DevicesListFragment();
				fragment.setArguments(bundle);
	
			} else {
				fragment = new GroupsListFragment();
			}
			break;
		// Doors reuse the automation screen with the door-lock argument set to true.
		case 5:
			// doors
			bundle = new Bundle();
			bundle.putBoolean("IS_DOOR_LOCK", true);
			fragment = new AutomationFragment();
			fragment.setArguments(bundle);
			break;
		case 6:
			// history
			fragment = new HistoryFragment();
			break;
		case 7:
			// good advices
			fragment = GoodAdvicesFragment.newInstance();
			break;
		case 8:
			// notifications
			fragment = new NotificationFragment();
			break;
		case 9:
			// settings
			fragment = new SettingsFragment();
			break;
		case 10:
			// LOGOUT
			if (wasBaseFragmentShown) {
				isBaseFragmentShown = true;
			}
			showLogOutDialog(null);
			break;
		}
	
		if (fragment != null) {
			final FragmentManager fragmentManager = getSupportFragmentManager();
			// Asynchronous pop: the clearing runs after this method returns, queued before the
			// replace committed below.
			fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			if (isBaseFragmentShown) {
				fragmentManager.beginTransaction().replace(R.id.frame_container, fragment, FRAGMENT_SECURITY_ELEMENT_TAG)
						.commitAllowingStateLoss();
			} else {
				fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commitAllowingStateLoss();
			}
			shouldShowHelp = true;
			mDrawerToggle.setDrawerIndicatorEnabled(true);
			invalidateOptionsMenu();
			RGSystem.getInstance().setShouldGetStatusFromPanel(true);
		} else { // if fragment is null no need to do anything, but close the
					// menu
			mActionBarIsShowing = true;
			mDrawerLayout.closeDrawer(mFrameLayoutMenu);
			return;
		}
	
		// update selected item and title, then close the mFrameLayoutMenu
		mDrawerList.setItemChecked(fPosition, true);
		
		mDrawerList.post(new Runnable() {
			
			@Override
			public void run() {
				mDrawerList.setSelection(fPosition);				
			}
		});
		
		setTitle(navDrawerItems.get(fPosition).getTitle().toUpperCase(Locale.getDefault()));
		SharedState.setActionBarTitleStringResourceId(navDrawerItems.get(fPosition).getTitleStringResourceId());
		SharedState.setActionBarTitleStringResourceIdBeforeMenuOpen(-1);
		mActionBarIsShowing = true;
		mDrawerLayout.closeDrawer(mFrameLayoutMenu);
	}
	
	
	/**
	 * Flow for the shortest menu; the ids differ from the other two designs (scenes is 3 and
	 * logout is 6), so changing one menu means changing its switch.
	 */
	private void displayViewForFeenstra(final int fPosition) {
		Fragment fragment = null;
		
		
		int id = navDrawerItems.get(fPosition).getId();
		final boolean wasBaseFragmentShown = isBaseFragmentShown;
		isBaseFragmentShown = false;
		boolean hasPanel = (RGSystem.getInstance().getSystemStatus() != null);
		
		
		// Since this method only runs in the Feenstra design, this check never removes the overlay
		// here.
		if (!hasPanel && !RGSystem.getInstance().isFeenstraDesign()) {
			alarmManager.removeAlarmScreen();
		}
		
		Bundle bundle;
		
		switch (id) {
		case 0:
			// home / security
			fragment = new SecurityScreenFragment();
			fragmentSecurityElement = (SecurityScreenFragment) fragment;
			isBaseFragmentShown = true;
			break;
		case 1:
			if (!hasPanel) {
				isBaseFragmentShown = true;
			}
			// sensors / detectors
			fragment = DetectorsFragment.newInstance(true);
			break;
		case 2:
			// sensors / detectors
			fragment = DetectorsFragment.newInstance(false);
			break;
		case 3:
			// scenes
			HAManager haManager = RGSystem.getInstance().getHaManager();
			if (RGUser.getInstance().getUserDetails().ZWaveHAPresent && haManager.getDevices() != null
					&& haManager.getDevices().size() > 0 && haManager.getGroups() != null
					&& haManager.getGroups().size() == 1) {
				bundle = new Bundle();
				bundle.putSerializable("GROUP", haManager.getGroups().get(0));
				fragment = new DevicesListFragment();
				fragment.setArguments(bundle);
				
			} else {
				fragment = new GroupsListFragment();
			}
			break;
		case 4:
			// history
			fragment = new HistoryFragment();
			break;
		case 5:
			// settings
			fragment = new SettingsFragment();
			break;
		case 6:
			// LOGOUT
			if (wasBaseFragmentShown) {
				isBaseFragmentShown = true;
			}
			showLogOutDialog(null);
			break;
		}
		
		if (fragment != null) {
			final FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			if (isBaseFragmentShown) {
				fragmentManager.beginTransaction().replace(R.id.frame_container, fragment, FRAGMENT_SECURITY_ELEMENT_TAG)
				.commitAllowingStateLoss();
			} else {
				fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commitAllowingStateLoss();
			}
			shouldShowHelp = true;
			mDrawerToggle.setDrawerIndicatorEnabled(true);
			invalidateOptionsMenu();
			RGSystem.getInstance().setShouldGetStatusFromPanel(true);
		} else { // if fragment is null no need to do anything, but close the menu
			mActionBarIsShowing = true;
			mDrawerLayout.closeDrawer(mFrameLayoutMenu);
			return;
		}
		
		// update selected item and title, then close the mFrameLayoutMenu
		mDrawerList.setItemChecked(fPosition, true);
		
		// Selects the row directly rather than posting it as the other two methods do.
		mDrawerList.setSelection(fPosition);				

		setTitle(navDrawerItems.get(fPosition).getTitle().toUpperCase(Locale.getDefault()));
		SharedState.setActionBarTitleStringResourceId(navDrawerItems.get(fPosition).getTitleStringResourceId());
		SharedState.setActionBarTitleStringResourceIdBeforeMenuOpen(-1);
		mActionBarIsShowing = true;
		mDrawerLayout.closeDrawer(mFrameLayoutMenu);
	}

	private void closeDrawer() {
		mDrawerLayout.closeDrawer(mFrameLayoutMenu);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Every title passes through here, so all action-bar titles appear uppercase in the
		// default locale.
		CharSequence mTitle = title.toString().toUpperCase(Locale.getDefault());

		getActionBar().setTitle(mTitle);
	}

	/**
	 * Registered in onResume for multi-panel messages; it shows the pending message only if the
	 * system singleton still exists.
	 */
	private BroadcastReceiver notificationMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			RGSystem system = RGSystem.getInstance();
			if (system != null) {
				handleIncomingNotification();
			}
		}
	};

	private void onAlarmStarted() {
		// Can be triggered by broadcasts, so the work is posted to the UI thread. It dismisses
		// dialogs, rebuilds the menu and returns to the root screen before showing the overlay.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogManager.getInstance().dismissDialog();

				populateMenu();
				displayView(0);
				oldNavigationPosition = 0;
				dismissHelpDialog();
				
				// The overlay starts half a second later, after the root screen has been set up,
				// and not at all if state has been saved in the meantime.
				mHandlerMain.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(mHasSavedState) {
							return;
						}
						
						alarmManager.startAlarmScreen();
					}
				}, 500);
			}
		});
	}

	private void onAlarmStopped() {
		alarmManager.removeAlarmScreen();

		final FragmentManager fragmentManager = getSupportFragmentManager();
		CameraFragment cameraFragment = (CameraFragment) fragmentManager.findFragmentByTag(CameraFragment.CameraScreenType.CAMERA_TYPE.name());
		CameraFragment eventLogFragment = (CameraFragment) fragmentManager.findFragmentByTag(CameraFragment.CameraScreenType.EVENT_LOG_TYPE.name());
		// While the camera or event-log video is on screen the orientation is freed so the video
		// can go landscape; otherwise the screen goes back to portrait.
		if (cameraFragment != null && cameraFragment.isVisible() || eventLogFragment != null && eventLogFragment.isVisible()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		final ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.show();
		}

		// The root screen is rebuilt so it reflects the non-alarm state; other screens are left as
		// they are.
		if (isBaseFragmentShown) {
			displayView(0);
		}

		// An end-support dialog held back during the alarm is shown now, once only.
		if (runnableElasEndSupport != null) {
			runOnUiThread(runnableElasEndSupport);
			runnableElasEndSupport = null;
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// The connectivity receiver is registered in onStart and unregistered in onStop, so the
		// two calls always come in pairs.
		IntentFilter connectivityFilter = new IntentFilter();
		connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mConnectivityActionReceiver, connectivityFilter);

	}

	@Override
	public void onStop() {
		super.onStop();

		unregisterReceiver(mConnectivityActionReceiver);
		runnableElasEndSupport = null;

		// Clearing the "later" flags lets the end-support dialogs show again the next time the
		// screen starts.
		MyElasEndDialog.setLaterPressed(false);
		MyElasEndPrivateDialog.setLaterPressed(false);
		MyElasEndSupportPrivateDialog.setLaterPressed(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		RiscoApplication.setMainScreenPaused(true);

		if (BuildConfig.IS_CHINA) {
			JpushDummy.onPause(this);
		}
		// Blocks screen changes while paused; onResume turns it back on.
		canChangeScreens = false;

		unregisterReceiver(notificationMessageReceiver);
		unregisterReceiver(systemStatusBroadcastReceiver);

		// Status polling is stopped while paused and restarted in onResume.
		RGSystem system = RGSystem.getInstance();
		system.stopAutoStatusRefresh();

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mShouldDeleteVideos) {
			mShouldDeleteVideos = false;

			final FragmentManager fragmentManager = getSupportFragmentManager();
			List<Fragment> fragments = fragmentManager.getFragments();

			// Videos are deleted only when the top fragment is not a camera screen and no alarm is
			// active, on a worker thread. If the check fails the flag is already cleared, so no
			// retry happens until the next day's launch.
			if (fragments != null && fragments.size() > 0
					&& (fragments.get(fragments.size() - 1) instanceof CameraFragment == false)
					&& alarmManager.isAlarmActivated() == false) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						VideoEventManager.deleteVideoFiles(mWeakActivity.get());
					}
				}).start();
			}

		}
		mHasSavedState = false;

		if (RGUser.getInstance() == null) {
			RGUser.initialize(this);
		}
		// HA devices are reloaded only from the second resume on, because the first resume is
		// counted as already having data.
		if (RGUser.getInstance().getUserDetails() != null && RGUser.getInstance().getUserDetails().ZWaveHAPresent) {
			if (isFirstHARequestDone) {
				getHAData();
			}
			isFirstHARequestDone = true;
		}

		if (BuildConfig.IS_CHINA) {
			JpushDummy.onResume(this);
		}
		canChangeScreens = true;

		IntentFilter systemStatusIntentFilter = new IntentFilter("risco.system.status.broadcast");
		registerReceiver(systemStatusBroadcastReceiver, systemStatusIntentFilter);

		IntentFilter filter = new IntentFilter("risco.multi.panel.message");
		registerReceiver(notificationMessageReceiver, filter);

		RGSystem system = RGSystem.getInstance();
		system.startAutoStatusRefresh();
		system.refreshIPCamerasInfo();

		// Reapplies the stored title id, which may have changed while another screen was in front.
		int titleResourceId = SharedState.getActionBarTitleStringResourceId();
		if (titleResourceId > 0) {
			setTitle(getString(titleResourceId));
		}

		RiscoApplication.setMainScreenPaused(false);

		// Run the map runnable if needed
		Runnable mapRunnable =  SharedState.getInstance().getMapRunnable(6);
		if(mapRunnable != null){
			mapRunnable.run();
		}

		// These branches pick the notice by application id. A default Elas URL returns here and
		// also skips the end-support check at the end of this method, as do a host-list match and
		// the whitelist return below.
		if (BuildConfig.APPLICATION_ID.equalsIgnoreCase("com.homeguard")
				|| BuildConfig.APPLICATION_ID.equalsIgnoreCase("com.homeguardapp")) {
			if (RGSystem.getInstance().isElasUrlDefault()) {
				return;
			}

			String elasUrl = RGSystem.getInstance().getElasURL();
			ArrayList<String> homeGuardProviderWhiteList = new ArrayList<String>();
			homeGuardProviderWhiteList.add("host-a.provider-one.example");
			homeGuardProviderWhiteList.add("host-b.provider-one.example");
			homeGuardProviderWhiteList.add("host-c.provider-one.example");
			homeGuardProviderWhiteList.add("portal.provider-two.example");
			homeGuardProviderWhiteList.add("portal.provider-three.example");
			homeGuardProviderWhiteList.add("provider-four.example");
			homeGuardProviderWhiteList.add("www.provider-five.example");
			homeGuardProviderWhiteList.add("http://www.provider-five.example/");
			homeGuardProviderWhiteList.add("provider-five.example");
			homeGuardProviderWhiteList.add("www.provider-six.example");
			homeGuardProviderWhiteList.add("provider-six.example");

			// Plain substring matching: if the Elas URL contains any listed entry anywhere, no
			// notice is shown.
			for (String providerWhiteList : homeGuardProviderWhiteList) {
				int indexOf = elasUrl.indexOf(providerWhiteList);
				if (indexOf != -1) {
					LogDebug.i(TAG, "this host doesnt need popUp");
					return;
				}
			}

			final FragmentManager fragmentManager = getSupportFragmentManager();
			List<Fragment> fragments = fragmentManager.getFragments();

			// The notice waits while a camera screen is on top or an alarm is active, and is
			// checked again on the next resume.
			if (fragments != null && fragments.size() > 0
					&& (fragments.get(fragments.size() - 1) instanceof CameraFragment == false)
					&& alarmManager.isAlarmActivated() == false) {
				showImportantNotice();
			}

		} else if (BuildConfig.APPLICATION_ID.equalsIgnoreCase("com.myelas")) {
			final FragmentManager fragmentManager = getSupportFragmentManager();
			List<Fragment> fragments = fragmentManager.getFragments();

			if (fragments != null && fragments.size() > 0
					&& (fragments.get(fragments.size() - 1) instanceof CameraFragment == false)
					&& alarmManager.isAlarmActivated() == false) {
				showImportantNotice();
			}

		}
		
		// Until the cloud query has answered, the end-support dialogs are not shown from here;
		// checkIsPublic's callback shows them when it completes.
		if(hasCheckedIsPublicCloud) {
			showEndSupport();
		}
	}

	/**
	 * Shows at most one end-support dialog per kind, chosen by public or private cloud and by
	 * whether the end date has passed. During an alarm it saves itself as a runnable and returns;
	 * onAlarmStopped runs it later.
	 */
	private void showEndSupport() {
		
		// check if it is alarm currently
		if (RGSystem.getInstance().getSystemStatusCode() == RGSystem.SystemStatusCode.ALARM && runnableElasEndSupport == null) {
			final WeakReference<MainScreen> weakThis = new WeakReference<MainScreen>(this);
			runnableElasEndSupport = new Runnable() {
				@Override
				public void run() {
					// The runnable holds only a weak reference to the screen; it runs from
					// onAlarmStopped on this activity.
					weakThis.get().showEndSupport();
				}
			};
			return;
		}
		
		if (isPublicCloud) {
			// Public cloud after the end date gets the end-support dialog, which has no "later"
			// check; before the date it gets the advance notice unless the user chose later.
			if (new Date().after(MyElasEndDialog.getEndSupport().getTime())) {// end support
				if (myElasEndSupportDialog == null) {
					final WeakReference<MainScreen> weakThis = new WeakReference<MainScreen>(this);
					myElasEndSupportDialog = new MyElasEndSupportDialog(MainScreen.this);
					// The dismiss listener clears the field through a weak reference, so the next
					// call builds a new dialog, and the listener does not keep a finished activity
					// alive.
					myElasEndSupportDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							MainScreen mainScreen = weakThis.get();
							if(mainScreen == null) {
								return;
							}
							mainScreen.myElasEndSupportDialog = null;
						}
					});
					myElasEndSupportDialog.show();
				} else {
					if (!myElasEndSupportDialog.isShowing()) {
						myElasEndSupportDialog.show();
					}
				}
			} else {
				if (!MyElasEndDialog.isLaterPressed()) { // !end support
					if (myElasEndDialog == null) {
						final WeakReference<MainScreen> weakThis = new WeakReference<MainScreen>(this);
						myElasEndDialog = new MyElasEndDialog(MainScreen.this);
						myElasEndDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								MainScreen mainScreen = weakThis.get();
								if(mainScreen == null) {
									return;
								}
								mainScreen.myElasEndDialog = null;
							}
						});
						myElasEndDialog.show();
					} else {
						if (!myElasEndDialog.isShowing()) {
							myElasEndDialog.show();
						}
					}
				}
			}
		} else {
			// A private cloud can turn these dialogs off for good with the stored "do not show"
			// flag.
			SharedPreferences prefs = getSharedPreferences("app_settings", 0);
			boolean doNotShowAgain = prefs.getBoolean("myelasendprivatedonotshow", false);
			if (doNotShowAgain) {
				return;
			}

			// Private cloud: past the end date it shows the end-support dialog, before it the
			// advance notice; both respect their "later" flag.
			if (new Date().after(MyElasEndPrivateDialog.getEndSupport().getTime())) { // EndSupport
				if (!MyElasEndSupportPrivateDialog.isLaterPressed()) {
					if (myElasEndSupportPrivateDialog == null) {
						final WeakReference<MainScreen> weakThis = new WeakReference<MainScreen>(this);
						myElasEndSupportPrivateDialog = new MyElasEndSupportPrivateDialog(MainScreen.this);
						myElasEndSupportPrivateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								MainScreen mainScreen = weakThis.get();
								if(mainScreen == null) {
									return;
								}
								mainScreen.myElasEndSupportPrivateDialog = null;
							}
						});
						myElasEndSupportPrivateDialog.show();
					} else {
						if (!myElasEndSupportPrivateDialog.isShowing()) {
							myElasEndSupportPrivateDialog.show();
						}
					}
				}
			} else { // !EndSupport
				if (!MyElasEndPrivateDialog.isLaterPressed()) {
					if (myElasEndPrivateDialog == null) {
						final WeakReference<MainScreen> weakThis = new WeakReference<MainScreen>(this);
						myElasEndPrivateDialog = new MyElasEndPrivateDialog(MainScreen.this);
						myElasEndPrivateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								MainScreen mainScreen = weakThis.get();
								if(mainScreen == null) {
									return;
								}
								mainScreen.myElasEndPrivateDialog = null;
							}
						});
						myElasEndPrivateDialog.show();
					} else {
						if (!myElasEndPrivateDialog.isShowing()) {
							myElasEndPrivateDialog.show();
						}
					}
				}
			}
		}
	}

	/**
	 * Asks CommonUtils asynchronously whether the Elas URL is a public cloud, then stores the
	 * answer and calls showEndSupport.
	 */
	private void checkIsPublic() {
		if ("com.myelas".equalsIgnoreCase("com.myelas")) {
			// check if it public cloud
			final WeakReference<MainScreen> weakThis = new WeakReference<MainScreen>(this);
			CommonUtils.getInstance().isPublicCloud(RGSystem.getInstance().getElasURL(),
					new CommonUtils.CloudCheckCallback() {
				@Override
				public void onComplete(boolean isPublicCloud) {
					// showEndSupport holds the dialog back while an alarm is on
					if ("com.myelas".equalsIgnoreCase("com.myelas")) {
						// The activity may be gone by the time the answer comes back, so the weak
						// reference is checked before use.
						MainScreen mainScreen = weakThis.get();
						if(mainScreen == null) {
							return;
						}
						mainScreen.isPublicCloud = isPublicCloud;
						mainScreen.hasCheckedIsPublicCloud = true;
						mainScreen.showEndSupport();
					}
				}
			});
		}
	}

	private void showImportantNotice() {

		// Runs a cloud query of its own; the notice applies only to private clouds and only in the
		// two homeguard application ids.
		CommonUtils.getInstance().isPublicCloud(RGSystem.getInstance().getElasURL(),
				new CommonUtils.CloudCheckCallback() {

					@Override
					public void onComplete(boolean isPublicCloud) {
						String title = getString(R.string.notice_title);
						String body = null;
						String positiveMessage = null;
						String negativeMessage = null;
						boolean closeApplicationOnOpenPlayStorePositive;

						if (!isPublicCloud) {

							if (BuildConfig.APPLICATION_ID.equalsIgnoreCase("com.homeguard")
									|| BuildConfig.APPLICATION_ID.equalsIgnoreCase("com.homeguardapp")) {

								// If the companion app is installed the dialog offers to open it;
								// otherwise it offers the store download and sets the flag passed
								// to the dialog as closeApplicationOnOpenPlayStorePositive.
								if (CommonUtils.getInstance().isPackageInstalled(MainScreen.this,
										"com.fendavel.free4controller")) {

									if ("com.homeguard".equalsIgnoreCase(BuildConfig.APPLICATION_ID)) {
										body = getResources().getString(R.string.my_elas_not_supported);
									} else if ("com.homeguardapp".equalsIgnoreCase(BuildConfig.APPLICATION_ID)) {
										body = getResources().getString(R.string.notice_body_free_control);
									}

									positiveMessage = getString(R.string.open_free_4_control);
									negativeMessage = getString(R.string.cancel);
									closeApplicationOnOpenPlayStorePositive = false;
								} else {
									body = getResources().getString(R.string.my_elas_not_supported);
									positiveMessage = getString(R.string.download_risco_button_title);
									negativeMessage = getString(R.string.do_this_later);
									closeApplicationOnOpenPlayStorePositive = true;
								}

								// Each resume can trigger this callback, so a notice already on
								// screen is updated in place rather than stacked.
								if (importantNoticeDialog != null && importantNoticeDialog.isShowing()) {
									importantNoticeDialog.updatePositiveMessage(positiveMessage);
									importantNoticeDialog.updateNegativeMessage(negativeMessage);
									importantNoticeDialog.updateBodyMessage(body);
									importantNoticeDialog.toggleNegativeButton(closeApplicationOnOpenPlayStorePositive);

								} else {
									importantNoticeDialog = new ImportantNoticeDialog(MainScreen.this,
											title, body, positiveMessage, negativeMessage,
											closeApplicationOnOpenPlayStorePositive);
									importantNoticeDialog.setButtonListener(new ImportantNoticeButtonPressedListenerImpl());
									// The answer may arrive after finish(), when showing a dialog
									// would fail.
									if (!isFinishing()) {
										importantNoticeDialog.show();
									}
								}
							}
						}
					}
				});
	}

	/**
	 * Handles the notice buttons: positive opens the companion app or its store page, negative
	 * closes this screen only if the companion app is installed.
	 */
	private class ImportantNoticeButtonPressedListenerImpl implements ImportantNoticeDialog.OnButtonPressedListener {

		@Override
		public void onPositiveButtonPressed() {
			Log.e(TAG, "onPositiveButtonPressed() called");
			if (BuildConfig.APPLICATION_ID.equals("com.homeguard")
					|| BuildConfig.APPLICATION_ID.equals("com.homeguardapp")) {
				Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(
						"com.fendavel.free4controller");

				// A null launch intent means the app is not installed, so the store page for its
				// package opens.
				if (launchIntentForPackage == null) {
					launchIntentForPackage = new Intent(Intent.ACTION_VIEW);
					launchIntentForPackage.setData(Uri.parse("market://details?id=" + "com.fendavel.free4controller"));
				}

				// NEW_TASK starts the other app in its own task rather than on top of this one.
				launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(launchIntentForPackage);

			} else if (BuildConfig.APPLICATION_ID.equals("com.myelas")) {
				Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(
						"com.homeguard");

				if (launchIntentForPackage == null) {
					launchIntentForPackage = new Intent(Intent.ACTION_VIEW);
					launchIntentForPackage.setData(Uri.parse("market://details?id=" + "com.homeguard"));
				}

				launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(launchIntentForPackage);
			}
		}

		@Override
		public void onNegativeButtonPressed() {
			Log.e(TAG, "onNegativeButtonPressed() called");
			if (BuildConfig.APPLICATION_ID.equals("com.homeguard")
					|| BuildConfig.APPLICATION_ID.equals("com.homeguardapp")) {
				if (CommonUtils.getInstance().isPackageInstalled(MainScreen.this,
						"com.fendavel.free4controller")) {
					finish();
				}

			} else if (BuildConfig.APPLICATION_ID.equals("com.myelas")) {
				if (CommonUtils.getInstance().isPackageInstalled(MainScreen.this, "com.homeguard")) {
					finish();
				}
			}
		}

	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		((RiscoApplication) getApplicationContext()).askForPanels();

		// After a panel switch the overlay is matched to the new panel: shown if it is in alarm,
		// removed otherwise, and never in the Feenstra design.
		if (isAfterPanelSwitch) {
			if (!RGSystem.getInstance().isFeenstraDesign()) {
				if (RGSystem.getInstance().getSystemStatusCode() == RGSystem.SystemStatusCode.ALARM) {
					dismissHelpDialog();
					alarmManager.startAlarmScreen();
				} else {
					alarmManager.removeAlarmScreen();
				}
			}
			
		}

		isAfterPanelSwitch = false;

		// Popping here runs after resume, when the activity state is no longer saved and
		// back-stack changes are allowed, and returns from the rule editor to the list.
		if (isAfterRuleSave) {
			getSupportFragmentManager().popBackStack();
		}
		isAfterRuleSave = false;
	}

	private void getHAData() {
		RGSystem system = RGSystem.getInstance();
		HAManager haManager = system.getHaManager();
		haManager.getHADevices(this, null);
	}

	/**
	 * Rebuilds the drawer for the current panel state and records it in mMenuHasPanel; it does not
	 * change the displayed fragment.
	 */
	private void populateMenu() {
		// populating the new menu
		boolean hasPanel = (RGSystem.getInstance().getSystemStatus() != null);
		mMenuHasPanel = hasPanel;
		if (RGSystem.getInstance().isFalckDesign()) {
			navDrawerItems = NavigationMenuControllerFalck.getMenuItems(getApplicationContext(), hasPanel);			
		} else if (RGSystem.getInstance().isFeenstraDesign()) {
			navDrawerItems = NavigationMenuControllerFeenstra.getMenuItems(getApplicationContext(), hasPanel);
		} else {
			navDrawerItems = NavigationMenuController.getMenuItems(getApplicationContext(), hasPanel);
		}

		adapter = new NavigationDrawerListAdapter(getApplicationContext(), navDrawerItems);
		mDrawerList.setAdapter(adapter);
		mDrawerLayout.invalidate();

		// The menu sits below the action bar; over the history screen the padding doubles, so a
		// 56-pixel bar gives a 112-pixel top padding.
		Fragment securityElementFragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
		int actionBarHeight = ConstantsRisco.getActionBarSize(this);
		if (securityElementFragment instanceof HistoryFragment) {
			actionBarHeight *= 2;
		}

		mFrameLayoutMenu.setPadding(0, actionBarHeight, 0, 0);
	}

	/***
	 * Slide menu item click listener
	 * */
	private class SlideMenuClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// displayView runs first, even for logout; the logout row is then unchecked and the
			// previous row checked again, since logout does not change screens.
			displayView(position);
			// intercept the last position in menu which is for LOGOUT button
			// and do nothing but showing the alert.
			if (position == parent.getCount() - 1) {
				mDrawerList.setItemChecked(position, false);
				mDrawerList.setItemChecked(oldNavigationPosition, true);
			}
			oldNavigationPosition = position;

		}
	}

	/**
	 * The current root security screen, handed to HelpDialog; set when displayView builds it, or
	 * found again by tag after recreation.
	 */
	private SecurityScreenFragment fragmentSecurityElement;

	/**
	 * Builds a new dialog on each call; if no security screen is found the dialog gets null.
	 */
	protected void showHelpDialog() {
		if (fragmentSecurityElement == null) {
			Fragment fragmentById = getSupportFragmentManager().findFragmentByTag(FRAGMENT_SECURITY_ELEMENT_TAG);
			if (fragmentById instanceof SecurityScreenFragment) {
				fragmentSecurityElement = (SecurityScreenFragment) fragmentById;
			}
		}
		helpDialog = new HelpDialog(this, fragmentSecurityElement);
		helpDialog.show();
	}

	/**
	 * Always drops the reference, so a dialog the user already closed is not reused.
	 */
	protected void dismissHelpDialog() {
		if (helpDialog != null && helpDialog.isShowing()) {
			helpDialog.dismiss();
		}
		helpDialog = null;
	}

	/**
	 * Unlike drawer navigation this screen is pushed on the back stack, so Back returns to the
	 * previous screen; help and panel items are hidden while it is shown.
	 */
	private void showMultiPanelScreen() {
		MultiPanelFragment fragment = new MultiPanelFragment(null);
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(null)
				.commit();
		shouldShowHelp = false;
		invalidateOptionsMenu();
		setTitle(getString(R.string.panels));
		SharedState.setActionBarTitleStringResourceId(R.string.panels);
		SharedState.setActionBarTitleStringResourceIdBeforeMenuOpen(-1);
		isBaseFragmentShown = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The help menu appears only on the root screen with an empty back stack, and the help
		// item is removed when there is no panel.
		if (isBaseFragmentShown && getSupportFragmentManager().getBackStackEntryCount() == 0) {
			getMenuInflater().inflate(R.menu.main_with_help, menu);
			boolean hasPanel = (RGSystem.getInstance().getSystemStatus() != null);
			if (!hasPanel) {
				menu.removeItem(R.id.menuItemHelpDialog);
			}
		} else {
			getMenuInflater().inflate(R.menu.main, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// if navigation drawer is opened, hide the action items
		if (mDrawerLayout == null) {
			return super.onPrepareOptionsMenu(menu);

		}

		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mFrameLayoutMenu);
		MenuItem menuItem = menu.findItem(R.id.menuItemHelpDialog);
		if (menuItem != null) {
			// Help is hidden while the drawer is open, when help is turned off, or when perimeter
			// arming is possible.
			menuItem.setVisible(!drawerOpen && shouldShowHelp && !RGSystem.getInstance().canPerformPerimeterArm());

			designController.setActionBarMenuIconColor(menuItem, R.drawable.help_icon);
		}

		menuItem = menu.findItem(R.id.menuItemMultiPanel);
		if (menuItem != null) {
			int imageResourceId = getPanelImageResourceId();

			menuItem.setIcon(imageResourceId);
			// mutate() gives this icon its own drawable state, so the tint does not spread to
			// other users of the same resource.
			menuItem.getIcon().mutate().setColorFilter(getResources().getColor(R.color.icons_color), PorterDuff.Mode.SRC_IN);
			menuItem.setVisible(!drawerOpen && shouldShowHelp);
			designController.setActionBarMenuIconColor(menuItem, imageResourceId);

		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Reads the last character of the stored panel image name as a digit: "multi_panel_icon3"
	 * gives 3 and icon3. A non-digit or a value outside 0 to 4 gives -1, and then icon0 is stored
	 * and returned.
	 */
	public static int getPanelImageResourceId() {
		int imageResourceId = -1;
		String panelImage = RGUser.getInstance().getPanelImage();
		if (panelImage != null) {
			int intId = Character.getNumericValue(panelImage.charAt(panelImage.length() - 1));
			imageResourceId = getImageIDFromIndex(intId);
		}

		if (imageResourceId == -1) {
			RGUser.getInstance().setPanelImage("multi_panel_icon0");
			imageResourceId = R.drawable.multi_panel_icon0;// defaultImage
		}
		return imageResourceId;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// toggle nav drawer on selecting action bar app icon/title
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		if (item.getItemId() == R.id.menuItemHelpDialog) {
			showHelpDialog();
			return true;
		}
		if (item.getItemId() == R.id.menuItemMultiPanel) {
			showMultiPanelScreen();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during onPostCreate() and onConfigurationChanged()...
	 * */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Sync the toggle after restoration so the indicator matches the drawer state.
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);

		// Changes the layout to full screen when in landscape mode.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			hideViewsOnLandscape();

			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
			decorView.setSystemUiVisibility(uiOptions);
			showViewsOnPortrait();

			if (alarmManager.isAlarmActivated() == false) {
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}
		}
	}

	/**
	 * Dismisses help and the drawer, then shows the alarm overlay in landscape only when the alarm
	 * screen has focus and no camera video is playing; otherwise the overlay is hidden.
	 */
	private void hideViewsOnLandscape() {
		dismissHelpDialog();
		closeDrawer();

		if (RGSystem.getInstance().isFeenstraDesign() == false && alarmManager.isAlarmActivated()) {
			final FragmentManager fragmentManager = getSupportFragmentManager();
			CameraFragment cameraFragment = (CameraFragment) fragmentManager.findFragmentByTag(CameraFragment.CameraScreenType.CAMERA_TYPE.name());
			if (cameraFragment == null) {
				cameraFragment = (CameraFragment) fragmentManager.findFragmentByTag(CameraFragment.CameraScreenType.EVENT_LOG_TYPE.name());
			}

			CameraFragment eventLogFragment = (CameraFragment) fragmentManager
					.findFragmentByTag(CameraFragment.CameraScreenType.EVENT_LOG_TYPE.name());
			
			boolean isEventLogVideoPlaying = false;
			
			if(eventLogFragment != null) {
				isEventLogVideoPlaying = eventLogFragment.isPlaying();
			}

			// A playing event-log video counts first; the camera fragment's state is read only
			// when it is not playing.
			boolean isCurrentCameraVideoPlaying = isEventLogVideoPlaying;
			if (cameraFragment != null && !isEventLogVideoPlaying) {
				isCurrentCameraVideoPlaying = cameraFragment.isPlaying();
			}

			if (focusedCameraFragmentType == CameraFragment.CameraScreenType.ALARM_TYPE && !isCurrentCameraVideoPlaying) {// alarm fragment
				alarmManager.showAlarmOnLandscape();
			} else {
				alarmManager.getSurfingAlarmLayout().setVisibility(View.GONE);
			}
		}
	}

	/**
	 * In portrait an active alarm either fills the screen without the action bar, or shows
	 * minimized with the bar when another camera view has focus or a video plays.
	 */
	private void showViewsOnPortrait() {
		if (RGSystem.getInstance().isFeenstraDesign() == false) {

			if (alarmManager.isAlarmActivated()) {
				final FragmentManager fragmentManager = getSupportFragmentManager();
				CameraFragment cameraFragment = (CameraFragment) fragmentManager.findFragmentByTag(CameraFragment.CameraScreenType.CAMERA_TYPE.name());
				if (cameraFragment == null) {
					cameraFragment = (CameraFragment) fragmentManager.findFragmentByTag(CameraFragment.CameraScreenType.EVENT_LOG_TYPE.name());
				}

				CameraFragment eventLogFragment = (CameraFragment) fragmentManager
						.findFragmentByTag(CameraFragment.CameraScreenType.EVENT_LOG_TYPE.name());
				
				boolean isEventVideoPlaying = false;
				
				if (eventLogFragment != null) {
					isEventVideoPlaying = eventLogFragment.isPlaying();
				}

				boolean isCurrentCameraVideoPlaying = isEventVideoPlaying;
				if (cameraFragment != null && !isEventVideoPlaying) {
					isCurrentCameraVideoPlaying = cameraFragment.isPlaying();
				}

				if (focusedCameraFragmentType == CameraFragment.CameraScreenType.ALARM_TYPE && !isCurrentCameraVideoPlaying) {// alarm fragment
					alarmManager.showAlarmOnPortrait();
					getActionBar().hide();
				} else {
					alarmManager.getSurfingAlarmLayout().setVisibility(View.VISIBLE);
					alarmManager.getSurfingAlarmLayout().minimize();
					getActionBar().show();
				}

			}
		} else if (RGSystem.getInstance().isFeenstraDesign()) {
			getActionBar().show();

		}
	}

	/**
	 * Listener OnScheduleChangedListener init from the rule fragment which is launching the schedule fragment This method
	 * sets the result schedule to the rule fragment and the schedule shown within it
	 */
	@Override
	public void onScheduleChanged(int fActionIndex, RiscoProtoBuffer.Schedule fSchedule) {

		// The rule editor is found by its "RuleFragment" tag; if it is not present the schedule
		// change is dropped.
		RuleFragment fragment = (RuleFragment) getSupportFragmentManager().findFragmentByTag("RuleFragment");

		if (fragment != null) {

			fragment.updateSchedule(fSchedule);
		}

	}

	@Override
	public void onActionAddressChanged(int fSenderActionIndex, final RiscoProtoBuffer.ActionAddress fNewActionSubAddress) {

		// The index identifies which action in the rule receives the new address.
		RuleFragment fragment = (RuleFragment) getSupportFragmentManager().findFragmentByTag("RuleFragment");

		if (fragment != null) {

			fragment.updateActionAddress(fSenderActionIndex, fNewActionSubAddress);
		}

	}

	@Override
	public void onRuleSaved() {
		// popping back to the Scenes Screen happens inside onPostResume()
		isAfterRuleSave = true;
	}

	@Override
	public void onFragmentInteraction(String action) {
		// Actions are matched by string: remove_help_button hides help, open_detectors_screen
		// navigates, multi_panel_interaction resets to the root, and any other value turns help
		// back on.
		if (action.equals("remove_help_button")) {
			shouldShowHelp = false;
		} else if (action.equals("open_detectors_screen")) {
			displayView(1);
			return;
		} else if (action.equals("multi_panel_interaction")) {
			// While paused the same steps are stored under key 6 and run by onResume, since
			// displayView does nothing while canChangeScreens is false.
			if (RiscoApplication.isMainScreenPaused()) {
				// postponed until the screen is resumed
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						handleAlarm();
						populateMenu();
						displayView(0);
					}
				};
				SharedState.getInstance().setMapRunnable(6, runnable);
			} else {
				handleAlarm();
				populateMenu();
				displayView(0);
			}
			return;
		} else {
			shouldShowHelp = true;
		}
		invalidateOptionsMenu();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Title and flags are stored for onCreate to restore; mHasSavedState then blocks alarm
		// work until onResume.
		if (getActionBar() != null && getActionBar().getTitle() != null) {
			outState.putString(SCREEN_TITLE_KEY, getActionBar().getTitle().toString());
		}
		outState.putBoolean(IS_BASE_FRAGMENT_SHOWN_KEY, isBaseFragmentShown);
		outState.putBoolean(ACTIONBAR_LOCKED, mActionBarLocked);
		outState.putBoolean(ACTIONBAR_IS_SHOWING, mActionBarIsShowing);
		mHasSavedState = true;
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {

		// canGoBack may itself navigate to the root screen and return false, which uses up the
		// Back press.
		if (!canGoBack()) {
			return;
		}

		// if drawer is open, no matter what is being shown, close the drawer.
		if (mDrawerLayout.isDrawerOpen(mFrameLayoutMenu)) {
			mDrawerLayout.closeDrawer(mFrameLayoutMenu);
		} else {
			super.onBackPressed(); // if the back stack is not zero it acts like back press (from back stack)
		}

	}

	/**
	 * Shows the hamburger only with an empty back stack and, back at the root screen, resets the
	 * title to one chosen by whether a panel exists.
	 */
	private void setActionBarArrowDependingOnFragmentsBackStack() {
		int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
		mDrawerToggle.setDrawerIndicatorEnabled(backStackEntryCount == 0);

		// if back stack is 0 and home fragment is visible - set title
		if (backStackEntryCount == 0 && isBaseFragmentShown) {
			boolean hasPanel = (RGSystem.getInstance().getSystemStatus() != null);
			if (hasPanel) {
				setTitle(getResources().getString(R.string.nav_drawer_items));
				SharedState.setActionBarTitleStringResourceId(R.string.nav_drawer_items);
			} else {
				setTitle(getResources().getString(R.string.nav_drawer_items_1));
				SharedState.setActionBarTitleStringResourceId(R.string.nav_drawer_items_1);

			}
			SharedState.setActionBarTitleStringResourceIdBeforeMenuOpen(-1);
		}
	}

	/**
	 * The message depends on whether extra panels exist, because logout then removes them too; the
	 * view argument is unused.
	 */
	public void showLogOutDialog(View v) {

		MultiPanelManager multiPanelManager = new MultiPanelManager(this);
		ArrayList<ControlPanel> allPanels = multiPanelManager.getAllPanels();
		String message = (allPanels == null || allPanels.size() <= 0) ? getString(R.string.logout_message)
				: getString(R.string.multi_panel_logout_message);

		RiscoAlertDialog dialog = new RiscoAlertDialog(this, getString(R.string.logout), message, getString(R.string.ok),
				true);

		dialog.setButtonListener(new RiscoAlertDialog.OnButtonPressedListener() {
			@Override
			public void onPositiveButtonPressed() {
				logout();
			}

			@Override
			public void onNegativeButtonPressed() {
			}
		});
		dialog.show();
	}

	/**
	 * Shows a loading dialog and removes extra panels one at a time. Each completion removes the
	 * next, and the main panel is logged out once the list is empty. Design data is cleared right
	 * after the removal starts, before it finishes.
	 */
	private void logout() {
		DialogManager.getInstance().showLoadingDialog(this, null);
		// removing any panels:
		MultiPanelManager multiPanelManager = new MultiPanelManager(this);

		ArrayList<ControlPanel> allPanels = multiPanelManager.getAllPanels();
		if (allPanels != null && allPanels.size() > 0) {
			multiPanelManager.removePanel(allPanels.get(0), new MultiPanelManager.MultiPanelManagerListener() {

				@Override
				public void onMultiPanelActionFailed(final String error, Object data) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Failure callbacks may come from another thread, so the error dialog
							// is posted to the UI thread.
							String errorMessage = GeneralMethods.stringFromErrorString(MainScreen.this, error);
							showError(errorMessage);
						}
					});
				}

				@Override
				public void onMultiPanelActionDone() {
					MultiPanelManager multiPanelManager = new MultiPanelManager(MainScreen.this);
					ArrayList<ControlPanel> allPanels = multiPanelManager.getAllPanels();
					if (allPanels != null && allPanels.size() > 0) {
						// Passing the same listener again builds a chain that removes every panel
						// before logging out.
						multiPanelManager.removePanel(allPanels.get(0), this);
					} else {
						logoutFromMainPanel();
					}

				}
			});
		} else { // no other panels showing - simply logout
			logoutFromMainPanel();
		}
		DesignController.clear();
	}

	private void logoutFromMainPanel() {
		// The logout request uses the stored user name, password and Elas URL, and sends the PIN
		// and registration id.
		WURequestClient client = new WURequestClient(RGUser.getInstance().getUserName(), RGUser.getInstance()
				.getPassword(), RGSystem.getInstance().getElasURL());

		client.LogoutEx(RGSystem.getInstance().getPinCode(), RGUser.getInstance().getRegistrationIdForSending(),
				new WURequestClientListener() {

					@Override
					public void onRequestFailed(final String anError, Object parsedResponse) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String errorMessage = GeneralMethods.stringFromErrorString(MainScreen.this, anError);
								showError(errorMessage);
							}
						});

					}

					@Override
					public void onRequestDone(Object anObject) {

						if (anObject instanceof LogoutExResponse) {
							TASError.TASErrorCode errorCode = ((LogoutExResponse) anObject).LogoutExResult.code;
							// Besides no error, lost, never-connected and rejected panel
							// connections also count as logged out, so the user is not stuck on
							// this screen.
							if (errorCode == TASError.TASErrorCode.ASNoError || errorCode == TASError.TASErrorCode.ASCPLostConnection
									|| errorCode == TASError.TASErrorCode.ASCPNeverConnected
									|| errorCode == TASError.TASErrorCode.ASCPAuthRejectedRequest) {
								openLoginScreen();
								return;
							}

							// Any other code goes through the failure path, which shows a
							// connection error dialog.
							onRequestFailed(errorCode.toString(), null);
						} else {
							onRequestFailed(TASError.TASErrorCode.ASGeneralError.toString(), null);
						}
					}

				});

	}

	/**
	 * Clears dialogs and the user and system sessions before opening login and closing this
	 * screen.
	 */
	private void openLoginScreen() {
		Intent intent = new Intent(MainScreen.this, LoginActivity.class);
		DialogManager.getInstance().dismissDialog();
		RGSystem.getInstance().logout();
		RGUser.getInstance().logout();
		startActivity(intent);
		finish();
	}

	private void showError(String errorDescription) {
		DialogManager.getInstance().dismissDialog();
		String title = getString(R.string.connection_error);
		DialogManager.getInstance().showErrorDialog(this, errorDescription, title);
	}

	/**
	 * Shows the pending message for a known panel. Priority 0 gives a single-message dialog; any
	 * other priority gives a titled dialog whose positive button switches to that panel. Missing
	 * text, a missing panel id or an unknown panel shows nothing.
	 */
	private void handleIncomingNotification() {
		String message = RGSystem.getInstance().getPendingMessage();
		final String panelID = RGSystem.getInstance().getPendingPanel();

		final boolean isPushMessage = RGSystem.getInstance().getPendingEventPriority() == 0;

		if (message == null || message.length() <= 0 || panelID == null || panelID.length() <= 0)
			return;

		MultiPanelManager multiPanelManager = new MultiPanelManager(this);

		final ControlPanel cp = multiPanelManager.getPanelForPanelId(panelID);

		if (cp == null)
			return;

		message = getString(R.string.multi_panel_message, message, cp.getUsername());

		// dismissing a possible previous notification alert dialog
		if (mAlertDialogNotification != null) {
			mAlertDialogNotification.dismiss();
		}

		// creating the alert dialog for this new message:
		if (!isPushMessage) {
			String yes = getString(R.string.yes);
			String title = getString(R.string.multi_panel_title, cp.getUsername());
			mAlertDialogNotification = new RiscoAlertDialog(this, title, message, yes, true);
		} else {
			mAlertDialogNotification = new RiscoAlertDialog(this, message);
		}

		mAlertDialogNotification.setButtonListener(new RiscoAlertDialog.OnButtonPressedListener() {
			@Override
			public void onPositiveButtonPressed() {
				// Switching is skipped when the message belongs to the panel already in use.
				if (!cp.getUsername().equals(RGUser.getInstance().getUserName())) {
					mAlertDialogNotification.dismiss();
					DialogManager.getInstance().showLoadingDialog(MainScreen.this, getString(R.string.loading));
					MultiPanelSwitcher multiPanelSwitcher = new MultiPanelSwitcher();
					multiPanelSwitcher.switchToNewPanel(cp.getUsername(), MainScreen.this, MainScreen.this);
				}
			}

			@Override
			public void onNegativeButtonPressed() {
			}
		});
		mAlertDialogNotification.show();
	}

	@Override
	public void onPanelSwitchDone() {
		// The switcher can call back from another thread, so UI work is posted. The screen resets
		// to the root, and the overlay is handled later in onPostResume.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// go to main security screen:
				DialogManager.getInstance().dismissDialog();
				dismissHelpDialog();
				populateMenu();
				displayView(0);
				isAfterPanelSwitch = true;
			}
		});
	}

	@Override
	public void onPanelSwitchFailed(String errorMessage) {
		// A null error still yields a generic message so the dialog is never empty.
		if (errorMessage == null) {
			errorMessage = getString(R.string.unexpexted_error);
		}

		DialogManager.getInstance().showErrorDialog(this, errorMessage, getString(R.string.connection_error));
	}

	@Override
	public void setNewCameraFragmentFocus(CameraFragment.CameraScreenType fCameraFragmentType) {
		// Records which camera view has focus; the orientation handlers use it to choose between
		// the alarm overlay and its minimized form.
		focusedCameraFragmentType = fCameraFragmentType;
	}

	/**
	 * Despite the parameter name, true locks the drawer closed and false unlocks it.
	 */
	public void shouldLockDrawerSwipe(boolean shouldSwipe) {
		if (shouldSwipe) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		} else {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The request code is the key of a runnable stored in SharedState; it runs only when the
		// first permission is granted, and a denial leaves it unused.
		Runnable mapRunnable= SharedState.getInstance().getMapRunnable(requestCode);
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if(mapRunnable != null){
				runOnUiThread(mapRunnable);
			}
		}
	}

	@Override
	public void doOnUnregisteredError(String errorId) {
		LogDebug.i(TAG, "doOnUnregisteredError, errorId=" + errorId);
	}

	@Override
	public void doOnRegisteredError(String errorId) {
		LogDebug.i(TAG, "doOnRegisteredError, errorId=" + errorId);

		// Starting from 1, errors raise the count to 2, 3 and 4, each followed by a re-init; at 4
		// the check fails and retrying stops.
		if (mPushWooshRegistrationAtempts <= kPushWooshRegistrationAtemptsMax) {
			mPushWooshRegistrationAtempts++;
			PushFragment.init(this);
		}
	}

	@Override
	public void doOnRegistered(String registrationId) {
		LogDebug.i(TAG, "doOnRegistered, registrationId=" + registrationId);
	}

	@Override
	public void doOnMessageReceive(String message) {
		LogDebug.i(TAG, "doOnMessageReceive, message=" + message);
	}

	@Override
	public void doOnUnregistered(String registrationId) {
		LogDebug.i(TAG, "doOnUnregistered, message=" + registrationId);
	}

	/**
	 * Skipped for two Feenstra package names. Without Play Services nothing is registered, except
	 * that China builds configure JPush. Registration errors show a dialog only if the activity
	 * still exists.
	 */
	private void registerToGCM() {
		final String packageName = this.getPackageName();

		if (packageName.equals("com.fendavel.feenstra")
				|| packageName.equals("com.fendavel.feenstra.beveiliging"))
			return;

		// checking Google Play Store and doing GCM registration
		boolean playServicesAvailable = RGUser.checkPlayServices(this);
		if (playServicesAvailable == false) {
			LogDebug.i(TAG, "registerToGCM, no Play Services available");
			if (BuildConfig.IS_CHINA) {
				LogDebug.i(TAG, "registerToGCM, no Play Services available, Configuring Jpush");

				JpushDummy.configureJPush(getApplicationContext());
			}

			return;
		}

		RGUser.getInstance().setRegisterListener(new RGUser.OnGCMRegistrationFailedListener() {
			@Override
			public void OnGCMRegistrationFailed(final String errorMessage) {
				Activity activity = mWeakActivity.get();
				if(activity == null) {
					return;
				}
				DialogManager.getInstance().showErrorDialog(activity, errorMessage, null);
			}
		});
		RGUser.getInstance().registerToGCM();
	}

	public void setMenuPadding(int left, int top, int right, int bottom) {
		mFrameLayoutMenu.setPadding(left, top, right, bottom);
	}

	public void setUndefinedOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
	
	/**
	 * Blocks Back during an expanded alarm, while paused, or with a landscape camera screen open
	 * and no walkthrough; off the root screen with an empty back stack it shows the root screen
	 * and consumes the press.
	 */
	public boolean canGoBack() {
		// if alarm dialog is opened and expanded - prevent from going back
		
		if (alarmManager.isAlarmActivated() && !alarmManager.isAlarmMinimized()) {
			return false;
		}

		if (!canChangeScreens) {
			return false;
		}
		
		// no back stack and base is not visible - go to base instead of sending to background
		if (getSupportFragmentManager().getBackStackEntryCount() == 0 && !isBaseFragmentShown) {
			displayView(0);

			return false;
		}
		
		final FragmentManager fragmentManager = getSupportFragmentManager();
		CameraFragment cameraFragment = (CameraFragment) fragmentManager.findFragmentByTag(CameraFragment.CameraScreenType.CAMERA_TYPE.name());
		if (cameraFragment != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // if the camera fragment is shown in landscape
			WalkthroughFragment walkthroughFragment = (WalkthroughFragment) fragmentManager.findFragmentByTag("WalkthroughFragment");
			if (walkthroughFragment == null) {
				return false;
			}
		}
		return true;
	}
	
	public AlarmManager getAlarmManager() {
		return alarmManager;
	}
	
	/**
	 * Runs on each status broadcast. On alarm it starts the overlay, or restarts it when the
	 * newest alarm event differs by source id or log time from the one shown; otherwise it stops
	 * an active overlay.
	 */
	private void handleAlarm() {
		if (mHasSavedState) {
			return;

		}

		if (RGSystem.getInstance().isFeenstraDesign() == false) {

			if (RGSystem.getInstance().getSystemStatusCode() == RGSystem.SystemStatusCode.ALARM) {// alarm

				if (alarmManager.isAlarmActivated() == false) {
					// Portrait is forced before the overlay starts, because it is laid out for
					// portrait first.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					onAlarmStarted();
				} else {
					// check if there is a new alarm event
					TCPLogRecord alarmEventInAlarmScreen = alarmManager.getAlarmEvent();
					TCPLogRecord lastAlarmEventFromSystem = RGSystem.getInstance().getLastAlarmEvent();
					if (lastAlarmEventFromSystem != null) { // there is an alarm event
						if (alarmEventInAlarmScreen == null || !(alarmEventInAlarmScreen.SourceID == lastAlarmEventFromSystem.SourceID && alarmEventInAlarmScreen.LogTime
								.equals(lastAlarmEventFromSystem.LogTime))) {// set the alarm in the alarm screen

							alarmManager.setAlarmEvent(lastAlarmEventFromSystem);

							if (alarmManager.getAlarmFragment() != null) {

								// The listener is cleared before onAlarmStarted sets up the screen
								// for the new event.
								alarmManager.getAlarmFragment().setCameraViewListener(null);
							}

							onAlarmStarted();
						}
					}
				}

			} else {
				if (alarmManager.isAlarmActivated()) {
					onAlarmStopped();
				}
				// The flag is cleared even when no overlay was active, so later checks see a
				// stopped alarm.
				alarmManager.setAlarmActivated(false);
			}
		}
	}
	
	/**
	 * Screens call this and actionBarHide to toggle the bar; both do nothing while
	 * actionBarLock(true) is in effect.
	 */
	public void actionBarShow() {
		if(mActionBarLocked) {
			return;
		}
		
		ActionBar actionBar = getActionBar();
		if(actionBar == null) {
			return;
		}
		actionBar.show();
	}
	
	public void actionBarHide() {
		if(mActionBarLocked) {
			return;
		}
		
		ActionBar actionBar = getActionBar();
		if(actionBar == null) {
			return;
		}
		actionBar.hide();
	}
	
	public void actionBarLock(boolean lock) {
		mActionBarLocked = lock;
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout.isDrawerOpen(mFrameLayoutMenu);
	}

	/**
	 * Maps indexes 0 to 4 to the five panel icons; any other index gives -1, which
	 * getPanelImageResourceId replaces with icon0.
	 */
	public static int getImageIDFromIndex(int index) {
		int imageResourceId = -1;
		
		switch(index) {
			case 0:
				imageResourceId = R.drawable.multi_panel_icon0;
				break;
			case 1:
				imageResourceId = R.drawable.multi_panel_icon1;
				break;
			case 2:
				imageResourceId = R.drawable.multi_panel_icon2;
				break;
			case 3:
				imageResourceId = R.drawable.multi_panel_icon3;
				break;
			case 4:
				imageResourceId = R.drawable.multi_panel_icon4;
				break;
		}
		
		return imageResourceId;
	}

}
