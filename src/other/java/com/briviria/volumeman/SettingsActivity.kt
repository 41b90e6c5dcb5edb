/*
 * Hosts the app's preference screen. It adds tinted icons and click handlers to individual
 * preferences, and those handlers apply or save settings or open system pages. The activity
 * inflates the layout and stores its root ConstraintLayout in a shared static before any
 * preference click can happen. The fragment's handlers use that layout for Snackbars, read and
 * write the shared preference store through MyApplication.services, and can restart OutputService.
 * The loudness range is stored in hundredths and exposed through the companion getters; the dialog
 * converts to and from the whole numbers the user types.
 */
package com.briviria.volumeman

import common.BaseActivity
import common.NavigationColors
import common.ThemedActivity
import common.VolumeLockHolder
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar

class SettingsActivity : ThemedActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        // The fragment is only added on a fresh start. After recreation the FragmentManager
        // restores the existing SettingsFragment itself, so adding it again here would stack a
        // second copy.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.settings, SettingsFragment())
                .commit()
        }
        // Assigns the lateinit static that every Snackbar in SettingsFragment uses. Clicks only
        // arrive after onCreate returns, so it is set by then; it is overwritten each time an
        // activity instance is created.
        constraintLayout = findViewById(R.id.activity_settings_constraint_layout)
    }

    /**
     * Sets up the preferences from root_preferences. Each handler looks up its preference by key
     * and skips it if the key is absent. Handlers return false except in one case:
     * navigation_color below 5.0 returns true, marking that click as handled so the library's own
     * click handling stops.
     */
    class SettingsFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey)

            val modeSetBox = findPreference<Preference>("navigation_color")
            if (modeSetBox != null) {
                modeSetBox.icon = MyApplication.services.getTintedIcon(
                    context,
                    R.drawable.ic_baseline_invert_colors_24dp
                )
                modeSetBox.onPreferenceClickListener =
                    Preference.OnPreferenceClickListener {
                        // Below API 21 the only action is a Snackbar, and true is returned so the
                        // click counts as handled.
                        if (Build.VERSION.SDK_INT < 21) {//5.0以下没有虚拟导航键
                            val infoStr = getString(R.string.tip_system_version_low) +
                                " (Required: 5.0+)"
                            Snackbar.make(
                                constraintLayout,
                                infoStr,
                                Snackbar.LENGTH_SHORT
                            ).show()
                            return@OnPreferenceClickListener true
                        }

                        // In dark theme nothing is changed and the system navigation bar colour is
                        // left alone.
                        if (MyApplication.services.isDarkTheme(context)) {
                            return@OnPreferenceClickListener false//暗色模式忽略虚拟导航键颜色（使用默认的即可）
                        }
                        // Reads the stored flag when the click happens. When it is false, the bar
                        // is reset through BaseActivity instead of being coloured.
                        val isOpen = MyApplication.services.prefs().getBoolean("navigation_color", false)
                        if (!isOpen)//如果未启用虚拟导航键美化，则尝试恢复虚拟导航键为默认颜色
                        {
                            activity?.let { BaseActivity.resetNavigationBar(it) }
                            return@OnPreferenceClickListener false
                        }
                        // colors and resources are parallel lists: the index where PRIMARY_COLOR
                        // is found selects the colour resource at the same index. Both lists must
                        // keep the same order and length. If no entry matches, the loop ends and
                        // the bar keeps its current colour.
                        val colorList = NavigationColors.colors
                        val resourceList= NavigationColors.resources
                        for(i in colorList.indices) {
                            if(BaseActivity.PRIMARY_COLOR == colorList[i])//只更改虚拟导航键为预定义的几种颜色
                            {
                                context?.let {
                                    activity?.window?.navigationBarColor =
                                        ContextCompat.getColor(
                                            it,
                                            resourceList[i]
                                        )
                                }
                                return@OnPreferenceClickListener false
                            }
                        }
                        return@OnPreferenceClickListener false
                    }
            }

            val percentageModeBox = findPreference<Preference>("percentage_mode")
            if (percentageModeBox != null) {
                percentageModeBox.icon = MyApplication.services.getTintedIcon(
                    context,
                    R.drawable.ic_baseline_data_usage_24dp
                )
            }


            val loudnessRangeButton = findPreference<Preference>("loudness_range")
            if (loudnessRangeButton != null) {
                loudnessRangeButton.icon = MyApplication.services.getTintedIcon(
                    context,
                    R.drawable.ic_baseline_volume_up_24dp
                )
                loudnessRangeButton.onPreferenceClickListener =
                    Preference.OnPreferenceClickListener {
                        // context is null when the fragment is detached. In that case no dialog is
                        // built, and every later ?. call in this listener does nothing.
                        val alertDialog = context?.let {
                            MaterialAlertDialogBuilder(it)
                                .setTitle(R.string.settings_loudness_range_title)
                                .setView(R.layout.loudness_range_dialog_view)
                                .setPositiveButton(R.string.ok_btn, null)
                                .setNegativeButton(R.string.cancel_btn, null)
                                .show()
                        }
                        alertDialog?.setCanceledOnTouchOutside(false)
                        // The EditTexts only exist once show() has inflated the custom view, so
                        // they are looked up through the dialog window after it is shown.
                        val minEdit = alertDialog?.window?.findViewById<EditText>(R.id.min_value)
                        val maxEdit = alertDialog?.window?.findViewById<EditText>(R.id.max_value)
                        // Values are stored in hundredths and shown as whole numbers. For example,
                        // the default -1500 shows as -15, and a stored -1550 also shows as -15
                        // because integer division truncates toward zero.
                        minEdit?.setText(
                            (loudnessMin / 100).toString()
                        )
                        maxEdit?.setText(
                            (loudnessMax / 100).toString()
                        )
                        // The positive button was created with a null listener, which would
                        // dismiss the dialog on any press. Replacing its click listener after
                        // show() keeps the dialog open on bad input; it is only dismissed
                        // explicitly after a successful save.
                        val okBtn = alertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)
                        okBtn?.setOnClickListener {
                            val minString = minEdit?.text.toString()
                            val maxString = maxEdit?.text.toString()
                            // Either field left blank shows the data-error toast and keeps the
                            // dialog open.
                            if (minString.isEmpty() || maxString.isEmpty()) {
                                Toast.makeText(
                                    context,
                                    R.string.toast_data_error,
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@setOnClickListener
                            }
                            try {
                                val min = minString.toInt()
                                val max = maxString.toInt()
                                // The accepted ranges are min from -100 to -1 and max from 1 to
                                // 100, so zero is rejected on both sides. Entering -20 and 30
                                // stores -2000 and 3000.
                                if (min < -100 || min >= 0 || max > 100 || max <= 0) {
                                    Toast.makeText(
                                        context,
                                        R.string.toast_loudness_range,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    return@setOnClickListener
                                }
                                MyApplication.services.editor().putInt("loudness_min_value", min * 100)
                                MyApplication.services.editor().putInt("loudness_max_value", max * 100)
                                // commit() writes synchronously, so the companion getters return
                                // the new range as soon as the dialog closes.
                                MyApplication.services.editor().commit()
                                alertDialog?.dismiss()
                            } catch (e: Exception) {
                                Toast.makeText(
                                    context,
                                    R.string.toast_data_error,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                        return@OnPreferenceClickListener false
                    }
            }
            val volumeLockHelpButton = findPreference<Preference>("volume_lock_tip")
            if (volumeLockHelpButton != null) {
                volumeLockHelpButton.icon = MyApplication.services.getTintedIcon(
                    context,
                    R.drawable.ic_outline_lock_24dp
                )
            }

            val receiverModeBox = findPreference<Preference>("receiver_mode_compat")
            if (receiverModeBox != null) {
                receiverModeBox.icon = MyApplication.services.getTintedIcon(
                    context,
                    R.drawable.ic_baseline_hearing_24dp
                )
                receiverModeBox.onPreferenceClickListener =
                    Preference.OnPreferenceClickListener {
                        // OutputService is only restarted while the volume lock is enabled and its
                        // level is non-zero. Stopping and then starting it creates a fresh
                        // instance under the current settings.
                        val receiverModeEnabled = VolumeLockHolder.isEnabled()
                        if (VolumeLockHolder.lockLevel() == 0 || !receiverModeEnabled)
                            return@OnPreferenceClickListener false
                        val mIntent = Intent(context, OutputService::class.java)
                        context?.stopService(mIntent)
                        context?.startService(mIntent)
                        return@OnPreferenceClickListener false
                    }
            }

            val autoStartButton = findPreference<Preference>("auto_start")
            if (autoStartButton != null) {
                autoStartButton.icon = MyApplication.services.getTintedIcon(
                    context,
                    R.drawable.ic_baseline_power_settings_new_24dp
                )
            }

            val notificationPageButton = findPreference<Preference>("notification_page")
            if (notificationPageButton != null) {
                notificationPageButton.icon = MyApplication.services.getTintedIcon(
                    context,
                    R.drawable.ic_baseline_notifications_none_24dp
                )
                notificationPageButton.onPreferenceClickListener =
                    Preference.OnPreferenceClickListener {
                        // uid and pkgName are null if the fragment has no context. startActivity
                        // is then skipped as well, because it is also called through context?.
                        val appInfo = context?.applicationInfo
                        val pkgName = context?.packageName
                        val uid = appInfo?.uid
                        val intent: Intent = Intent()
                        try {
                            // The notification settings page takes different extras by API level:
                            // the provider extras on 8.0 and above, app_package and app_uid on 5.0
                            // to 7.1, and the app details page with a package: URI below 5.0.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //8.0以上
                                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                                intent.putExtra("android.provider.extra.APP_PACKAGE", pkgName)
                                intent.putExtra("android.provider.extra.CHANNEL_ID", uid)
                            } else if (Build.VERSION.SDK_INT >= 21) { //5.0以上
                                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                                intent.putExtra("app_package", pkgName)
                                intent.putExtra("app_uid", uid)
                            } else { //5.0以下
                                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                                intent.data = Uri.parse("package:" + pkgName)
                            }
                            context?.startActivity(intent)
                        } catch (e: java.lang.Exception) {
                            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                            intent.data = Uri.parse("package:" + pkgName)
                            context?.startActivity(intent)
                        }
                        return@OnPreferenceClickListener false
                    }
            }

            val doNotDisturbAccessButton = findPreference<Preference>("do_not_disturb_access")
            if (doNotDisturbAccessButton != null) {
                doNotDisturbAccessButton.icon = MyApplication.services.getTintedIcon(
                    context,
                    R.drawable.ic_baseline_bedtime_24dp
                )
                doNotDisturbAccessButton.onPreferenceClickListener =
                    Preference.OnPreferenceClickListener {
                        // isNotificationPolicyAccessGranted and the policy access settings page
                        // need API 23 or higher. Older systems get a Snackbar that names the
                        // required version.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (!MyApplication.services.notificationManager().isNotificationPolicyAccessGranted) {
                                //打开Do Not Disturb通知栏访问权设置界面
                                startActivity(
                                    Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                                )
                            } else {
                                Snackbar.make(
                                    constraintLayout,
                                    R.string.tip_no_need,
                                    Snackbar.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            val infoStr =
                                getString(R.string.tip_system_version_low) + " (Required: 6.0+)"
                            Snackbar.make(
                                constraintLayout,
                                infoStr,
                                Snackbar.LENGTH_SHORT
                            ).show()
                        }
                        return@OnPreferenceClickListener false
                    }
            }

            val batteryOptimizationButton =
                findPreference<Preference>("disable_battery_optimization")
            if (batteryOptimizationButton != null) {
                batteryOptimizationButton.icon = MyApplication.services.getTintedIcon(
                    context,
                    R.drawable.ic_baseline_battery_alert_24dp
                )
                batteryOptimizationButton.onPreferenceClickListener =
                    Preference.OnPreferenceClickListener {
                        // Ignoring battery optimizations is an API 23 feature. On older systems
                        // only the version Snackbar is shown.
                        if (Build.VERSION.SDK_INT >= 23) {
                            val powerMgr =
                                context?.getSystemService(Context.POWER_SERVICE) as PowerManager
                            // The system request dialog is only opened while the app is still
                            // optimized; otherwise a Snackbar says no action is needed.
                            if (!powerMgr.isIgnoringBatteryOptimizations(context?.packageName)) {
                                val listenerIntent = Intent(
                                    Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                                )
                                listenerIntent.data =
                                    Uri.parse("package:" + context?.packageName)
                                startActivity(listenerIntent)
                            } else {
                                Snackbar.make(
                                    constraintLayout,
                                    R.string.tip_no_need,
                                    Snackbar.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            val infoStr =
                                getString(R.string.tip_system_version_low) + " (Required: 6.0+)"
                            Snackbar.make(
                                constraintLayout,
                                infoStr,
                                Snackbar.LENGTH_SHORT
                            ).show()
                        }
                        return@OnPreferenceClickListener false
                    }
            }

            val thirdPartyButton = findPreference<Preference>("third_party_apps")
            if (thirdPartyButton != null) {
                thirdPartyButton.icon = MyApplication.services.getTintedIcon(
                    context,
                    R.drawable.ic_baseline_graphic_eq_24dp
                )
                thirdPartyButton.onPreferenceClickListener =
                    Preference.OnPreferenceClickListener {
                        // Delegates to MainActivity and passes the shared layout so it can show
                        // its own feedback there.
                        MainActivity.showThirdPartyApps(context, false, constraintLayout)
                        return@OnPreferenceClickListener false
                    }
            }
        }
    }

    /**
     * JvmStatic exposes these members as static accessors for Java callers.
     */
    companion object {
        /**
         * Read from preferences on every access, so no value is cached. The value is in hundredths
         * of the whole number typed in the dialog; the default 1500 displays as 15.
         */
        @JvmStatic
        val loudnessMax: Int
            get() = MyApplication.services.prefs()
                .getInt("loudness_max_value", 1500)

        /**
         * The lower bound uses the same hundredths scale; the default -1500 displays as -15.
         * Saving through the dialog always keeps it below zero and the max above zero.
         */
        @JvmStatic
        val loudnessMin: Int
            get() = MyApplication.services.prefs()
                .getInt("loudness_min_value", -1500)

        /**
         * Holds the root layout of whichever SettingsActivity ran onCreate most recently. Reading
         * it before any activity has set it throws UninitializedPropertyAccessException.
         */
        @JvmStatic
        lateinit var constraintLayout: ConstraintLayout
    }
}
