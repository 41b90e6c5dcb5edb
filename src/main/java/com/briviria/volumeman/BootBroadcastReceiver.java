/*
 * On device boot, restarts the app's background services if the user enabled auto start in
 * AppPrefs.settings. Three services are checked separately: AppService (with extras marking the
 * active equalizer and effect slots), OutputService, and EqProService on Android P or later. Each
 * one that starts sets its flag on the receiver, and a short toast confirms the restart when at
 * least one flag is set. Nothing is started, and no toast is shown, for any other broadcast or
 * when auto start is off.
 */
package com.briviria.volumeman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.widget.Toast;

import com.briviria.volumeman.activities.EqProActivity;
import com.briviria.volumeman.activities.MainActivity;
import com.briviria.volumeman.services.AppService;
import com.briviria.volumeman.services.EqProService;
import com.briviria.volumeman.services.OutputService;

import kotlin.jvm.internal.Intrinsics;

import app.volume.ui.EffectsAdapter;
import app.volume.ui.ModeSettings;

import prefs.AppPrefs;

public final class BootBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Set only in onReceive, and used there to decide whether the success toast is shown.
	 */
	public boolean audioServiceStarted = false;
	public boolean outputServiceStarted = false;
	public boolean eqServiceStarted = false;

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(intent, "intent");
		String action = intent.getAction();

		// Any other action, or an intent without an action, is ignored.
		if(!(action != null && action.equals(Intent.ACTION_BOOT_COMPLETED))) {
			return;
		}
		SharedPreferences settingsBackend = AppPrefs.settings;
		// The throw helper is called when settings is null; reading auto_start afterwards relies on that call
		// not returning normally.
		if(settingsBackend == null) Intrinsics.throwUninitializedPropertyAccessException("settings");
		boolean autoStart = settingsBackend.getBoolean("auto_start", false);
		if(!autoStart) return;

		// region AppService
		Intent audioServiceIntent = new Intent(context, AppService.class);
		// The equalizer and effect extras are only added when one of them is active, and
		// AppService starts only when it is needed (the volume lock counts too).
		if(MainActivity.Companion.isServiceNeeded()) {
			SharedPreferences sharedPreferences = AppPrefs.sharedPreferences;
			if(sharedPreferences == null) Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
			AudioEffect audioEffect = MyApplication.equalizer;
			// When equalizer_on has never been stored, the default is the live equalizer's enabled
			// state, or false if MyApplication.equalizer is null.
			final boolean eqOn = sharedPreferences.getBoolean("equalizer_on",
				audioEffect != null && audioEffect.getEnabled());
			if(eqOn) audioServiceIntent.putExtra("mode_eq", true);

			// Effect slots 0 to 3 are checked one by one and only enabled slots add an extra; with
			// slots 1 and 3 on, the intent carries mode_fx1 and mode_fx3 and no key for slots 0
			// and 2.
			if(EffectsAdapter.EffectUtils.isEffectOn(0)) audioServiceIntent.putExtra("mode_fx0", true);
			if(EffectsAdapter.EffectUtils.isEffectOn(1)) audioServiceIntent.putExtra("mode_fx1", true);
			if(EffectsAdapter.EffectUtils.isEffectOn(2)) audioServiceIntent.putExtra("mode_fx2", true);
			if(EffectsAdapter.EffectUtils.isEffectOn(3)) audioServiceIntent.putExtra("mode_fx3", true);
			context.startService(audioServiceIntent);
			audioServiceStarted = true;
		}
		// endregion AppService

		// region OutputService
		Intent outputServiceIntent = new Intent(context, OutputService.class);
		if(ModeSettings.OutputPrefs.isOutputOn()) {
			context.startService(outputServiceIntent);
			outputServiceStarted = true;
		}
		// endregion OutputService

		//region EqProService
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			Intent eqProServiceIntent = new Intent(context, EqProService.class);
			if(EqProActivity.EqProPrefs.isAnyEffectOn()) {
				context.startService(eqProServiceIntent);
				eqServiceStarted = true;
			}
		}
		//endregion EqProService

		if(audioServiceStarted | outputServiceStarted | eqServiceStarted) {
			Toast.makeText(context,
				context.getString(R.string.service_auto_start_success_msg),
				Toast.LENGTH_SHORT).show();
		}
	}
}
