/*
 * Dialog button handler that opens the system settings screen for notification policy (Do Not
 * Disturb) access, started from the context given at construction.
 */
package app.volume.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class PolicyAccessClickListener implements DialogInterface.OnClickListener {
    public final Context context;

    public PolicyAccessClickListener(Context context) {
        this.context = context;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        Intrinsics.checkNotNullParameter(context, "$it");
        context.startActivity(new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS"));
    }
}
