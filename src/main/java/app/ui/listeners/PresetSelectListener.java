/*
 * Applies a preset picked from a dialog list to the equalizer screen. The last entry restores the
 * band levels saved in EqBandAdapter.EqPrefs, and any other index reads hundredths of a decibel
 * from EqProActivity.presetBands. Each band's gain goes into the static postEq, which is pushed to
 * the DynamicsProcessing effect when one exists, and the band's row is redrawn if it is laid out.
 * The activity's ready flag is false during these updates, and the index is saved as
 * "pro_preset_index" afterwards.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.audiofx.DynamicsProcessing;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.briviria.volumeman.R;
import com.briviria.volumeman.activities.EqProActivity;
import app.volume.ui.EqBandAdapter;
import prefs.AppPrefs;

/**
 * Applies the chosen equalizer preset to every band of the shared post-EQ and the live effect, and
 * to the band rows that are laid out, then saves the choice.
 */
public final class PresetSelectListener implements DialogInterface.OnClickListener {
    public final EqProActivity activity;
    /**
     * presets holds the dialog labels. Its last index means the saved custom levels, and each
     * earlier index must also be a row of EqProActivity.presetBands.
     */
    public final String[] presets;
    public final RecyclerView equalizerList;

      @Override // android.content.DialogInterface.OnClickListener
      public final void onClick(DialogInterface dialog, int which) {
          EqProActivity activity = this.activity;
          String[] presets = this.presets;
          RecyclerView equalizerList = this.equalizerList;
          // ready is cleared before any band changes and set again only after both loops, before
          // the choice is saved.
          activity.ready = false;
          DynamicsProcessing.Eq postEq = EqProActivity.postEq;

          if (which == presets.length - 1) {
              for (int i = 0; i < EqProActivity.bandCount; i++) {
                  postEq.getBand(i).setGain(EqBandAdapter.EqPrefs.getBandLevel(i));
                  try {
                      DynamicsProcessing dynamicsProcessing = EqProActivity.dynamicsProcessing;
                      if (dynamicsProcessing != null) {
                          // The whole post-EQ is pushed after each band. A failure is printed and
                          // the loop goes on with the next band.
                          dynamicsProcessing.setPostEqAllChannelsTo(postEq);
                      }
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
                  // Row i is found by its adapter position; a row that is not laid out is bound
                  // from the saved preset when it shows.
                  RecyclerView.ViewHolder row = equalizerList.findViewHolderForAdapterPosition(i);
                  if (row == null) continue;
                  ProgressBar progressBar = row.itemView.findViewById(R.id.seek_bar_equalizer);
                  // Bar position is the gain in decibels plus 15, times 100. A saved level of -3.5
                  // gives (-3.5 + 15) × 100 = 1150, and the cast drops any fraction.
                  progressBar.setProgress((int) ((EqBandAdapter.EqPrefs.getBandLevel(i) + 15.0f) * 100));
                  MaterialTextView materialTextView = row.itemView.findViewById(R.id.equalizer_value);
                  // The label is built from the bar position just set, so text and bar agree.
                  materialTextView.setText(EqProActivity.formatGain(progressBar.getProgress()));
              }
          } else {
              Integer[] numArr = EqProActivity.presetBands[which];
              // Every band gets the preset's gain; only rows that are laid out are redrawn here.
              for (int i = 0; i < EqProActivity.bandCount; i++) {
                  // Preset values are hundredths of a decibel, so 350 gives a gain of 3.5.
                  postEq.getBand(i).setGain(numArr[i].intValue() / 100.0f);
                  try {
                      DynamicsProcessing dynamicsProcessing = EqProActivity.dynamicsProcessing;
                      if (dynamicsProcessing != null) {
                          dynamicsProcessing.setPostEqAllChannelsTo(postEq);
                      }
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
                  RecyclerView.ViewHolder row = equalizerList.findViewHolderForAdapterPosition(i);
                  if (row == null) continue;
                  ProgressBar progressBar = row.itemView.findViewById(R.id.seek_bar_equalizer);
                  // Adding 1500 is the same offset as the custom branch, so 350 puts the bar at
                  // 1850 and -1500 puts it at 0.
                  progressBar.setProgress(numArr[i].intValue() + 1500);
                  MaterialTextView materialTextView = row.itemView.findViewById(R.id.equalizer_value);
                  materialTextView.setText(EqProActivity.formatGain(progressBar.getProgress()));
              }
          }
          activity.ready = true;
          SharedPreferences.Editor editor = AppPrefs.sharedPreferencesEditor;
          editor.putInt("pro_preset_index", which);
          AppPrefs.sharedPreferencesEditor.commit();
          // The button shows the chosen preset's label, and the dialog is closed last.
          activity.getBtnEqPreset().setText(presets[which]);
          dialog.dismiss();
      }
  

    public PresetSelectListener(final EqProActivity activity, final String[] presets, final RecyclerView equalizerList) {
        this.activity = activity;
        this.presets = presets;
        this.equalizerList = equalizerList;
    }
}
