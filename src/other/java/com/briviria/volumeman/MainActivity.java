/*
 * Runs the main screen of a volume and audio-effect app. It offers bottom navigation over volume,
 * equalizer and options tabs, a toolbar menu that changes with the tab, and dialogs for typed
 * effect strengths, resetting all effects with undo, and the ringer mode. Effect state lives in
 * shared preferences read through MyApplication.services and EffectConfig. onResume starts
 * AppService with one mode_* extra per active effect, or stops it when isAnyEffectActive is false;
 * the reset and its undo do the stopping and starting halves of the same check. onCreate wires
 * navigation, the exit snackbar, startup dialogs and a broadcast receiver that onDestroy
 * unregisters; the receiver keeps the volume seek bars in step with system volume changes.
 */
package com.briviria.volumeman;

import common.BaseActivity;
import common.CheckedChangeNoop;
import common.EditTextWatcher;
import common.EffectConfig;
import common.EqualizerHolder;
import common.ThirdPartyAppsAdapter;
import common.VolumeLockHolder;
import common.VolumeLockState;
import common.VolumeSeekBarHolder;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarManager;
import com.google.android.material.textfield.TextInputLayout;
import com.briviria.volumeman.ui.equalizer.EqualizerFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import u1.e;

public final class MainActivity extends BaseActivity {
  public ConstraintLayout constraintLayout;
  /**
   * Created in onCreate; onBackPressed dereferences it without a null check, so it must exist
   * before any back press is handled.
   */
  public Snackbar exitSnackbar;
  public BottomNavigationView navView;
  /**
   * The receiver skips its seek-bar sync while this is null.
   */
  public RecyclerView volumeRecycler;
  /**
   * The latest easter-egg snackbar, kept so its dismiss callback can be detached before the next
   * tap replaces it.
   */
  public Snackbar volumeSnackbar;
  /**
   * Registered in onCreate and unregistered in onDestroy. It is an inner class so it can reach
   * navView, constraintLayout and volumeRecycler of this activity.
   */
  public final MainActivity.VolumeChangeReceiver volumeChangeReceiver = new MainActivity.VolumeChangeReceiver();
  // Resets the easter egg counter once its snackbar is dismissed
  public final BaseTransientBottomBar.BaseCallback snackbarCallback = new BaseTransientBottomBar.BaseCallback() {
      @Override
      public void onDismissed(Object snackbar, int event) {
         easterEggCount = 0;
      }

      @Override
      public void onShown(Object snackbar) {}
  };
  /**
   * Resolved once at construction from the application-wide services, so MyApplication.services
   * must already exist when the activity is instantiated.
   */
  public final AudioManager audioManager = MyApplication.services.getAudioManager();
  // Normal, silent and vibrate ringer modes, in the order of the ringer mode dialog
  public final Integer[] ringerModes = {2, 0, 1};
  /**
   * Counts volume-view taps made while on the volume tab; snackbarCallback zeroes it whenever the
   * current easter-egg snackbar is dismissed.
   */
  public int easterEggCount;
  /**
   * Set to the most recently created activity in onCreate and never cleared here.
   */
  public static MainActivity instance;
  // 0 volume, 1 equalizer, 2 options
  public int currentTab;

  /**
   * Uses non-short-circuit | so every check runs. A stored equalizer_on wins, and the live
   * equalizer's enabled state serves only as its default. Any of the three effects, preset reverb,
   * or an active volume lock also makes this true, so callers treat a lock as a reason to keep
   * AppService running.
   */
  public static final boolean isAnyEffectActive() {
	  boolean isAnyEffectActive = MyApplication.services.getPreferences().getBoolean("equalizer_on", EqualizerHolder.equalizer != null && EqualizerHolder.equalizer.getEnabled())
	  		| EffectConfig.config.isEnabled(0)
	  		| EffectConfig.config.isEnabled(1)
	  		| EffectConfig.config.isEnabled(2)
	  		| EqualizerFragment.isPresetReverbOn();
	  return isAnyEffectActive
			  | VolumeLockState.isLocked();
  }

  /**
   * Finds activities answering the audio effect control panel intent, drops this app's own entries
   * and lists the rest in a dialog. With onStartup true, the dialog needs at least one app plus
   * the show_third_apps_dialog preference (default true), and it keeps its check box. With
   * onStartup false it needs only an app, hides the check box, and falls back to a snackbar on
   * constraintLayout2 when none are found. A null context gives no dialog.
   */
  public static final void showThirdPartyApps(Context context, boolean onStartup, ConstraintLayout constraintLayout2) {
	  List<ResolveInfo> list = null;
	  PackageManager packageManager = context != null ? context.getPackageManager() : null;
	  Intent intent = new Intent("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL");
	  List<ResolveInfo> apps;
	  if (packageManager != null) {
		  List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent, 64);
		  if (infoList != null) {
			  // Copied into a mutable ArrayList because entries are removed below.
			  list = new ArrayList<>(infoList);
		  }
	  }

	  apps = list;
	  // Leave this app out of the list
	  if (list != null) {
		  int listSize = list.size();
		  // The bound also stops at the list's current size, since each removal shrinks it below
		  // the size taken before the loop.
		  for (int index = 0; index < listSize && index != apps.size(); ++index) {
			  if (Intrinsics.areEqual(apps.get(index).activityInfo.packageName, context.getPackageName())) {
				  apps.remove(index);
			  }
		  }
	  }
	  ThirdPartyAppsAdapter adapter = new ThirdPartyAppsAdapter(context, apps);
	  boolean hasApps = adapter.getItemCount() > 0;
	  Dialog dialog;
	  // On startup the preference gates the dialog as well as the presence of apps. Example:
	  // onStartup true, two apps, preference false: nothing is shown and no snackbar appears,
	  // because the else branch needs onStartup false.
	  if (onStartup ? hasApps & MyApplication.services.getPreferences().getBoolean("show_third_apps_dialog", true) : hasApps) {
		  int titleResId;
		  if (onStartup) {
			  titleResId = R.string.title_alert;
		  } else {
			  titleResId = R.string.third_party_apps_title;
		  }
		  if (context != null) {
			  MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
			  builder.setTitle(titleResId);
			  builder.setView(R.layout.third_apps_dialog_view);
			  builder.setPositiveButton(R.string.ok_btn, null);
			  // show() returns the created dialog, whose window holds the inflated layout that the
			  // lookups below search.
			  dialog = builder.show();
		  } else {
			  dialog = null;
		  }

		  if (dialog != null) {
			  dialog.setCanceledOnTouchOutside(false);
		  }

		  RecyclerView recyclerView = null;
		  if (dialog != null) {
			  Window window = dialog.getWindow();
			  if (window != null) {
				  recyclerView = window.findViewById(R.id.apps_dialog_list);
			  }
		  }

		  if (recyclerView != null) {
			  // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed.
			  recyclerView.setLayoutManager(new LinearLayoutManager(context, 1, false));
		  }

		  if (recyclerView != null) {
			  recyclerView.setAdapter(adapter);
		  }

		  CheckBox checkBox = null;
		  if (dialog != null) {
			  Window window = dialog.getWindow();
			  if (window != null) {
				  checkBox = window.findViewById(R.id.apps_dialog_check_box);
			  }
		  }

		  if (onStartup) {
			  if (checkBox != null) {
				  checkBox.setOnCheckedChangeListener(CheckedChangeNoop.INSTANCE);
			  }
		  } else if (checkBox != null) {
			  // Manual requests hide the check box with visibility 8 (View.GONE), so it takes no
			  // space.
			  checkBox.setVisibility(8);
		  }

	  } else if (!onStartup && constraintLayout2 != null) {
		  // Reached only on a manual request with no apps and a non-null layout; a startup call
		  // with no apps stays silent.
		  Snackbar.make(constraintLayout2, constraintLayout2.getResources().getText(R.string.tip_not_found_third_party_apps), Snackbar.LENGTH_SHORT).show();
	  }
  }

  /**
   * The first press shows the exit snackbar, and a second press within its short display time
   * closes the screen. The snackbar's Exit action does the same in one tap.
   */
  @Override
  public void onBackPressed() {
	  // Exit only when the exit snackbar is already shown or queued
	  SnackbarManager manager = SnackbarManager.getInstance();
	  SnackbarManager.Callback callback = exitSnackbar.managerCallback;
	  boolean shownOrQueued;
	  synchronized (manager.lock) {
		  shownOrQueued = manager.c(callback);
	  }
	  if (shownOrQueued) {
		  finish();
	  } else {
		  exitSnackbar.show();
	  }
  }

  /**
   * Order matters here. Views are looked up after setContentView, and navigation is wired before
   * the destination listener so currentTab tracks every later tab change. exitSnackbar is built
   * before the user can press back. The startup dialogs (third-party apps and update log) are
   * shown before the broadcast receiver is registered.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_main);
    // Publishes this activity through the static field before the rest of setup runs.
    instance = this;
    View findViewById = this.findViewById(R.id.nav_view);
    this.navView = (BottomNavigationView) findViewById;
    View container = this.findViewById(R.id.container);
    this.constraintLayout = (ConstraintLayout) container;

	  View hostView;
	  // requireViewById exists from API 28; the older branch throws the same kind of exception
	  // when the host view is absent.
	  if (Build.VERSION.SDK_INT >= 28) {
		  hostView = requireViewById(R.id.nav_host_fragment);
	  } else {
		  hostView = findViewById(R.id.nav_host_fragment);
		  if (hostView == null) {
			  throw new IllegalArgumentException("ID does not reference a View inside this Activity");
		  }
	  }

	  NavController navController = Navigation.findViewNavController(hostView);
	  if (navController == null) {
		  throw new IllegalStateException("Activity " + this + " does not have a NavController set on 2131296573");
	  }
	  // All three tabs are top-level destinations, so the action bar shows no Up arrow on any of
	  // them.
	  Integer[] topLevelIds = {R.id.navigation_volume, R.id.navigation_equalizer, R.id.navigation_options};
	  Collection<Integer> collection = new LinkedHashSet<>(MapsKt.mapCapacity(3));
	  for (int i = 0; i < 3; i++) {
		  collection.add(topLevelIds[i]);
	  }
	  Set<Integer> topLevelDestinations = new HashSet<>();
	  topLevelDestinations.addAll(collection);
	  e fallback = new e(FalseProvider.INSTANCE);
	  // The navigation UI consults the fallback listener only when navigateUp cannot go back
	  // within the graph.
	  AppBarConfiguration configuration = new AppBarConfiguration.Builder(topLevelDestinations).setFallbackOnNavigateUpListener(fallback).build();
	  NavigationUI.setupActionBarWithNavController(this, navController, configuration);
	  NavigationUI.setupWithNavController(this.navView, navController);
	  // Each tab switch updates currentTab and invalidates the options menu, which makes
	  // onCreateOptionsMenu rebuild it for the new tab. Other destination ids leave currentTab
	  // unchanged but still rebuild the menu.
	  navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
		  @Override
		  public final void onDestinationChanged(NavController controller, NavDestination destination, Bundle bundle) {
			  switch (destination.getId()) {
				  case R.id.navigation_equalizer:
					  MainActivity.this.currentTab = 1;
					  break;
				  case R.id.navigation_options:
					  MainActivity.this.currentTab = 2;
					  break;
				  case R.id.navigation_volume:
					  MainActivity.this.currentTab = 0;
					  break;
				  default:
					  break;
			  }
			  MainActivity.this.invalidateOptionsMenu();
		  }
	  });
	  // Built once here and reused by every back press; its Exit action finishes immediately.
	  Snackbar snackbar = Snackbar.make(this.constraintLayout, this.constraintLayout.getResources().getText(R.string.tip_exit), Snackbar.LENGTH_SHORT);
	  snackbar.setAction(R.string.exit_btn, new View.OnClickListener() {
		  @Override
		  public final void onClick(View view) {
			  MainActivity.this.finish();
		  }
	  });
	  this.exitSnackbar = snackbar;
	  // Startup variant: it respects the show_third_apps_dialog preference and stays silent when
	  // no apps exist.
	  showThirdPartyApps(this, true, this.constraintLayout);
	  // Show the update log once after the app was updated
	  long versionCode = PackageInfoCompat.getLongVersionCode(MyApplication.services.getPackageInfo());
	  // A missing preference reads as 1, so a first run with a higher version code also sees the
	  // log. Example: installed 42, stored 41: the dialog shows, and dismissing it stores 42 so it
	  // stays hidden until a higher code arrives.
	  if (versionCode > MyApplication.services.getPreferences().getLong("version_code", 1L)) {
		  MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
		  builder.setTitle(R.string.title_new_feature);
		  builder.setMessage(R.string.message_update_log_new);
		  builder.setPositiveButton(R.string.ok_btn, null);
		  Dialog dialog = builder.show();
		  dialog.setCanceledOnTouchOutside(false);
		  // The code is saved on dismissal rather than here, so the log counts as seen only once
		  // the dialog closes.
		  dialog.setOnDismissListener(new VersionDismissListener(versionCode));
	  }

	  // Volume, mute, ringer and output-device changes lead to a seek-bar sync in
	  // VolumeChangeReceiver, while headset plugs go to the volume lock.
	  IntentFilter filter = new IntentFilter();
	  filter.addAction("android.media.VOLUME_CHANGED_ACTION");
	  filter.addAction("android.media.STREAM_MUTE_CHANGED_ACTION");
	  filter.addAction("android.media.RINGER_MODE_CHANGED");
	  filter.addAction("android.media.STREAM_DEVICES_CHANGED_ACTION");
	  filter.addAction("android.intent.action.HEADSET_PLUG");
	  // Paired with unregisterReceiver in onDestroy.
	  registerReceiver(this.volumeChangeReceiver, filter);
  }

  /**
   * Inflates the shared menu, then tailors it by currentTab. The equalizer tab (1) pushes
   * volume-view and ring-mode into the overflow and adds two action items with ids 0 and 1, which
   * onOptionsItemSelected handles as the typed-input dialog and reset-all. Every other tab only
   * sets icons on the volume-view and ring-mode items.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
	  this.getMenuInflater().inflate(R.menu.activity_main, menu);
	  if (this.currentTab == 1) {
		  if (menu != null) {
			  MenuItem item = menu.findItem(R.id.menu_volume_view);
			  if (item != null) {
				  // Flag 0 is SHOW_AS_ACTION_NEVER, which moves the item into the overflow menu.
				  item.setShowAsAction(0);
			  }
		  }

		  if (menu != null) {
			  MenuItem item = menu.findItem(R.id.menu_ring_mode);
			  if (item != null) {
				  item.setShowAsAction(0);
			  }
		  }

		  if (menu != null) {
			  // Item id 0 must match case 0 in onOptionsItemSelected.
			  menu.add(0, 0, 0, R.string.menu_input);
		  }

		  if (menu != null) {
			  MenuItem item = menu.findItem(0);
			  if (item != null) {
				  item.setIcon(MyApplication.services.getIconDrawable(this, R.drawable.ic_baseline_keyboard_24dp));
			  }
		  }

		  if (menu != null) {
			  MenuItem item = menu.findItem(0);
			  if (item != null) {
				  // Flag 1 is SHOW_AS_ACTION_IF_ROOM, so the action shows on the bar when space
				  // allows.
				  item.setShowAsAction(1);
			  }
		  }

		  if (menu != null) {
			  // Item id 1 must match case 1 in onOptionsItemSelected.
			  menu.add(0, 1, 0, R.string.menu_reset_all);
		  }

		  if (menu != null) {
			  MenuItem item = menu.findItem(1);
			  if (item != null) {
				  item.setIcon(MyApplication.services.getIconDrawable(this, R.drawable.ic_baseline_refresh_24dp));
			  }
		  }

		  if (menu != null) {
			  MenuItem item = menu.findItem(1);
			  if (item != null) {
				  item.setShowAsAction(1);
			  }
		  }
	  } else {
		  // On the volume and options tabs these two items keep their menu placement and get their
		  // icons here.
		  if (menu != null) {
			  MenuItem item = menu.findItem(R.id.menu_volume_view);
			  if (item != null) {
				  item.setIcon(MyApplication.services.getIconDrawable(this, R.drawable.ic_baseline_volume_up_24dp));
			  }
		  }

		  if (menu != null) {
			  MenuItem item = menu.findItem(R.id.menu_ring_mode);
			  if (item != null) {
				  item.setIcon(MyApplication.services.getIconDrawable(this, R.drawable.ic_baseline_notifications_none_24dp));
			  }
		  }
	  }

	  return true;
  }

  /**
   * Static accessor the receiver and the posted runnable use to reach navView.
   */
  public static final BottomNavigationView getNavView(MainActivity activity) {
    return activity.navView;
  }

  /**
   * Handles the inflated items plus ids 0 and 1 added on the equalizer tab. The about, settings
   * and theme cases only pick an intent and break to the shared startActivity at the end. Every
   * other case returns true itself, and unknown ids return true without doing anything.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intent intent;
    switch (item.getItemId()) {
    case 0: {
      MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
      builder.setTitle(R.string.menu_input);
      builder.setView(R.layout.equalzer_input_dialog_view);
      builder.setPositiveButton(R.string.ok_btn, null);
      builder.setNegativeButton(R.string.cancel_btn, null);
      // The positive listener is attached after show() so it replaces the dialog's default click
      // handling. The dialog then stays open on invalid input and closes only through dismiss()
      // below.
      final AlertDialog dialog = builder.show();
      dialog.setCanceledOnTouchOutside(false);
      Window window = dialog.getWindow();
      final TextInputLayout bassLayout;
      if (window != null) {
    	  bassLayout = window.findViewById(R.id.input_layout_bass_boost);
      } else {
    	  bassLayout = null;
      }

      window = dialog.getWindow();
      final TextInputLayout virtLayout;
      if (window != null) {
    	  virtLayout = window.findViewById(R.id.input_layout_virtualizer);
      } else {
    	  virtLayout = null;
      }

      window = dialog.getWindow();
      final TextInputLayout loudnessLayout;
      if (window != null) {
    	  loudnessLayout = window.findViewById(R.id.input_layout_loudness_enhancer);
      } else {
    	  loudnessLayout = null;
      }

      dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
		  @Override
		  public final void onClick(View view) {
			  try {
				  EditText bassInput = bassLayout != null ? bassLayout.getEditText() : null;
				  // A missing field becomes the string null, which fails to parse and lands in the
				  // catch, showing the same error toast as bad input.
				  float bassStrength = Float.parseFloat(String.valueOf(bassInput != null ? bassInput.getText() : null));
				  EditText virtInput = virtLayout != null ? virtLayout.getEditText() : null;
				  float virtStrength = Float.parseFloat(String.valueOf(virtInput != null ? virtInput.getText() : null));
				  EditText loudnessInput = loudnessLayout != null ? loudnessLayout.getEditText() : null;
				  float loudnessStrength = Float.parseFloat(String.valueOf(loudnessInput != null ? loudnessInput.getText() : null));
				  // All three layouts must carry no error, as set by their text watchers. Values
				  // are parsed before this check, so an unparsable field reaches the catch first.
				  if ((bassLayout != null ? bassLayout.getError() : null) == null && (virtLayout != null ? virtLayout.getError() : null) == null && (loudnessLayout != null ? loudnessLayout.getError() : null) == null) {
					  // Only effects that exist are written. An effect whose strength is entered
					  // while disabled is switched on, so entering a strength also enables it.
					  for (int i = 0; i <= 2; i++) {
						  if (EffectConfig.config.getEffect(i) != null) {
							  if (!EffectConfig.config.isEnabled(i)) {
								  MyApplication.services.getEditor().putBoolean("fx_" + EffectConfig.config.getName(i) + "_on", true);
							  }

							  // Index 0 is bass boost, 1 virtualizer and 2 loudness enhancer,
							  // matching the three input layouts.
							  float strength = i != 0
									  ? i != 1 ? i != 2 ? 0.0F : loudnessStrength : virtStrength
									  : bassStrength;
							  // Percent is stored in per mille, decibels in millibels
							  int scale = i != 2 ? 10 : 100;
							  // Example: bass 55.5% becomes 555 per mille, and loudness -3.25 dB
							  // becomes -325 millibels. The cast truncates toward zero, so 12.345%
							  // stores 123.
							  MyApplication.services.getEditor().putInt("fx_" + EffectConfig.config.getName(i) + "_value", (int) (strength * scale));
							  MyApplication.services.getEditor().commit();
						  }
					  }

					  dialog.dismiss();
					  // The refresh only takes effect when the equalizer tab is current, which is
					  // the only tab that offers this dialog.
					  MainActivity.this.selectNavItem(R.id.navigation_equalizer);
					  return;
				  }

				  Toast.makeText(MainActivity.this, R.string.toast_data_error, 0).show();
			  } catch (Exception exception) {
				  Toast.makeText(MainActivity.this, R.string.toast_data_error, 0).show();
			  }
		  }
	  });

	  EditText editText;
      if (bassLayout != null) {
         // Unit suffixes are appended to each layout's own hint; the layout is inflated fresh for
         // every dialog, so they do not pile up.
         bassLayout.setHint(bassLayout.getHint() + "/%");
      }

      if (virtLayout != null) {
         virtLayout.setHint(virtLayout.getHint() + "/%");
      }

      if (loudnessLayout != null) {
         loudnessLayout.setHint(loudnessLayout.getHint() + "/dB");
      }

	  // Fill in the stored values, or disable the field when the effect is unavailable
	  boolean bassFilled = false;
	  // Stored values are per mille, and dividing by 10 shows percent, e.g. 555 becomes 55.5.
	  // Without a stored value, the live effect's rounded strength is used, and an effect that is
	  // not a BassBoost gives 0.
	  if (EffectConfig.config.getEffect(0) != null) {
		  if (bassLayout != null && (editText = bassLayout.getEditText()) != null) {
			  AudioEffect effect = EffectConfig.config.getEffect(0);
			  BassBoost bassBoost = effect instanceof BassBoost ? (BassBoost) effect : null;
			  editText.setText(String.valueOf((double) MyApplication.services.getPreferences().getInt("fx_" + EffectConfig.config.getName(0) + "_value", bassBoost != null ? (int) bassBoost.getRoundedStrength() : 0) / 10.0D));
			  bassFilled = true;
		  }
	  }
	  // Runs when the effect is missing or the field has no EditText; the field then shows 0.0 and
	  // is disabled.
	  if (!bassFilled) {
		  if (bassLayout != null && (editText = bassLayout.getEditText()) != null) {
			  editText.setText("0.0");
		  }

		  if (bassLayout != null) {
			  bassLayout.setEnabled(false);
		  }
	  }

      boolean virtFilled = false;
      if (EffectConfig.config.getEffect(1) != null) {
         if (virtLayout != null && (editText = virtLayout.getEditText()) != null) {
            AudioEffect effect = EffectConfig.config.getEffect(1);
            Virtualizer virtualizer = effect instanceof Virtualizer ? (Virtualizer) effect : null;
            // Same per-mille to percent conversion as bass, falling back to the live virtualizer
            // strength.
            editText.setText(String.valueOf((double) MyApplication.services.getPreferences().getInt("fx_" + EffectConfig.config.getName(1) + "_value", virtualizer != null ? (int) virtualizer.getRoundedStrength() : 0) / 10.0D));
            virtFilled = true;
         }
      }
      if (!virtFilled) {
         if (virtLayout != null && (editText = virtLayout.getEditText()) != null) {
            editText.setText("0.0");
         }

         if (virtLayout != null) {
            virtLayout.setEnabled(false);
         }
      }

      boolean loudnessFilled = false;
      if (EffectConfig.config.getEffect(2) != null) {
         if (loudnessLayout != null && (editText = loudnessLayout.getEditText()) != null) {
            AudioEffect effect = EffectConfig.config.getEffect(2);
            LoudnessEnhancer enhancer = effect instanceof LoudnessEnhancer ? (LoudnessEnhancer) effect : null;
            // Millibels divided by 100 give decibels, e.g. -325 becomes -3.25; the fallback is the
            // live target gain.
            editText.setText(String.valueOf((double) MyApplication.services.getPreferences().getInt("fx_" + EffectConfig.config.getName(2) + "_value", enhancer != null ? (int) enhancer.getTargetGain() : 0) / 100.0D));
         }

         if (loudnessLayout != null && (editText = loudnessLayout.getEditText()) != null) {
            // Non-negative values get an explicit plus sign, e.g. 3.5 becomes +3.5.
            // Float.parseFloat accepts the leading plus when the value is read back on OK.
            if (Float.parseFloat(editText.getText().toString()) >= 0) {
               editText.setText("+" + editText.getText());
            }

            // Set here rather than above, so the field counts as filled only when this second
            // lookup also found its EditText.
            loudnessFilled = true;
         }
      }
      if (!loudnessFilled) {
         if (loudnessLayout != null && (editText = loudnessLayout.getEditText()) != null) {
            editText.setText("0.0");
         }

         if (loudnessLayout != null) {
            loudnessLayout.setEnabled(false);
         }
      }

      // Room for sign, digits and decimal point of the loudness range
      int minLength = String.valueOf(MyApplication.services.getDefaultPreferences().getInt("loudness_min_value", -1500)).length();
      int maxLength = String.valueOf(MyApplication.services.getDefaultPreferences().getInt("loudness_max_value", 1500)).length() + 1;
      int longest = minLength > maxLength ? minLength : maxLength;
      // Example with defaults: -1500 has 5 characters, and 1500 plus a sign slot also has 5. So
      // longest is 5, and one more for the decimal point gives 6, enough for +15.00.
      int strengthLen = longest + 1;
      if (loudnessLayout != null) {
         loudnessLayout.setCounterMaxLength(strengthLen);
      }

      if (loudnessLayout != null && (editText = loudnessLayout.getEditText()) != null) {
         // setFilters replaces any filters the field already had with this single length limit,
         // which equals the counter's maximum.
         editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(strengthLen)});
      }

      if (bassLayout != null && (editText = bassLayout.getEditText()) != null) {
         // Loudness gets its own watcher below, which allows a sign and checks a range taken from
         // SettingsActivity.
         editText.addTextChangedListener(new EditTextWatcher(this, bassLayout));
      }

      if (virtLayout != null && (editText = virtLayout.getEditText()) != null) {
         editText.addTextChangedListener(new EditTextWatcher(this, virtLayout));
      }

      if (loudnessLayout != null && (editText = loudnessLayout.getEditText()) != null) {
         editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
               EditText input = loudnessLayout.getEditText();
               String value = String.valueOf(input != null ? input.getText() : null);
               if (value.length() > 0) {
                  // Keep at most two decimal places
                  if (value.contains(".")) {
                     // Example: 3.456 has its point at index 1, so end is 4 and the text becomes
                     // 3.45. setText re-runs this watcher, which then finds nothing to cut.
                     int end = value.indexOf(".") + 3;
                     if (value.length() > end) {
                        EditText target = loudnessLayout.getEditText();
                        if (target != null) {
                           target.setText(value.substring(0, end));
                        }

                        target = loudnessLayout.getEditText();
                        if (target != null) {
                           EditText source = loudnessLayout.getEditText();
                           // Keeps the cursor after the last character once the text has been
                           // replaced.
                           target.setSelection(String.valueOf(source != null ? source.getText() : null).length());
                        }
                     }
                  }

                  input = loudnessLayout.getEditText();
                  value = String.valueOf(input != null ? input.getText() : null);
                  // Counts one leading sign. A lone + or - gets an empty error here, and parsing
                  // it on OK then fails into the data-error toast.
                  int signLength = (value.startsWith("+") ? 1 : 0) | (value.startsWith("-") ? 1 : 0);
                  if (value.length() > signLength) {
                     if (!value.startsWith(".")) {
                        int loudnessMin = SettingsActivity.getLoudnessMin();
                        int loudnessMax = SettingsActivity.getLoudnessMax();
                        // The entry is compared in hundredths of a dB against the limits from
                        // SettingsActivity, e.g. -12.5 becomes -1250. A leading point was rejected
                        // above, so .5 gets the data error even though it would parse.
                        int loudness = (int) (Float.parseFloat(value) * 100);
                        if (loudnessMin <= loudness && loudnessMax >= loudness) {
                           loudnessLayout.setError("");
                           return;
                        }
                     }

                     loudnessLayout.setError(getString(R.string.error_data));
                  } else {
                     loudnessLayout.setError("");
                  }
               } else {
                  // An empty field gets the empty-input error, which blocks OK through the
                  // getError check.
                  loudnessLayout.setError(getString(R.string.error_empty));
               }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
         });
      }

      return true;
    }
    // Reset all snapshots the equalizer, effect and preset-reverb preferences into finals captured
    // by the undo action. It then zeroes and disables them all and refreshes the equalizer tab.
    case 1: {
      final Intent service = new Intent(this, AppService.class);
      // The defaults mirror isAnyEffectActive, falling back to the live equalizer when nothing is
      // stored.
      final int preset = MyApplication.services.getPreferences().getInt("equalizer_preset", EqualizerHolder.equalizer != null ? (int) EqualizerHolder.equalizer.getCurrentPreset() : 0);
      final boolean eqOn = MyApplication.services.getPreferences().getBoolean("equalizer_on", EqualizerHolder.equalizer != null && EqualizerHolder.equalizer.getEnabled());
      // Remember the current state so the reset can be undone
      final Integer[] fxValue = new Integer[3];
      for (int i = 0; i < 3; i++) {
         fxValue[i] = 0;
      }

      for (int i = 0; i <= 2; i++) {
         fxValue[i] = EffectConfig.config.getValue(i);
      }

      final Boolean[] fxOn = new Boolean[3];
      for (int i = 0; i < 3; i++) {
         fxOn[i] = Boolean.FALSE;
      }

      for (int i = 0; i <= 2; i++) {
         fxOn[i] = EffectConfig.config.isEnabled(i);
      }

      final int reverbPreset = EqualizerFragment.getPresetReverb();
      final boolean reverbOn = EqualizerFragment.isPresetReverbOn();
      MyApplication.services.getEditor().putInt("equalizer_preset", 0);
      MyApplication.services.getEditor().putBoolean("equalizer_on", false);

      for (int i = 0; i <= 2; i++) {
         MyApplication.services.getEditor().putInt("fx_" + EffectConfig.config.getName(i) + "_value", 0);
      }

      for (int i = 0; i <= 2; i++) {
         MyApplication.services.getEditor().putBoolean("fx_" + EffectConfig.config.getName(i) + "_on", false);
      }

      MyApplication.services.getEditor().putInt("preset_reverb", 0);
      MyApplication.services.getEditor().putBoolean("preset_reverb_on", false);
      // A single commit writes every reset key before the refreshed tab reads them.
      MyApplication.services.getEditor().commit();
      this.selectNavItem(R.id.navigation_equalizer);
      // An active volume lock keeps isAnyEffectActive true, so the service is left running in that
      // case.
      if (!isAnyEffectActive()) {
         this.stopService(service);
      }

      Snackbar snackbar = Snackbar.make(this.constraintLayout, this.constraintLayout.getResources().getText(R.string.tip_reset_all), Snackbar.LENGTH_SHORT);
      snackbar.setAction(R.string.undo_btn, new View.OnClickListener() {
    	  @Override
    	  public final void onClick(View view) {
    		  // Writes back the snapshot taken before the reset, overwriting anything changed
    		  // between reset and undo.
    		  MyApplication.services.getEditor().putInt("equalizer_preset", preset);
    		  MyApplication.services.getEditor().putBoolean("equalizer_on", eqOn);

    		  for (int i = 0; i <= 2; i++) {
    			  MyApplication.services.getEditor().putInt("fx_" + EffectConfig.config.getName(i) + "_value", fxValue[i]);
    		  }

    		  for (int i = 0; i <= 2; i++) {
    			  MyApplication.services.getEditor().putBoolean("fx_" + EffectConfig.config.getName(i) + "_on", fxOn[i]);
    		  }

    		  MyApplication.services.getEditor().putInt("preset_reverb", reverbPreset);
    		  MyApplication.services.getEditor().putBoolean("preset_reverb_on", reverbOn);
    		  MyApplication.services.getEditor().commit();
    		  MainActivity.this.selectNavItem(R.id.navigation_equalizer);
    		  // Restarts AppService with one mode_* extra per active effect, the same extras
    		  // onResume builds; the captured service intent gains extras only here.
    		  if (MainActivity.isAnyEffectActive()) {
    			  if (MyApplication.services.getPreferences().getBoolean("equalizer_on", EqualizerHolder.equalizer != null && EqualizerHolder.equalizer.getEnabled())) {
    				  service.putExtra("mode_eq", true);
    			  }

    			  if (EffectConfig.config.isEnabled(0)) {
    				  service.putExtra("mode_fx0", true);
    			  }

    			  if (EffectConfig.config.isEnabled(1)) {
    				  service.putExtra("mode_fx1", true);
    			  }

    			  if (EffectConfig.config.isEnabled(2)) {
    				  service.putExtra("mode_fx2", true);
    			  }

    			  if (EqualizerFragment.isPresetReverbOn()) {
    				  service.putExtra("mode_preset_reverb", true);
    			  }

    			  MainActivity.this.startService(service);
    		  }
    	  }
      });
      snackbar.show();
      return true;
    }
    case R.id.menu_about:
      intent = new Intent(this, AboutActivity.class);
      break;
    // Ringer changes are refused while the volume lock is on, and a snackbar points the user to
    // turn it off first.
    case R.id.menu_ring_mode: {
      if (VolumeLockState.isLocked()) {
    	  Snackbar.make(this.constraintLayout, this.constraintLayout.getResources().getText(R.string.tip_turn_off_vol_lock), Snackbar.LENGTH_SHORT).show();
    	  return true;
      }

      // Stays -1 when the current mode is not in ringerModes, which leaves no choice preselected.
      int checkedItem = -1;
      final int current = audioManager.getRingerMode();
      if (current == ringerModes[0].intValue()) {
         checkedItem = 0;
      } else if (current == ringerModes[1].intValue()) {
         checkedItem = 1;
      } else if (current == ringerModes[2].intValue()) {
         checkedItem = 2;
      }

      MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
      builder.setTitle(R.string.menu_ring_mode);
      builder.setPositiveButton(R.string.cancel_btn, null);
      String[] items = new String[]{this.getString(R.string.ring_mode_normal), this.getString(R.string.ring_mode_mute), this.getString(R.string.ring_mode_vibrate)};
      DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
         @Override
         public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // A choice of 0 (normal) or 2 (vibrate) falls through to the leaving-silent check at
            // the bottom; choice 1 (silent) is handled here.
            if (which != 0) {
               if (which == 1) {
                  // Switching to silent needs Do Not Disturb access
                  if (Build.VERSION.SDK_INT >= 24 && !MyApplication.services.getNotificationManager().isNotificationPolicyAccessGranted() && MainActivity.this.audioManager.getRingerMode() != MainActivity.this.ringerModes[1].intValue()) {
                     MainActivity activity = MainActivity.this;
                     activity.startActivity(new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS"));
                     Toast.makeText(activity, R.string.toast_set_mute_mode, 1).show();
                     return;
                  }

                  MainActivity.this.audioManager.setRingerMode(MainActivity.this.ringerModes[which]);
                  return;
               }

               if (which != 2) {
                  MainActivity.this.audioManager.setRingerMode(MainActivity.this.ringerModes[which]);
                  return;
               }
            }

            // Leaving silent mode needs Do Not Disturb access as well
            if (Build.VERSION.SDK_INT >= 24 && !MyApplication.services.getNotificationManager().isNotificationPolicyAccessGranted() && MainActivity.this.audioManager.getRingerMode() == MainActivity.this.ringerModes[1].intValue()) {
               MainActivity activity = MainActivity.this;
               activity.startActivity(new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS"));
               Toast.makeText(activity, R.string.toast_cancel_mute_mode, 1).show();
               return;
            }

            MainActivity.this.audioManager.setRingerMode(MainActivity.this.ringerModes[which]);
         }
      };
      builder.setSingleChoiceItems(items, checkedItem, listener);
      builder.show().setCanceledOnTouchOutside(false);
      return true;
    }
    case R.id.menu_settings:
      intent = new Intent(this, SettingsActivity.class);
      break;
    case R.id.menu_theme:
      intent = new Intent(this, ThemeActivity.class);
      break;
    // Off the volume tab, this item only switches to it; on the volume tab, each tap feeds the
    // easter-egg counter.
    case R.id.menu_volume_view: {
      if (this.navView.getSelectedItemId() != R.id.navigation_volume) {
         this.navView.setSelectedItemId(R.id.navigation_volume);
         return true;
      }

      // Detach the callback so dismissing the previous snackbar does not reset the counter
      Snackbar previous = this.volumeSnackbar;
      if (previous != null) {
         BaseTransientBottomBar.BaseCallback callback = this.snackbarCallback;
         if (callback != null) {
            List callbacks = previous.l;
            if (callbacks != null) {
               callbacks.remove(callback);
            }
         }
      }

      // Taps add up only while the latest snackbar stays up, since its dismissal zeroes the count.
      // The 56th tap resets the count to 0 and throws a RuntimeException out of this handler.
      int count = this.easterEggCount + 1;
      this.easterEggCount = count;
      if (count > 55) {
         this.easterEggCount = 0;
         throw new RuntimeException("Congratulations! You Found an Easter Egg:)");
      }

      String message;
      // Counts 38 and 50 to 55 show special messages. Any other count shows the number with a plus
      // and an S, e.g. 7 gives +7S.
      switch (count) {
      case 38:
         message = this.getString(R.string.easter_egg_step_1);
         break;
      case 50:
         message = this.getString(R.string.easter_egg_step_2);
         break;
      case 51:
         message = this.getString(R.string.easter_egg_step_3);
         break;
      case 52:
         message = this.getString(R.string.easter_egg_step_4);
         break;
      case 53:
         message = this.getString(R.string.easter_egg_step_5);
         break;
      case 54:
         message = this.getString(R.string.easter_egg_step_6);
         break;
      case 55:
         message = "ヾ(≧へ≦)〃";
         break;
      default:
         message = "+" + this.easterEggCount + 'S';
      }

      Snackbar snackbar = Snackbar.make(this.constraintLayout, message, Snackbar.LENGTH_SHORT);
      this.volumeSnackbar = snackbar;
      // Attaching snackbarCallback is what lets a dismissal restart the count.
      BaseTransientBottomBar.BaseCallback callback = this.snackbarCallback;
      if (callback != null) {
         if (snackbar.l == null) {
            snackbar.l = new ArrayList<>();
         }

         snackbar.l.add(callback);
      }

      if (this.volumeSnackbar != null) {
         this.volumeSnackbar.show();
      }

      return true;
    }
    // Unknown ids are reported as handled without doing anything.
    default:
      return true;
    }

    // Shared by the about, settings and theme items.
    this.startActivity(intent);
    return true;
  }

  @Override
  public void onDestroy() {
    // Balances the registerReceiver in onCreate; unregistering a receiver that is not registered
    // throws IllegalArgumentException.
    this.unregisterReceiver(this.volumeChangeReceiver);
    super.onDestroy();
  }

  /**
   * Brings background services in line with the current state on every return. OutputService
   * follows the volume lock immediately. 250 ms later, AppService is started with one mode_* extra
   * per active effect or stopped, and the current tab is re-selected to refresh its content.
   */
  @Override
  public void onResume() {
    super.onResume();
    final Intent intent = new Intent(this, OutputService.class);
    if (VolumeLockHolder.instance.isEnabled()) {
      this.startService(intent);
    } else {
      this.stopService(intent);
    }

    (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
      @Override
      public final void run() {
         final Intent intent = new Intent(MainActivity.this, AppService.class);
         if (MainActivity.isAnyEffectActive()) {
            if (MyApplication.services.getPreferences().getBoolean("equalizer_on", EqualizerHolder.equalizer != null && EqualizerHolder.equalizer.getEnabled())) {
               intent.putExtra("mode_eq", true);
            }

            if (EffectConfig.config.isEnabled(0)) {
               intent.putExtra("mode_fx0", true);
            }

            if (EffectConfig.config.isEnabled(1)) {
               intent.putExtra("mode_fx1", true);
            }

            if (EffectConfig.config.isEnabled(2)) {
               intent.putExtra("mode_fx2", true);
            }

            if (EqualizerFragment.isPresetReverbOn()) {
               intent.putExtra("mode_preset_reverb", true);
            }

            MainActivity.this.startService(intent);
         } else {
            // stopService on a service that is not running does nothing and returns false.
            MainActivity.this.stopService(intent);
         }

         BottomNavigationView navView = MainActivity.getNavView(MainActivity.this);
         // Selecting the already selected item again is the same refresh that selectNavItem relies
         // on.
         navView.setSelectedItemId(MainActivity.getNavView(MainActivity.this).getSelectedItemId());
      }
   }, 250L);
  }

  // Re-selects the tab when it is the current one so its content is refreshed
  public final void selectNavItem(int itemId) {
    // Does nothing when another tab is selected, so callers never switch tabs through it.
    if (this.navView.getSelectedItemId() == itemId) {
      this.navView.setSelectedItemId(itemId);
    }
  }

  /**
   * Listens for the actions registered in onCreate and works on the views of the enclosing
   * activity.
   */
  public final class VolumeChangeReceiver extends BroadcastReceiver {
    public VolumeChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
        if (action != null) {
             // Switches on the action's hash code and then confirms with equals, so a different
             // action with a colliding hash still returns. Volume, device, mute and ringer actions
             // break to the seek-bar sync, and every other path returns.
             switch (action.hashCode()) {
             case -1940635523:
                if (!action.equals("android.media.VOLUME_CHANGED_ACTION")) {
                   return;
                }
                break;
             case -1676458352:
                // Only a plug-in (state 1) with the volume lock enabled in mode 1 is passed on.
                // Unplugs and other lock modes are ignored, and headset events never sync the seek
                // bars.
                if (action.equals("android.intent.action.HEADSET_PLUG") && intent.hasExtra("state") && intent.getIntExtra("state", 0) == 1) {
                   if (VolumeLockHolder.instance.isEnabled() && VolumeLockHolder.instance.getMode() == 1) {
                      VolumeLockHolder.instance.notifyHeadsetPlugged(MainActivity.this.constraintLayout);
                      return;
                   }
                }

                return;
             case -1315844839:
                if (!action.equals("android.media.STREAM_DEVICES_CHANGED_ACTION")) {
                   return;
                }
                break;
             case 1920758225:
                if (!action.equals("android.media.STREAM_MUTE_CHANGED_ACTION")) {
                   return;
                }
                break;
             case 2070024785:
                if (!action.equals("android.media.RINGER_MODE_CHANGED")) {
                   return;
                }
                break;
             default:
                return;
             }

          // Sync the volume seek bars with the new stream volumes
          if (MainActivity.getNavView(MainActivity.this).getSelectedItemId() == R.id.navigation_volume) {
             RecyclerView recycler = MainActivity.this.volumeRecycler;
             if (recycler != null) {
                int childCount = recycler.getChildCount();

                // Child i is paired with streamTypes[i], so rows match streams only while the
                // recycler's children start at its first row and follow adapter order.
                for (int i = 0; i < childCount; ++i) {
                   View view = MainActivity.this.volumeRecycler.getChildAt(i).findViewById(R.id.seek_bar_volume);
                   SeekBar bar = (SeekBar) view;
                   bar.setProgress(MyApplication.services.getStreamVolume(VolumeSeekBarHolder.streamTypes[i].intValue()));
                }
             }
          }
       }
    }
  }
}
