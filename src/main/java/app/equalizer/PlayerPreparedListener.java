/*
 * Starts the service's player as soon as its asynchronous preparation completes.
 */
package app.equalizer;

import android.media.MediaPlayer;

import com.briviria.volumeman.services.OutputService;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
  public final OutputService outputService;

  public PlayerPreparedListener(OutputService outputService) {
    this.outputService = outputService;
  }

  @Override
  public final void onPrepared(MediaPlayer mediaPlayer) {
    OutputService outputService = this.outputService;
    Intrinsics.checkNotNull(outputService, "this$0");
    MediaPlayer mPlayer = outputService.mPlayer;
    if (mPlayer != null) {
      mPlayer.start();
      return;
    }
    // An unset mPlayer takes the Kotlin lateinit path. The helper throws, so the trailing throw
    // null is never reached.
    Intrinsics.throwUninitializedPropertyAccessException("mPlayer");
    throw null;
  }
}
