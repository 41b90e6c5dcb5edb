/*
 * Reacts to an audio effect's on/off switch in the effects list by updating the row's control,
 * saving the effect's on flag, and starting or stopping AppService. kind picks the row type: 0
 * means a switch row whose valueView is enabled or disabled. Any other value means a seek-bar row
 * whose bar is also dimmed to half opacity when off. Switching an effect on starts the service
 * with an extra that names the effect. Switching one off stops the service only when
 * EffectsAdapter.isVolumeAdjustable accepts the indices of the three other effects.
 */
package app.volume.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briviria.volumeman.services.AppService;

import kotlin.jvm.internal.Intrinsics;
import prefs.AppPrefs;

public final class EffectToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * The effect's position. It names both the preference key and the service extra, and the
     * mapping below handles 0 to 3.
     */
    public final int effectIndex;
    public final RecyclerView.ViewHolder holder;
    /**
     * The holder is cast by kind, so kind 0 must come with a SwitchHolder and every other value
     * with a SeekBarHolder.
     */
    public final int kind;
    public final EffectsAdapter owner;

    public EffectToggleListener(RecyclerView.ViewHolder holder, int effectIndex, EffectsAdapter owner, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.effectIndex = effectIndex;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.kind) {
            case 0:
                RecyclerView.ViewHolder viewHolder = this.holder;
                Intrinsics.checkNotNullParameter(viewHolder, "$holder");
                int index = this.effectIndex;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                View view = ((EffectsAdapter.SwitchHolder) viewHolder).valueView;
                if (view != null) {
                    view.setEnabled(isChecked);
                }
                SharedPreferences.Editor editor = AppPrefs.sharedPreferencesEditor;
                if (editor == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sharedPreferencesEditor");
                    throw null;
                }
                // The key comes from getEffectKey, so a given index always reads and writes the
                // same saved flag.
                editor.putBoolean("fx_" + EffectsAdapter.EffectUtils.getEffectKey(index) + "_on", isChecked);
                SharedPreferences.Editor editor2 = AppPrefs.sharedPreferencesEditor;
                if (editor2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sharedPreferencesEditor");
                    throw null;
                }
                // Committed before the service is started or stopped, so the flag is already
                // stored when either happens.
                editor2.commit();
                Context context = owner.context;
                Intent intent = new Intent(context, AppService.class);
                if (isChecked) {
                    // The extra name carries the index, so effect 2 sets "mode_fx2".
                    intent.putExtra("mode_fx" + index, true);
                    if (context != null) {
                        context.startService(intent);
                        return;
                    }
                    return;
                }
                // Indices of the three other effects
                int otherEffect1 = index != 0 ? (index == 1 || index == 2 || index == 3 ? 0 : -1) : 1;
                int otherEffect2 = index != 0 && index != 1 ? (index == 2 || index == 3 ? 1 : -1) : 2;
                int otherEffect3 = index == 0 || index == 1 || index == 2 ? 3 : (index == 3 ? 2 : -1);
                // Example: index 1 gives the others as 0, 2 and 3, while an index outside 0 to 3
                // gives -1 for all three. The stop intent carries no extra, and a null context
                // ends the method with nothing started or stopped.
                if (!EffectsAdapter.isVolumeAdjustable(otherEffect1, otherEffect2, otherEffect3) || context == null) {
                    return;
                }
                context.stopService(intent);
                return;
            default:
                RecyclerView.ViewHolder viewHolder2 = this.holder;
                Intrinsics.checkNotNullParameter(viewHolder2, "$holder");
                int index2 = this.effectIndex;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                // Off rows are drawn at half opacity as well as being disabled.
                float alpha = isChecked ? 1.0f : 0.5f;
                View textView = ((EffectsAdapter.SeekBarHolder) viewHolder2).seekBar;
                if (textView != null) {
                    textView.setAlpha(alpha);
                }
                if (textView != null) {
                    textView.setEnabled(isChecked);
                }
                SharedPreferences.Editor editor3 = AppPrefs.sharedPreferencesEditor;
                if (editor3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sharedPreferencesEditor");
                    throw null;
                }
                editor3.putBoolean("fx_" + EffectsAdapter.EffectUtils.getEffectKey(index2) + "_on", isChecked);
                SharedPreferences.Editor editor4 = AppPrefs.sharedPreferencesEditor;
                if (editor4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sharedPreferencesEditor");
                    throw null;
                }
                editor4.commit();
                Context context2 = owner.context;
                Intent intent2 = new Intent(context2, AppService.class);
                if (isChecked) {
                    intent2.putExtra("mode_fx" + index2, true);
                    if (context2 != null) {
                        context2.startService(intent2);
                        return;
                    }
                    return;
                }
                // Indices of the three other effects
                int otherIndex1 = index2 != 0 ? (index2 == 1 || index2 == 2 || index2 == 3 ? 0 : -1) : 1;
                int otherIndex2 = index2 != 0 && index2 != 1 ? (index2 == 2 || index2 == 3 ? 1 : -1) : 2;
                int otherIndex3 = index2 == 0 || index2 == 1 || index2 == 2 ? 3 : (index2 == 3 ? 2 : -1);
                // Same mapping as the switch branch; index 3 gives 0, 1 and 2.
                if (!EffectsAdapter.isVolumeAdjustable(otherIndex1, otherIndex2, otherIndex3) || context2 == null) {
                    return;
                }
                context2.stopService(intent2);
                return;
        }
    }
}
