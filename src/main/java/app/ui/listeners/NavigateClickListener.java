/*
 * Handles two clicks chosen by kind. Kind 0 closes a MessageActivity, and any other kind opens
 * LabActivity from an OptionsFragment. The target must be the type its kind casts to.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.briviria.volumeman.activities.LabActivity;
import com.briviria.volumeman.activities.MessageActivity;
import com.briviria.volumeman.ui.options.OptionsFragment;

public final class NavigateClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;
    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                MessageActivity activity = (MessageActivity) this.target;
                activity.finish();
                return;
            }
            // Any kind other than 0 takes this branch.
            default: {
                OptionsFragment fragment = (OptionsFragment) this.target;
                // The fragment's context supplies the Context for the explicit intent.
                fragment.startActivity(new Intent(fragment.getContext(), LabActivity.class));
                return;
            }
        }
    }
    public NavigateClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
