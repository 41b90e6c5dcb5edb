/*
 * Hosts the app's settings screen and reacts to taps on its preferences. The activity inflates its
 * layout, adds a SettingsFragment on a fresh start only, and stores its root ConstraintLayout in a
 * companion field that the click handlers use as the anchor for snackbars. The fragment loads the
 * preference XML, sets icons, and attaches one shared PreferenceClickListener. Preferences whose
 * Android version requirement is not met are disabled and dimmed instead. The listener reads its
 * context, activity and result launcher from SettingsFragment.instance when it is built, so the
 * fragment must set that field before creating it. onPreferenceClick dispatches on the preference
 * key to dialogs, system settings screens or snackbars, and the save buttons of the value dialogs
 * go to separate listener classes that receive this listener.
 */
package com.briviria.volumeman.activities

import android.app.ActivityManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.audiofx.AudioEffect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.text.InputFilter
import android.text.InputType
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SeekBarPreference
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.briviria.volumeman.MyApplication
import com.briviria.volumeman.R
import com.briviria.volumeman.services.OutputService
import app.volume.ui.ModeSettings
import app.volume.ui.NavigationColors
import prefs.AppPrefs
import theme.AppColors
import app.ui.listeners.BackNavigationActivity
import app.ui.listeners.BassBoostSaveClickListener
import app.ui.listeners.DialogChoiceListener
import app.ui.listeners.LoudnessSaveListener
import app.ui.listeners.PrivacyPolicyDeclineListener
import app.ui.listeners.ProLoudnessSaveListener
import app.ui.listeners.ThemedActivity

/**
 * Settings screen activity; navigation behaviour comes from BackNavigationActivity.
 */
class SettingsActivity : BackNavigationActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        // The title comes from the settings string and is assigned before the superclass onCreate
        // runs.
        title = getString(R.string.action_settings)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // After recreation the fragment manager restores the existing fragment, so replacing it
        // again would throw away that restored fragment and its state.
        if (savedInstanceState == null)
        {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.settings, SettingsFragment())
                .commit()
        }
        // Fills the shared lateinit field read by SettingsValues.constraintLayout; any snackbar
        // shown before this assignment would throw UninitializedPropertyAccessException, and each
        // new activity instance overwrites it.
        constraintLayout = findViewById(R.id.activity_settings_constraint_layout)
    }

    object SettingsValues
    {
        // Stored as an Int, default 6 when nothing has been saved under "card_radius".
        @JvmStatic val cardRadius
            get() = AppPrefs.settings.getInt("card_radius", 6)
        @JvmStatic val cardElevation
            get() = AppPrefs.settings.getInt("card_elevation", 2)
        // The loudness bounds are kept in hundredths of the value the dialog shows: the default
        // -1500 is displayed as -15 and 1500 as 15.
        @JvmStatic val loudnessMinValue
            get() = AppPrefs.settings.getInt("loudness_min_value", -1500)
        @JvmStatic val loudnessMaxValue
            get() = AppPrefs.settings.getInt("loudness_max_value", 1500)
        // Forwards to the activity's companion field, so it is only usable after
        // SettingsActivity.onCreate has run.
        val constraintLayout
            get() = SettingsActivity.constraintLayout
    }

    companion object
    {
        // Static reference to the current activity's root layout; it stays set after that activity
        // is destroyed until a new one replaces it.
        lateinit var constraintLayout : ConstraintLayout
    }

    /**
     * Preference screen built from R.xml.root_preferences; it publishes itself through its
     * companion so PreferenceClickListener can reach its context and register a result launcher.
     */
    class SettingsFragment : PreferenceFragmentCompat()
    {
        /**
         * Loads the preferences, publishes the fragment, then looks each preference up by key to
         * set icons, summaries, enabled state and click listeners.
         */
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?)
        {
            setPreferencesFromResource(R.xml.root_preferences, rootKey)
            // Must come before the listener is constructed on the next line, because the
            // listener's property initializers read instance.context, instance.activity and call
            // instance.registerForActivityResult.
            instance = this@SettingsFragment
            // One listener serves every preference. It is built here, during fragment creation,
            // because registerForActivityResult is accepted only before the fragment reaches the
            // started state.
            val clickListener = PreferenceClickListener()
            // findPreference returns null when the key is not in the XML, so every use below goes
            // through ?. and silently skips absent keys.
            val languagePref = findPreference<Preference>("language")
            val navColorPref = findPreference<Preference>("navigation_color")
            val cardRadiusPref = findPreference<SeekBarPreference>("card_radius")
            val cardElevationPref = findPreference<SeekBarPreference>("card_elevation")
            val dbPercentPref = findPreference<Preference>("percentage_mode")
            val showAllVolumesPref = findPreference<Preference>("show_all_volumes")
            val loudnessRangePref = findPreference<Preference>("loudness_range")
            val bassBoostFrequencyPref = findPreference<Preference>("bass_boost_frequency")
            val bassBoostMaxGainPref = findPreference<Preference>("bass_boost_max_gain")
            val loudnessRangeProPref = findPreference<Preference>("loudness_range_pro")
            val volumeLockIndicatorPref = findPreference<Preference>("volume_lock_notification")
            val receiverModeCompatPref = findPreference<Preference>("receiver_mode_compat")
            val autoStartPref = findPreference<Preference>("auto_start")
            val excludeFromRecentsPref = findPreference<Preference>("exclude_from_recents")
            val notificationPagePref = findPreference<Preference>("notification_page")
            val doNotDisturbAccessPref = findPreference<Preference>("do_not_disturb_access")
            val disableBatteryOptPref = findPreference<Preference>("disable_battery_optimization")
            val thirdPartyAppsPref = findPreference<Preference>("third_party_apps")
            val systemAudioEffectsAppsPref = findPreference<Preference>("system_audio_effects_apps")
            val withdrawalOfConsentPref = findPreference<Preference>("withdrawal_of_consent")
            // Apply icons to preferences.
            languagePref?.icon = MyApplication.AppServices.getDrawable(context, R.drawable.ic_language)
            navColorPref?.icon = MyApplication.AppServices.getDrawable(context, R.drawable.ic_navigation)
            // Assigning null leaves these preferences without an icon, whatever the XML declared.
            cardRadiusPref?.icon = null
            cardElevationPref?.icon = null
            dbPercentPref?.icon = MyApplication.AppServices.getDrawable(context, R.drawable.ic_percent)
            showAllVolumesPref?.icon = MyApplication.AppServices.getDrawable(context, R.drawable.ic_visibility)
            loudnessRangePref?.icon = MyApplication.AppServices.getDrawable(context, R.drawable.ic_visibility)
            bassBoostFrequencyPref?.icon = MyApplication.AppServices.getDrawable(context, R.drawable.ic_bass_boost)
            bassBoostMaxGainPref?.icon = MyApplication.AppServices.getDrawable(context, R.drawable.ic_bass_boost)
            loudnessRangeProPref?.icon = MyApplication.AppServices.getDrawable(context, R.drawable.ic_visibility)
            volumeLockIndicatorPref?.icon = MyApplication.AppServices.getDrawable(context, R.drawable.ic_volume_lock)
            receiverModeCompatPref?.icon = MyApplication.AppServices.getDrawable(context, R.drawable.ic_receiver)
            autoStartPref?.icon = MyApplication.AppServices.getDrawable(context, R.drawable.ic_auto_start)
            excludeFromRecentsPref?.icon = null
            notificationPagePref?.icon = MyApplication.AppServices.getDrawable(context, R.drawable.ic_exclude_from_recents)
            doNotDisturbAccessPref?.icon = MyApplication.AppServices.getDrawable(context, R.drawable.ic_do_not_disturb)
            disableBatteryOptPref?.icon = MyApplication.AppServices.getDrawable(context, R.drawable.ic_battery_optimization)
            thirdPartyAppsPref?.icon = MyApplication.AppServices.getDrawable(context, R.drawable.ic_download)
            systemAudioEffectsAppsPref?.icon = null
            withdrawalOfConsentPref?.icon = null
            // Show the selected language as summary.
            val langStrings = resources.getStringArray(R.array.language_names_group)
            // getLanguageIndex must fall within language_names_group or this throws
            // ArrayIndexOutOfBoundsException; the language dialog uses the same array and index,
            // so the summary and the checked item agree.
            languagePref?.summary = langStrings[MyApplication.AppServices.getLanguageIndex()]
            // Set click listeners of all the preferences that require.
            languagePref?.onPreferenceClickListener = clickListener
            navColorPref?.onPreferenceClickListener = clickListener
            // Handle card elevation preference.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                dimIcon(cardElevationPref)
            }
            loudnessRangePref?.onPreferenceClickListener = clickListener
            // Pro loudness and bass boost preferences need Android 9+.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                // Only on Android 9 and later do these three preferences get a listener; otherwise
                // they are disabled and dimmed and cannot be tapped.
                bassBoostFrequencyPref?.onPreferenceClickListener = clickListener
                bassBoostMaxGainPref?.onPreferenceClickListener = clickListener
                loudnessRangeProPref?.onPreferenceClickListener = clickListener
            }
            else
            {
                dimIcon(bassBoostFrequencyPref)
                dimIcon(bassBoostMaxGainPref)
                dimIcon(loudnessRangeProPref)
            }
            // The version test is reversed here: Android 12 and later disable receiver mode
            // compatibility, while older versions let a tap restart the output service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            {
                dimIcon(receiverModeCompatPref)
            }
            else
            {
                receiverModeCompatPref?.onPreferenceClickListener = clickListener
            }
            // These get listeners on every version; their handlers check the Android version
            // themselves and show a "required" snackbar when it is too old.
            excludeFromRecentsPref?.onPreferenceClickListener = clickListener
            notificationPagePref?.onPreferenceClickListener = clickListener
            doNotDisturbAccessPref?.onPreferenceClickListener = clickListener
            disableBatteryOptPref?.onPreferenceClickListener = clickListener
            thirdPartyAppsPref?.onPreferenceClickListener = clickListener
            systemAudioEffectsAppsPref?.onPreferenceClickListener = clickListener
            withdrawalOfConsentPref?.onPreferenceClickListener = clickListener
        }
        // Disables the preference and dims its icon.
        fun dimIcon(preference: Preference?)
        {
            preference?.isEnabled = false
            preference?.icon?.alpha = 128
        }
        companion object
        {
            // Holds the most recent fragment; each call to onCreatePreferences overwrites it.
            lateinit var instance: SettingsFragment
        }
    }

    /**
     * Handles taps for every preference in SettingsFragment and provides the dialog builders and
     * input checks that the save listeners are given through this.
     */
    class PreferenceClickListener : Preference.OnPreferenceClickListener
    {
        // Captured once at construction from the fragment and never refreshed; if the fragment had
        // no context then, every handler below that needs one does nothing or shows nothing.
        val context : Context? = SettingsFragment.instance.context
        val activity : FragmentActivity? = SettingsFragment.instance.activity
        // The result callback is empty: the launcher only starts the audio effects panel, and
        // whatever that screen returns is ignored.
        val launcher : ActivityResultLauncher<Intent> = SettingsFragment.instance
            .registerForActivityResult(ActivityResultContracts.StartActivityForResult())
            { }
        // Builds and shows the two-field loudness range dialog, or returns null with no context.
        // show() runs before findViewById because the dialog views exist only once it is shown.
        // The Save button gets a null listener here so callers can attach their own through
        // getButton; a listener set that way does not dismiss the dialog on its own.
        fun createLoudnessRangeDialog() : AlertDialog?
        {
            val dialog = context?.let {
                MaterialAlertDialogBuilder(it)
                    .setTitle(R.string.loudness_range)
                    .setView(R.layout.loudness_range_layout)
                    .setPositiveButton(R.string.save, null)
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }
            // Enlarges the title to 20sp through the AppCompat title view id; if that view is not
            // found the call is skipped.
            dialog?.findViewById<TextView>(R.id.alertTitle)?.textSize = 20F
            // Taps outside are ignored, so only the buttons or Back close the dialog and typed
            // values are not lost by a stray touch.
            dialog?.setCanceledOnTouchOutside(false)
            return dialog
        }
        // Same pattern as createLoudnessRangeDialog with a single-value layout and a
        // caller-supplied title, used for the bass boost gain and frequency.
        fun createValueDialog(@StringRes title : Int) : AlertDialog?
        {
            val dialog = context?.let {
                MaterialAlertDialogBuilder(it)
                    .setTitle(title)
                    .setView(R.layout.seekbar_layout)
                    .setPositiveButton(R.string.save, null)
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }
            dialog?.findViewById<TextView>(R.id.alertTitle)?.textSize = 20F
            dialog?.setCanceledOnTouchOutside(false)
            return dialog
        }
        // Checks a typed integer against inclusive bounds and shows a toast on failure. An empty
        // or non-numeric string gives toastText_1; a number outside the bounds gives the range
        // message, e.g. min 20, max 200 and "250" shows the range text followed by "20~200".
        fun isValueInRange(minValue : Int, maxValue : Int, string : String) : Boolean
        {
            if (string.isEmpty())
            {
                Toast.makeText(context, R.string.toastText_1, Toast.LENGTH_SHORT).show()
                return false
            }
            try
            {
                val x = string.toInt()
                // Both bounds pass: with max 200, "200" returns true, and "201" falls through to
                // the range toast.
                if (!((x > maxValue) or (x < minValue)))
                {
                    return true
                }
            }
            catch (e: Exception)
            {
                // toInt throws NumberFormatException for text such as "12a" or a value beyond Int
                // range, both reported with the same toast as empty input.
                Toast.makeText(context, R.string.toastText_1, Toast.LENGTH_SHORT).show()
                return false
            }
            // Reached only when the text parsed but lay outside the bounds.
            val toastMessage = context?.getString(R.string.range) + minValue + "~" + maxValue
            Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show()
            return false
        }
        // Accepts a minimum in -100..-1 and a maximum in 1..100, both inclusive, so zero is
        // rejected on either side. Example: "-15" and "15" return true with no toast; "0" and "15"
        // show toastText_2; "-15" and "x" show toastText_1.
        fun isLoudnessRangeValid(minValue : String, maxValue : String) : Boolean
        {
            // Uses the non-short-circuit or; both sides are plain isEmpty calls, so the result is
            // the same.
            val anyFieldEmpty  = minValue.isEmpty() or maxValue.isEmpty()
            val toastMessage : Int
            if (!anyFieldEmpty)
            {
                // The try is an expression yielding the string resource id to show; the valid case
                // leaves the function early with true and skips the toast.
                toastMessage = try
                {
                    val minValueNumber = minValue.toInt()
                    val maxValueNumber = maxValue.toInt()
                    if (!((minValueNumber > -1) or
                        (minValueNumber < -100) or
                        (maxValueNumber > 100) or
                        (maxValueNumber < 1))
                    )
                    {
                        return true
                    }
                    R.string.toastText_2
                }
                catch (e: Exception)
                {
                    R.string.toastText_1
                }
            }
            else
            {
                toastMessage = R.string.toastText_1
            }
            // Every failing path reaches this single toast with the id chosen above.
            Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show()
            return false
        }
        // Dispatches on the preference key; unknown keys fall through to the final return false,
        // as does every handled case.
        override fun onPreferenceClick(preference : Preference) : Boolean
        {
            // Snapshot of the hosting activity taken when the listener was built; only the
            // navigation color branch uses it.
            val act = activity
            when (preference.key)
            {
                "withdrawal_of_consent" ->
                {
                    // OK hands the decision to PrivacyPolicyDeclineListener, Cancel only closes;
                    // with no context no dialog is built and the lines below are skipped.
                    var consentDialog : AlertDialog? = null
                    if (context != null)
                    {
                        consentDialog = MaterialAlertDialogBuilder(context)
                            .setTitle(R.string.privacyPreference_3_dialog_title)
                            .setMessage(R.string.privacyPreference_3_dialog_summary)
                            .setPositiveButton(
                                R.string.ok,
                                PrivacyPolicyDeclineListener()
                            )
                            .setNegativeButton(R.string.cancel, null)
                            .show()
                    }
                    consentDialog
                        ?.findViewById<TextView>(R.id.alertTitle)
                        ?.textSize = 20F
                    consentDialog?.setCanceledOnTouchOutside(false)
                }
                "system_audio_effects_apps" ->
                {
                    // Asks for the global audio effects control panel: session 0, this app's
                    // package name and music content type are passed as extras.
                    val audioEffectsIntent = Intent(
                        AudioEffect
                            .ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL
                    )
                    .apply {
                        putExtra(
                            AudioEffect.EXTRA_AUDIO_SESSION,
                            0
                        )
                        putExtra(
                            AudioEffect.EXTRA_PACKAGE_NAME,
                            context?.packageName
                        )
                        putExtra(
                            AudioEffect.EXTRA_CONTENT_TYPE,
                            AudioEffect.CONTENT_TYPE_MUSIC
                        )
                    }
                    // Counts the activities that can handle the intent; a null context or package
                    // manager counts as 0 and goes to the no-apps path.
                    val haveAudioEffects = context?.packageManager
                        ?.queryIntentActivities(audioEffectsIntent, 64)
                        ?.size
                        ?: 0
                    if (haveAudioEffects > 0)
                    {
                        Toast.makeText(context, R.string.system_audio_effects_apps_tip, Toast.LENGTH_SHORT).show()
                        // Started through the registered launcher, so it runs in the fragment's
                        // result flow and its result is discarded.
                        launcher.launch(audioEffectsIntent)
                    }
                    else
                    {
                        MyApplication.AppServices.handleNoAudioEffectsApps(context)
                    }
                }
                "language" ->
                {
                    // The single-choice list marks the current language. Picking an entry is
                    // handled by DialogChoiceListener with argument 0, and the positive button,
                    // labelled cancel, only closes the dialog.
                    if (context != null)
                    {
                        val langList = context
                            .resources
                            .getStringArray(R.array.language_names_group)
                        val langDialog = MaterialAlertDialogBuilder(context)
                            .setTitle(R.string.languagePref_title)
                            .setPositiveButton(R.string.cancel, null)
                            .setSingleChoiceItems(
                                langList,
                                MyApplication.AppServices.getLanguageIndex(),
                                DialogChoiceListener(context, 0)
                            )
                            .show()
                        langDialog
                            .findViewById<TextView>(R.id.alertTitle)
                            ?.textSize = 20F
                        langDialog.setCanceledOnTouchOutside(false)
                    }
                }
                "notification_page" ->
                {
                    // Opens the app's notification settings by the route the running Android
                    // version accepts; if starting any of them throws, the app details screen
                    // opens instead.
                    val app = context?.applicationInfo
                    val packageName = context?.packageName
                    val uid = app?.uid
                    val intent = Intent()
                    try
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        {
                            // Android 8.0 and later take the package under the provider extra key.
                            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                            intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                            intent.putExtra("android.provider.extra.CHANNEL_ID", uid)
                            context?.startActivity(intent)
                        }
                        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            // Android 5.0 to 7.1 read the package and uid from the "app_package"
                            // and "app_uid" extras instead.
                            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                            intent.putExtra("app_package", packageName)
                            intent.putExtra("app_uid", uid)
                            context?.startActivity(intent)
                        }
                        else
                            openAppDetails(intent, packageName)
                    }
                    catch (e: Exception)
                    {
                        // Reuses the intent from the failed attempt: openAppDetails replaces its
                        // action and data, but extras already put on it stay.
                        openAppDetails(intent, packageName)
                    }
                }
                "receiver_mode_compat" ->
                {
                    // Restart the output service when a custom output mode is active.
                    if
                    (
                        ModeSettings.OutputPrefs.isOutputOn()
                        and
                        (ModeSettings.OutputPrefs.getOutputMode() != 0)
                    )
                    {
                        // Stopping before starting makes the service go through a full stop and
                        // start instead of only receiving another start request while running. The
                        // `and` here is not short-circuit, so getOutputMode is evaluated even when
                        // output is off.
                        val outputServiceIntent = Intent(context, OutputService::class.java)
                        context?.stopService(outputServiceIntent)
                        context?.startService(outputServiceIntent)
                    }
                }
                "exclude_from_recents" ->
                {
                    // Below Android 5.0 only a snackbar is shown, with the required version
                    // appended to the message text.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    {
                        // Needs SettingsActivity.onCreate to have filled the layout field;
                        // Snackbar.make uses it as the anchor.
                        val layout = SettingsValues.constraintLayout
                        val text = context?.getString(R.string.req_message_part_1) + " (Required: 5.0+)"
                        if (context != null)
                        {
                            val snackbar = Snackbar.make(layout, text, Snackbar.LENGTH_SHORT)
                            // The action text color is set only for the light theme; in the dark
                            // theme the snackbar keeps its default.
                            if (! MyApplication.AppServices.isDarkTheme(context))
                            {
                                snackbar.setActionTextColor(AppColors.accent)
                            }
                            snackbar.show()
                        }
                    }
                    else
                    {
                        if (context != null)
                        {
                            // Reads the stored flag and applies it to the first task of this app;
                            // with no tasks nothing changes.
                            val isExcluded = AppPrefs.settings
                                .getBoolean(
                                    "exclude_from_recents",
                                    false
                                )
                            val am = context
                                .getSystemService(Context.ACTIVITY_SERVICE)
                                    as ActivityManager
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            {
                                val appTasks = am.appTasks
                                if (appTasks != null && appTasks.isNotEmpty())
                                    appTasks[0].setExcludeFromRecents(isExcluded)
                            }
                        }
                    }
                }
                "loudness_range" ->
                {
                    // Shows the stored range divided by 100. Integer division truncates toward
                    // zero, so a stored -1550 is displayed as -15.
                    val dialog = createLoudnessRangeDialog()
                    val minimumValue : EditText?
                    val maximumValue : EditText?
                    minimumValue =
                        if (dialog != null && dialog.window != null)
                            // The window null check just before makes the !! safe to evaluate.
                            dialog.window !!.findViewById(R.id.minimumValue)
                        else null
                    maximumValue =
                        if (dialog != null && dialog.window != null)
                            dialog.window !!.findViewById(R.id.maximumValue)
                        else null
                    // Display loudness preferred minimum & maximum values to user.
                    if (minimumValue != null)
                    {
                        minimumValue.setText((SettingsValues.loudnessMinValue / 100).toString())
                    }
                    if (maximumValue != null)
                    {
                        maximumValue.setText((SettingsValues.loudnessMaxValue / 100).toString())
                    }
                    // Set click listener to save button.
                    if (dialog != null)
                    {
                        // Save gets LoudnessSaveListener with both fields, this listener, the
                        // dialog and the context; fields missing from the layout are passed as
                        // null.
                        dialog
                            .getButton(DialogInterface.BUTTON_POSITIVE)
                            ?.setOnClickListener(
                                LoudnessSaveListener
                                (minimumValue, maximumValue, this, dialog, context)
                            )
                    }
                }
                "third_party_apps" ->
                {
                    // Shows the effect panel app list when at least one app is found; a null or
                    // empty list shows the share_toast_text snackbar instead. The list is
                    // requested a second time for the dialog.
                    val apps = MainActivity.getEffectPanelApps(context)
                    if ((apps?.size ?: 0) > 0)
                    {
                        if (context != null)
                        {
                            MainActivity
                                .showAppsDialog(context, false, MainActivity.getEffectPanelApps(context)!!)
                        }
                    }
                    else
                    {
                        val layout = SettingsValues.constraintLayout
                        if (context != null)
                        {
                            val snackbar = Snackbar.make(layout, R.string.share_toast_text, Snackbar.LENGTH_SHORT)
                            if (! MyApplication.AppServices.isDarkTheme(context))
                            {
                                snackbar.setActionTextColor(AppColors.accent)
                            }
                            snackbar.show()
                        }
                    }
                }
                "bass_boost_max_gain" ->
                {
                    // The gain is stored as a Float and shown truncated to an integer, so a stored
                    // 15.7 appears as "15"; the default is 15.
                    val gainDialog = createValueDialog(R.string.bass_boost_max_gain)
                    val gainValue : EditText? = if (gainDialog != null && gainDialog.window != null)
                        gainDialog.window !!.findViewById(R.id.progressValue)
                    else
                        null
                    if (gainValue != null)
                        gainValue.hint =
                            context?.getString(R.string.bass_boost_max_gain) + "/dB"
                    if (gainValue != null)
                        gainValue.setText(
                        AppPrefs.settings
                            .getFloat
                            (
                                "bass_boost_max_gain",
                                15F
                            )
                            .toInt()
                            .toString()
                    )
                    // A plain number input with a two-character limit allows only 0 to 99 and no
                    // minus sign; the value is checked again when Save is pressed.
                    gainValue?.inputType = InputType.TYPE_CLASS_NUMBER
                    gainValue?.filters = arrayOf(InputFilter.LengthFilter(2))
                    gainDialog
                        ?.getButton(DialogInterface.BUTTON_POSITIVE)
                        ?.setOnClickListener(
                            BassBoostSaveClickListener
                                (gainValue, this, gainDialog, context)
                        )
                }
                "loudness_range_pro" ->
                {
                    // Same dialog as the plain loudness range, but it reads the pro values stored
                    // as Floats with defaults -25 and 25, shown truncated and without the division
                    // by 100.
                    val dialog = createLoudnessRangeDialog()
                    val minimumValue : EditText?
                    val maximumValue : EditText?
                    minimumValue =
                        if (dialog != null && dialog.window != null)
                            dialog.window !!.findViewById(R.id.minimumValue)
                        else null
                    maximumValue =
                        if (dialog != null && dialog.window != null)
                            dialog.window !!.findViewById(R.id.maximumValue)
                        else null
                    // Display loudness preferred minimum & maximum values to user.
                    if (minimumValue != null)
                    {
                        minimumValue.setText(
                            AppPrefs.settings
                                .getFloat
                                (
                                    "loudness_pro_min_value",
                                    -25F
                                )
                                .toInt()
                                .toString()
                        )
                    }
                    if (maximumValue != null)
                    {
                        maximumValue.setText(
                            AppPrefs.settings
                                .getFloat
                                (
                                    "loudness_pro_max_value",
                                    25F
                                )
                                .toInt()
                                .toString()
                        )
                    }
                    // Set click listener to save button.
                    if (dialog != null)
                    {
                        // Save goes to ProLoudnessSaveListener, which gets the same arguments as
                        // LoudnessSaveListener above.
                        dialog
                            .getButton(DialogInterface.BUTTON_POSITIVE)
                            ?.setOnClickListener(
                                ProLoudnessSaveListener
                                    (minimumValue, maximumValue, this, dialog, context)
                            )
                    }
                }
                "bass_boost_frequency" ->
                {
                    // Frequency stored as a Float in "bass_boost_frequency", default 80, shown
                    // truncated to an integer.
                    val dialog = createValueDialog(R.string.bass_boost_frequency)
                    val frequencyValue : EditText? = if (dialog != null && dialog.window != null)
                        dialog.window !!.findViewById(R.id.progressValue)
                    else
                        null
                    if (frequencyValue != null)
                        frequencyValue.hint =
                            context?.getString(R.string.bass_boost_frequency) + "/Hz"
                    if (frequencyValue != null)
                        frequencyValue.setText(
                        AppPrefs.settings
                            .getFloat
                            (
                                "bass_boost_frequency",
                                80F
                            )
                            .toInt()
                            .toString()
                    )
                    frequencyValue?.inputType = InputType.TYPE_CLASS_NUMBER
                    // The three-character limit keeps the typed frequency within 0 to 999 before
                    // the save listener checks it.
                    frequencyValue?.filters = arrayOf(InputFilter.LengthFilter(3))
                    // The constructor gets the context before the dialog, the reverse of the gain
                    // case above.
                    dialog
                        ?.getButton(DialogInterface.BUTTON_POSITIVE)
                        ?.setOnClickListener(
                            BassBoostSaveClickListener
                                (frequencyValue, this, context, dialog)
                        )
                }
                "disable_battery_optimization" ->
                {
                    // Battery optimization exemption needs Android 6.0. If the app is already
                    // exempt a snackbar says so; otherwise the system list opens with a short
                    // toast explaining what to do.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    {
                        val layout = SettingsValues.constraintLayout
                        val text = context?.getString(R.string.req_message_part_1) + " (Required: 6.0+)"
                        if (context != null)
                        {
                            val snackbar = Snackbar.make(layout, text, Snackbar.LENGTH_SHORT)
                            if (! MyApplication.AppServices.isDarkTheme(context))
                            {
                                snackbar.setActionTextColor(AppColors.accent)
                            }
                            snackbar.show()
                        }
                    }
                    else
                    {
                        val pm = context
                            ?.getSystemService(Context.POWER_SERVICE) as PowerManager
                        if (pm.isIgnoringBatteryOptimizations(context?.packageName))
                        {
                            val layout = SettingsValues.constraintLayout
                            if (context != null)
                            {
                                val snackbar = Snackbar.make(layout, R.string.req_message_part_2, Snackbar.LENGTH_SHORT)
                                if (! MyApplication.AppServices.isDarkTheme(context))
                                {
                                    snackbar.setActionTextColor(AppColors.accent)
                                }
                                snackbar.show()
                            }
                        }
                        else
                        {
                            val intent = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                            context?.startActivity(intent)
                            Toast
                                .makeText(context, R.string.disable_battery_optimization_note, Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                }
                "navigation_color" ->
                {
                    // On Android 5.0 and later, nothing happens in the dark theme. In the light
                    // theme an enabled switch colors the navigation bar right away, and a disabled
                    // one restarts the activity so the bar is drawn again from the theme.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    {
                        val layout = SettingsValues.constraintLayout
                        val text = context?.getString(R.string.req_message_part_1) + " (Required: 5.0+)"
                        if (context != null)
                        {
                            val snackbar = Snackbar.make(layout, text, Snackbar.LENGTH_SHORT)
                            if (! MyApplication.AppServices.isDarkTheme(context))
                            {
                                snackbar.setActionTextColor(AppColors.accent)
                            }
                            snackbar.show()
                        }
                    }
                    else
                    {
                        if (! MyApplication.AppServices.isDarkTheme(context))
                        {
                            if (AppPrefs.settings.getBoolean("navigation_color", false))
                            {
                                // themeValues and NAV_COLORS are parallel arrays whose first 12 entries
                                // are scanned; the navigation bar is colored only when the current
                                // theme matches one of them.
                                for (i in 0 until 12)
                                {
                                    if (ThemedActivity.ThemePrefs.getAppTheme() == NavigationColors.themeValues[i])
                                    {
                                        if (context != null)
                                        {
                                            act?.window
                                                ?.navigationBarColor = ContextCompat.getColor(
                                                context,
                                                NavigationColors.NAV_COLORS[i]
                                            )
                                        }
                                        // Stops at the first matching theme, so only one color is
                                        // applied.
                                        break
                                    }
                                }
                            }
                            else
                            {
                                if (act != null)
                                {
                                    //recreate activity
                                    val result = act.intent
                                    // Finishing and starting the activity's own intent rebuilds
                                    // the screen without the custom bar color, and the fade
                                    // animations replace the default transition.
                                    act.finish()
                                    act.startActivity(result)
                                    act.overridePendingTransition(
                                        R.anim.fade_in,
                                        R.anim.fade_out
                                    )
                                }
                            }
                        }
                    }
                }
                "do_not_disturb_access" ->
                {
                    // Do Not Disturb policy access needs Android 6.0. If access is already granted
                    // a snackbar says so; otherwise the system access settings screen opens.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    {
                        val layout = SettingsValues.constraintLayout
                        val text = context?.getString(R.string.req_message_part_1) + " (Required: 6.0+)"
                        if (context != null)
                        {
                            val snackbar = Snackbar.make(layout, text, Snackbar.LENGTH_SHORT)
                            if (! MyApplication.AppServices.isDarkTheme(context))
                            {
                                snackbar.setActionTextColor(AppColors.accent)
                            }
                            snackbar.show()
                        }
                    }
                    else
                    {
                        if (MyApplication.AppServices.getNotificationManager().isNotificationPolicyAccessGranted)
                        {
                            val layout = SettingsValues.constraintLayout
                            if (context != null)
                            {
                                val snackbar = Snackbar.make(layout, R.string.req_message_part_2, Snackbar.LENGTH_SHORT)
                                if (! MyApplication.AppServices.isDarkTheme(context))
                                {
                                    snackbar.setActionTextColor(AppColors.accent)
                                }
                                snackbar.show()
                            }
                        }
                        else
                        {
                            context?.startActivity(
                                Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                            )
                        }
                    }
                }
            }
            // Returning false tells the preference framework the click was not consumed, so its
            // default handling also runs.
            return false
        }
        // Points the intent at the system details screen for this package; a null package name
        // turns into the text "package:null" in the URI.
        fun openAppDetails(intent: Intent, packageName: String?)
        {
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.parse("package:$packageName")
            context?.startActivity(intent)
        }
    }

}
