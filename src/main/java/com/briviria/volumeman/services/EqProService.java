/*
 * Runs a foreground service that creates or reuses the DynamicsProcessing effect stored in a
 * static field of EqProActivity, then pushes the post-equalizer, pre-equalizer and limiter stages
 * onto all channels from saved preferences. onCreate posts the notification, each onStartCommand
 * reapplies every stage, and onDestroy releases the effect. All state lives in EqProActivity's
 * static fields, and onStartCommand uses postEq, preEq and limiter without null checks.
 */
package com.briviria.volumeman.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.audiofx.DynamicsProcessing;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briviria.volumeman.R.array;
import com.briviria.volumeman.activities.EqProActivity;

import app.volume.ui.EqBandAdapter;

import audio.DynamicsHelper;

import prefs.AppPrefs;
import utils.NotificationHelper;

public final class EqProService extends Service {

  /**
   * Read once when the service object is constructed, with 80 as the default, so a changed
   * preference applies only to a new service instance.
   */
  public final float bassBoostFrequency = AppPrefs.settings.getFloat("bass_boost_frequency", 80.0f);

  @Nullable @Override
  public final IBinder onBind(final @NonNull Intent intent) {
    // Returning null makes the service start-only; clients cannot bind to it.
    return null;
  }

  @Override public final void onCreate() {
    final Intent notificationIntent = new Intent(this, EqProActivity.class);
    // From Android 12 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
    // there.
    final int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT :
        PendingIntent.FLAG_UPDATE_CURRENT;
    final Notification notification = NotificationHelper.createNotificationBuilder(this, "eq_pro", 2131230856,
        getString(2131886119), null, PendingIntent.getActivity(this, 0, notificationIntent, flag)).build();

    startForeground(3, notification);
    super.onCreate();
  }

  @Override public final int onStartCommand(final Intent intent, int flags, int startId) {
    if (EqProActivity.dynamicsProcessing == null) {
      try {
        // Session 0 attaches the effect to the global output mix, with the highest possible
        // priority. If construction throws, the field stays null and every later push to the
        // effect is skipped, though the stage objects are still configured.
        EqProActivity.dynamicsProcessing = new DynamicsProcessing(Integer.MAX_VALUE, 0,
            EqProActivity.configBuilder.build());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    if (EqProActivity.dynamicsProcessing != null) EqProActivity.dynamicsProcessing.setEnabled(true);

    // Stage enable flags are set and each stage is pushed even while its setting is off, so a
    // switch turned off in preferences disables that stage.
    EqProActivity.postEq.setEnabled(AppPrefs.sharedPreferences.getBoolean("eq_pro_on", false));

    EqProActivity.preEq.setEnabled(EqProActivity.EqProPrefs.isBassBoostOn());

    EqProActivity.limiter.setEnabled(EqProActivity.EqProPrefs.isLoudnessProOn());

    // Band gains are written only while the EQ switch is on; otherwise postEq keeps whatever gains
    // it already held.
    if (AppPrefs.sharedPreferences.getBoolean("eq_pro_on", false)) {
      final String[] presetNames = getResources().getStringArray(array.preset_eq_pro_group);
      for (int band = 0; band < EqProActivity.bandCount; ++band) {
        EqProActivity.postEq.getBand(band).setCutoffFrequency(EqProActivity.bandFrequencies[band]);
        // The last preset index means custom, which uses the stored per-band level; any other
        // preset reads the table and divides by 100, so a stored 300 becomes 3.0.
        EqProActivity.postEq.getBand(band).setGain(
            EqBandAdapter.EqPrefs.getPresetIndex() == presetNames.length - 1 ?
            EqBandAdapter.EqPrefs.getBandLevel(band) :
            (float) EqProActivity.presetBands[EqBandAdapter.EqPrefs.getPresetIndex()][band] / 100);
      }
    }
    try {
      if (EqProActivity.dynamicsProcessing != null) {
        // Changes to the postEq object reach the effect only through this call, so it must come
        // after the band loop.
        EqProActivity.dynamicsProcessing.setPostEqAllChannelsTo(EqProActivity.postEq);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (EqProActivity.EqProPrefs.isBassBoostOn()) {
      // Only band 0 of the pre-equalizer is used, with the fixed frequency read at construction as
      // its cutoff.
      EqProActivity.preEq.getBand(0).setCutoffFrequency(bassBoostFrequency);
      EqProActivity.preEq.getBand(0).setGain(EqProActivity.EqProPrefs.getBassBoostBandLevel());
    }
    try {
      if (EqProActivity.dynamicsProcessing != null) {
        EqProActivity.dynamicsProcessing.setPreEqAllChannelsTo(EqProActivity.preEq);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (EqProActivity.EqProPrefs.isLoudnessProOn()) {
      EqProActivity.limiter.setPostGain(EqProActivity.EqProPrefs.getLoudnessLevel());
    }
    try {
      if (EqProActivity.dynamicsProcessing != null) {
        EqProActivity.dynamicsProcessing.setLimiterAllChannelsTo(EqProActivity.limiter);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return super.onStartCommand(intent, flags, startId);
  }

  @Override public final void onDestroy() {
    // The shared instance is released and the static field cleared, so onStartCommand builds a new
    // one on a later start.
    super.onDestroy();
    if (EqProActivity.dynamicsProcessing != null) DynamicsHelper.release(EqProActivity.dynamicsProcessing);
    EqProActivity.dynamicsProcessing = null;
  }
}
