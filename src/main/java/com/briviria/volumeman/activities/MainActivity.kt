/*
 * Hosts the app's bottom-navigation screens and wires together the back handling, the options
 * menu, audio-service startup and live volume-slider updates. onCreate builds the views, snackbars
 * and navigation, and may route to MessageActivity or show a changelog dialog. It then registers
 * VolumeChangeReceiver, which onDestroy unregisters. Each time the window gains focus, the
 * activity restarts AppService, OutputService or EqProService according to the current
 * preferences. It also shows a one-time notice about other apps that offer an audio effect panel.
 * The companion exposes the live instance along with helpers for the service check and for that
 * list of apps, so other classes can reach them.
 */
package com.briviria.volumeman.activities

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.briviria.volumeman.MyApplication
import com.briviria.volumeman.R
import com.briviria.volumeman.services.AppService
import com.briviria.volumeman.services.EqProService
import com.briviria.volumeman.services.OutputService
import com.briviria.volumeman.ui.volume.VolumeFragment

import app.ui.listeners.AppClickListener
import app.ui.listeners.EqualizerApplyListener
import app.ui.listeners.NavDestinationListener
import app.ui.listeners.ThemedActivity
import app.ui.listeners.ThirdAppsDialogToggleListener
import app.ui.listeners.VersionDismissListener

import app.volume.ui.AppListAdapter
import app.volume.ui.EffectsAdapter
import app.volume.ui.ModeSettings.OutputPrefs
import app.volume.ui.VolumeAdapter

import prefs.AppPrefs
import theme.AppColors

import java.util.ArrayList

class MainActivity : ThemedActivity() {

    /**
     * Lets onResume skip the reload on the first resume, because onCreate has just built the
     * current destination; every later resume reloads it.
     */
    private var firstResume: Boolean = true
    /**
     * Inner receiver, so it can read navView; it stays registered from the end of onCreate until
     * onDestroy.
     */
    private val volumeReceiver = VolumeChangeReceiver()
    /**
     * Cleared after the first focus gain, so the notice about other effect-panel apps is checked
     * at most once per activity instance.
     */
    private var thirdAppsDialogPending: Boolean = true
    /**
     * Read only in onCreateOptionsMenu. A value of 1 adds the apply item (id 1) and, on Android P
     * and later, the effects item (id 2); any other value keeps the default menu with the
     * appearance icon.
     */
    var menuMode: Int = 0

    /**
     * Implements the double-back exit. The first press shows the exit snackbar, and a second press
     * while it is still visible finishes the activity; once the snackbar times out, the next press
     * shows it again.
     */
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (exit.isShown) {
                finish()
            } else exit.show()
        }
    }

    /**
     * Built once in onCreate and reused on every back press, so isShown reflects that single
     * snackbar.
     */
    private lateinit var exit: Snackbar

    lateinit var constraintLayout: ConstraintLayout

    lateinit var navView: BottomNavigationView

    private lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Published before anything else reads it; the third-apps snackbar and other classes reach
        // the activity through this field.
        instance = this

        constraintLayout = findViewById(R.id.container)
        navView = findViewById(R.id.nav_view)
        navController = findNavController(R.id.nav_host_fragment)

        val snackbar = Snackbar.make(constraintLayout, R.string.press_back_again_to_exit, Snackbar.LENGTH_SHORT)
        snackbar.setAction(R.string.exit, AppClickListener(1, this))
        snackbar.setAnchorView(navView)
        // The accent colour is applied only in light theme, and the default action colour stays in
        // dark theme; the same rule repeats for each snackbar below.
        if (!MyApplication.AppServices.isDarkTheme(this)) snackbar.setActionTextColor(AppColors.accent)
        exit = snackbar

        // These three destinations are top level, so the action bar shows no Up arrow on them.
        val topLevelDestinations = AppBarConfiguration(
            setOf(
                R.id.navigation_volume,
                R.id.navigation_output,
                R.id.navigation_mode
            )
        )

        setupActionBarWithNavController(navController, topLevelDestinations)
        navView.setupWithNavController(navController)
        navController.addOnDestinationChangedListener(NavDestinationListener(this))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Applies the saved exclude-from-recents choice to the first app task on each launch;
            // if no task is returned, nothing is changed.
            val excludeFromRecents = AppPrefs.settings.getBoolean("exclude_from_recents", false)
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val tasks = activityManager.appTasks
                if (!tasks.isNullOrEmpty()) {
                    tasks[0].setExcludeFromRecents(excludeFromRecents)
                }
            }
        }

        onBackPressedDispatcher.addCallback(this, backCallback)

        // The privacy policy has to be accepted again whenever its date changes
        if (AppPrefs.sharedPreferences.getInt("privacy_policy_date", 0) != 20230410) {
            // finish() stops this activity from staying behind MessageActivity, but onCreate still
            // runs to the end, so register() is called and onDestroy's unregister has a match.
            startActivity(Intent(this, MessageActivity::class.java))
            finish()
        } else {
            @Suppress("DEPRECATION")
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) MyApplication.packageInfo.longVersionCode else MyApplication.packageInfo.versionCode.toLong()
            // The changelog appears only when the installed version code is above the stored one,
            // and the stored value defaults to 1. VersionDismissListener receives the new code
            // when the dialog is dismissed.
            if (versionCode > AppPrefs.sharedPreferences.getLong("version_code", 1L)) {
                val alertDialog = MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.title_changelog)
                    .setMessage(R.string.changelog)
                    .setPositiveButton(R.string.close, null)
                    .show()
                // The title view exists only after show(), so it is looked up afterwards; the
                // result may be null, so the call is guarded.
                val textView = alertDialog.findViewById<TextView>(R.id.alertTitle)
                textView?.setTextSize(2, 20f)
                alertDialog.setCanceledOnTouchOutside(false)
                alertDialog.setOnDismissListener(VersionDismissListener(versionCode))
            }
        }

        register()
    }

    override fun onResume() {
        super.onResume()
        // Later resumes rebuild the visible screen so that it picks up preferences changed in
        // other activities.
        if (firstResume) firstResume = false else reloadCurrentDestination()
        // Chooses which stream lists VolumeAdapter uses: the full set when show_all_volumes is on,
        // otherwise the reduced set.
        if (AppPrefs.settings.getBoolean("show_all_volumes", false)) {
            VolumeAdapter.activeIconIds = VolumeAdapter.allIconIds
            VolumeAdapter.activeTitleIds = VolumeAdapter.allTitleIds
            VolumeAdapter.activeStreamTypes = VolumeAdapter.allStreamTypes
        } else {
            VolumeAdapter.activeIconIds = VolumeAdapter.iconIds
            VolumeAdapter.activeTitleIds = VolumeAdapter.titleIds
            VolumeAdapter.activeStreamTypes = VolumeAdapter.streamTypes
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        if (menuMode == 1) {
            // In apply mode, appearance moves into the overflow so the apply check icon can take
            // the action-bar slot.
            menu.findItem(R.id.navigation_appearance)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            menu.add(0, 1, 0, R.string.apply)
            menu.findItem(1)?.icon = MyApplication.AppServices.getDrawable(this, R.drawable.ic_menu_check)
            menu.findItem(1)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                menu.add(0, 2, 0, R.string.effects)
                menu.findItem(2)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            }
        } else menu.findItem(R.id.navigation_appearance)?.icon = MyApplication.AppServices.getDrawable(this, R.drawable.ic_menu_look)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The snapshot is taken before any preference is overwritten so that undo can restore
            // it. The preset falls back to the equalizer's current preset, or 0 when there is no
            // equalizer.
            1 -> {
                val serviceIntent = Intent(this, AppService::class.java)
                val preset =
                    AppPrefs.sharedPreferences.getInt("equalizer_preset", MyApplication.equalizer?.currentPreset?.toInt() ?: 0)
                val isEqOn = AppPrefs.sharedPreferences.getBoolean("equalizer_on", MyApplication.equalizer?.enabled == true)
                val effectsValues = Array(EffectsAdapter.labelIds.size) { 0 }
                for (i in EffectsAdapter.labelIds.indices) effectsValues[i] = EffectsAdapter.EffectUtils.getEffectValue(i)
                val effectsStates = Array(EffectsAdapter.labelIds.size) { false }
                for (i in EffectsAdapter.labelIds.indices) effectsStates[i] = EffectsAdapter.EffectUtils.isEffectOn(i)
                // Resets the preset, the equalizer switch and every effect's value and switch in
                // preferences. commit() writes synchronously, so the reloaded destination reads
                // the reset values.
                AppPrefs.sharedPreferencesEditor.putInt("equalizer_preset", 0)
                AppPrefs.sharedPreferencesEditor.putBoolean("equalizer_on", false)
                for (i in EffectsAdapter.labelIds.indices) AppPrefs.sharedPreferencesEditor.putInt("fx_".plus(EffectsAdapter.EffectUtils.getEffectKey(i).plus("_value")), 0)
                for (i in EffectsAdapter.labelIds.indices) AppPrefs.sharedPreferencesEditor.putBoolean("fx_".plus(EffectsAdapter.EffectUtils.getEffectKey(i).plus("_on")), false)
                AppPrefs.sharedPreferencesEditor.commit()
                reloadCurrentDestination()
                // AppService is stopped only if nothing else needs it. For example, with
                // volume_lock_on true, isServiceNeeded stays true after the reset and the service
                // keeps running.
                if (!isServiceNeeded()) stopService(serviceIntent)
                val snackbar = Snackbar.make(constraintLayout, R.string.effects_reset, Snackbar.LENGTH_SHORT)
                // Undo passes the captured preset, switch and effect arrays, together with the
                // service intent, so the listener can write them back and restart the service.
                snackbar.setAction(R.string.undo, EqualizerApplyListener(preset, isEqOn, effectsValues, effectsStates, this, serviceIntent))
                snackbar.setAnchorView(navView)
                if (!MyApplication.AppServices.isDarkTheme(this)) snackbar.setActionTextColor(AppColors.accent)
                snackbar.show()
                true
            }
            R.id.navigation_appearance -> {
                startActivity(Intent(this, ThemeActivity::class.java))
                true
            }
            R.id.navigation_settings -> {
                startActivity(Intent(this, SettingsActivity::class.java))
                true
            }
            R.id.navigation_about -> {
                startActivity(Intent(this, AboutActivity::class.java))
                true
            }
            2 -> {
                // This item is only added on Android P and later, but the version is checked again
                // before EqProActivity is launched.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) startActivity(Intent(this, EqProActivity::class.java))
                true
            } else -> {
                true
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            val appServiceIntent = Intent(this@MainActivity, AppService::class.java)
            // This runs on every focus gain, so the services are started again after dialogs or
            // other activities close. Each extra flags an effect that is on; only indices 0 to 3
            // are checked.
            if (isServiceNeeded()) {
                if (AppPrefs.sharedPreferences.getBoolean("equalizer_on", MyApplication.equalizer?.enabled == true)) appServiceIntent.putExtra("mode_eq", true)
                if (EffectsAdapter.EffectUtils.isEffectOn(0)) appServiceIntent.putExtra("mode_fx0", true)
                if (EffectsAdapter.EffectUtils.isEffectOn(1)) appServiceIntent.putExtra("mode_fx1", true)
                if (EffectsAdapter.EffectUtils.isEffectOn(2)) appServiceIntent.putExtra("mode_fx2", true)
                if (EffectsAdapter.EffectUtils.isEffectOn(3)) appServiceIntent.putExtra("mode_fx3", true)
                startService(appServiceIntent)
            }
            val outputServiceIntent = Intent(this, OutputService::class.java)
            if (OutputPrefs.isOutputOn()) {
                startService(outputServiceIntent)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (EqProActivity.EqProPrefs.isAnyEffectOn()) startService(Intent(this, EqProService::class.java))
            }
            if (thirdAppsDialogPending) {
                val appsList = getEffectPanelApps(this)
                // A null list counts as zero apps, so no notice appears when the query returns
                // nothing. The user can silence it through show_third_apps_dialog.
                val showDialog = ((appsList?.size ?: 0) > 0) and AppPrefs.sharedPreferences.getBoolean("show_third_apps_dialog", true)
                if (showDialog) {
                    // Indefinite length, so the notice stays until the user acts on it or
                    // dismisses it.
                    val snackbar = Snackbar.make(constraintLayout, R.string.third_apps_desc, Snackbar.LENGTH_INDEFINITE)
                    snackbar.setAction(R.string.manage, AppClickListener(2, this))
                    snackbar.setAnchorView(instance.navView)
                    if (!MyApplication.AppServices.isDarkTheme(this)) snackbar.setActionTextColor(AppColors.accent)
                    snackbar.show()
                }
                thirdAppsDialogPending = false
            }
        }
    }

    fun reloadCurrentDestination() {
        // Navigates to the destination that is already showing, which recreates its fragment so
        // its views are rebuilt from the current state. Nothing happens when there is no current
        // destination.
        navController.currentDestination?.let { destination ->
            navController.navigate(destination.id, null)
        }
    }

    private fun register() {
        // Listens to system broadcasts for volume, mute, ringer mode, stream device changes and
        // headset plugging; VolumeChangeReceiver handles each of them.
        val volumeIntentFilter = IntentFilter().apply {
            addAction("android.media.VOLUME_CHANGED_ACTION")
            addAction("android.media.STREAM_MUTE_CHANGED_ACTION")
            addAction("android.media.RINGER_MODE_CHANGED")
            addAction("android.media.STREAM_DEVICES_CHANGED_ACTION")
            addAction("android.intent.action.HEADSET_PLUG")
        }
        registerReceiver(volumeReceiver, volumeIntentFilter)
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy(), matching the registration made in every onCreate.
        unregisterReceiver(volumeReceiver)
        super.onDestroy()
    }

    companion object {
        lateinit var instance: MainActivity

        /**
         * Returns true if the saved equalizer switch is on (defaulting to the live equalizer's
         * state), if any of effects 0 to 3 is on, or if volume lock is on.
         */
        fun isServiceNeeded(): Boolean {
            var flag = AppPrefs.sharedPreferences.getBoolean("equalizer_on", MyApplication.equalizer?.enabled == true)
            flag = flag or EffectsAdapter.EffectUtils.isEffectOn(0) or EffectsAdapter.EffectUtils.isEffectOn(1) or EffectsAdapter.EffectUtils.isEffectOn(2) or EffectsAdapter.EffectUtils.isEffectOn(3)
            return flag or AppPrefs.sharedPreferences.getBoolean("volume_lock_on", false)
        }

        /**
         * The custom layout is inflated by show(), so the RecyclerView and CheckBox are looked up
         * on the dialog window afterwards. Without the toggle, the checkbox is hidden rather than
         * left without a listener.
         */
        fun showAppsDialog(context: Context, showToggle: Boolean, list: ArrayList<ResolveInfo>) {
            val appsAdapter = AppListAdapter(context, list)
            val dialog = MaterialAlertDialogBuilder(context)
                .setTitle(if (showToggle) R.string.third_apps_found else R.string.third_apps)
                .setView(R.layout.dialog_list)
                .setPositiveButton(R.string.close, null)
                .show()
            val textView = dialog.findViewById<TextView>(R.id.alertTitle)
            textView?.setTextSize(2, 20f)
            dialog.setCanceledOnTouchOutside(false)
            dialog.window?.findViewById<RecyclerView>(R.id.recycler_view)?.apply {
                layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
                adapter = appsAdapter
            }
            val toggle = dialog.window?.findViewById<CheckBox>(R.id.check_toggle)
            if (showToggle) toggle?.setOnCheckedChangeListener(ThirdAppsDialogToggleListener()) else toggle?.visibility = View.GONE
        }

        /**
         * Lists the activities that handle the audio effect control panel action and removes this
         * app's own entries. It returns null when the context is null.
         */
        fun getEffectPanelApps(context: Context?): ArrayList<ResolveInfo>? {
            val packageManager = context?.packageManager
            val intent = Intent("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL")
            val list = packageManager?.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER)?.toMutableList() as ArrayList<ResolveInfo>?
            list?.removeAll { it.activityInfo.packageName == context?.packageName }
            return list
        }
    }

    inner class VolumeChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // Intents without an action are ignored.
            when (intent.action ?: return) {
                "android.media.VOLUME_CHANGED_ACTION", "android.media.RINGER_MODE_CHANGED", "android.media.STREAM_MUTE_CHANGED_ACTION", "android.media.STREAM_DEVICES_CHANGED_ACTION" -> if (navView.selectedItemId == R.id.navigation_volume) {
                    val rvVol = VolumeFragment.volumeList
                    // Each visible row is matched to its stream by its adapter position.
                    for (i in 0 until rvVol.childCount) {
                        val seekBar: SeekBar = rvVol.getChildAt(i).findViewById(R.id.seek_bar_volume)
                        // If rows 3 to 5 are on screen, child 0 has adapter position 3 and reads
                        // activeStreamTypes[3], so scrolled rows still match their streams.
                        seekBar.progress = MyApplication.AppServices.getAudioManager().getStreamVolume(VolumeAdapter.activeStreamTypes[rvVol.getChildAdapterPosition(rvVol.getChildAt(i))])
                    }
                }
                "android.intent.action.HEADSET_PLUG" -> if (intent.hasExtra("state") && intent.getIntExtra("state", 0) == 1 && OutputPrefs.isOutputOn() && OutputPrefs.getOutputMode() == 1) {
                    OutputPrefs.applyOutput(context)
                }
            }
        }
    }

}
