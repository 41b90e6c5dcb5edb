/*
 * Handles clicks on the about screen's popup menu. One item shows a dialog built from a layout.
 * Another opens a payment page, using the installed payment app when present and a web address
 * otherwise. If nothing can handle that, it opens the support page instead.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.activities.AboutActivity;

import java.net.URISyntaxException;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.jvm.internal.Intrinsics;

public final class AboutMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final AboutActivity activity;

    public AboutMenuListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        AboutActivity instance = AboutActivity.instance;
        Context it = this.activity;
        Intrinsics.checkNotNullParameter(it, "this$0");
        switch (item.getItemId()) {
            case 2131296618:
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(it);
                builder.setView(2131493027);
                builder.setPositiveButton(2131886132, null);
                // show() returns the created dialog. With outside-touch cancelling off, it closes
                // through its positive button, which has a null listener and so only dismisses, or
                // through back.
                builder.show().setCanceledOnTouchOutside(false);
                break;
            case 2131296617:
                Intent intent;
                try {
                    // Serves only as an installed check: getPackageInfo throws
                    // NameNotFoundException when the payment app's package is absent, which
                    // switches to the web intent below.
                    it.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
                    intent = Intent.parseUri("intent://platformapi/startapp?saId=10000007&clientVersion=3.7.0.0718&qrcode=https%3A%2F%2Fqr.alipay.com%2FYOUR_PAYMENT_CODE%3F_s%3Dweb-other&_t=1472443966571#Intent;scheme=alipayqr;package=com.eg.android.AlipayGphone;end", Intent.URI_INTENT_SCHEME);
                    Intrinsics.checkNotNullExpressionValue(intent, "parseUri(s, Intent.URI_INTENT_SCHEME)");
                } catch (PackageManager.NameNotFoundException e) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://qr.alipay.com/YOUR_PAYMENT_CODE"));
                } catch (URISyntaxException e) {
                    throw sneakyThrow(e);
                }
                // When no activity resolves the intent, for example no browser for the web
                // address, the support page opens instead of calling startActivity.
                boolean success = it.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
                if (success)
                    it.startActivity(intent);
                if (!success) {
                    MyApplication.AppServices.openSupportPage(it);
                }
                break;
            default:
                break;
        }
        return true;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
