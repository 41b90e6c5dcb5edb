/*
 * Builds a diagnostic screen of four cards: audio focus controls, a microphone mute switch, a
 * Bluetooth SCO switch and a read-only report of AudioManager state. onCreate reads card radius
 * and elevation from AppPrefs.settings, converts them from dp to whole pixels and applies them to
 * every card. It then binds the focus buttons and both switches to listener objects and fills the
 * report text. The options menu offers a refresh, which relaunches this activity so the report is
 * rebuilt, and home, which closes it. AppPrefs.settings must be initialized before this activity
 * is created, or onCreate throws.
 */
package com.briviria.volumeman.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.R;

import kotlin.jvm.internal.Intrinsics;

import app.ui.listeners.BackNavigationActivity;
import app.ui.listeners.BluetoothScoListener;
import app.ui.listeners.LabFocusChangeListener;
import app.ui.listeners.MicMuteListener;
import app.ui.listeners.MultiClickListener;
import app.ui.listeners.RequestFocusMenuListener;

import prefs.AppPrefs;

public final class LabActivity extends BackNavigationActivity {

    /**
     * Passed as both the enter and exit animation resource to overridePendingTransition; 0 there
     * means no animation.
     */
    public static final int ZERO = 0;
    
    @Override
    public final
    void onCreate(Bundle savedInstanceState) {
        setTitle(getString(2131886120));
        super.onCreate(savedInstanceState);
        setContentView(2131492896);
        final View myCard = findViewById(R.id.card_audio_focus);
        Intrinsics.checkNotNullExpressionValue(myCard, "findViewById(R.id.card_audio_focus)");
        CardView card_audioFocus = (CardView) myCard;
        final View myCard2 = findViewById(R.id.card_microphone_mute);
        Intrinsics.checkNotNullExpressionValue(myCard2, "findViewById(R.id.card_microphone_mute)");
        CardView card_microphoneMute = (CardView) myCard2;
        final View myCard3 = findViewById(R.id.card_bluetooth_sco);
        Intrinsics.checkNotNullExpressionValue(myCard3, "findViewById(R.id.card_bluetooth_sco)");
        CardView card_bluetoothSco = (CardView) myCard3;
        final View myCard4 = findViewById(R.id.card_audio_info);
        Intrinsics.checkNotNullExpressionValue(myCard4, "findViewById(R.id.card_audio_info)");
        CardView card_audioInfo = (CardView) myCard4;
        // Collects the four cards so one loop styles them alike; the loop below runs to a fixed
        // bound of 4, which matches this array's length.
        CardView[] cardViewArray = new CardView[]{
                card_audioFocus,
                card_microphoneMute,
                card_bluetoothSco,
                card_audioInfo};
        // AppPrefs.settings is read twice below; a null value at either read makes onCreate throw
        // UninitializedPropertyAccessException naming "settings" instead of building the screen.
        final SharedPreferences sharedPreferences = AppPrefs.settings;
        if(sharedPreferences != null) {
            int radiusWiggle = sharedPreferences.getInt("card_radius", 6);
            // Converts dp to pixels with rounding: adding 0.5 and then truncating rounds a
            // positive value to the nearest whole pixel. With the default 6 dp at density 2.0, 6 *
            // 2.0 + 0.5 = 12.5 becomes 12.
            float newRadius = radiusWiggle * getResources().getDisplayMetrics().density + 0.5f;
            float radius = (int) newRadius;
            final SharedPreferences sharedPreferences2 = AppPrefs.settings;
            if(sharedPreferences2 != null) {
                // Same conversion for elevation, default 2 dp: at density 1.5, 2 * 1.5 + 0.5 = 3.5
                // becomes 3 pixels.
                int elevationWiggle = sharedPreferences2.getInt("card_elevation", 2);
                float newElevation = (elevationWiggle * getResources().getDisplayMetrics().density + 0.5f);
                float elevation = (int) newElevation;
                for(int i = 0; i < 4; ++i) {
                    CardView cardView = cardViewArray[i];
                    cardView.setRadius(radius);
                    cardView.setCardElevation(elevation);
                }
                // A single instance is handed to both the request and the abandon button
                // listeners, so both work with the same focus listener object.
                LabFocusChangeListener labFocusChangeListener = new LabFocusChangeListener();
                final View myTextView = findViewById(R.id.tv_audio_focus);
                Intrinsics.checkNotNullExpressionValue(myTextView, "findViewById(R.id.tv_audio_focus)");
                MaterialTextView tv_audioFocus = (MaterialTextView) myTextView;
                final View myButton = findViewById(R.id.btn_request_audio_focus);
                Intrinsics.checkNotNullExpressionValue(myButton,"findViewById(R.id.btn_request_audio_focus)");
                MaterialButton btn_requestAudioFocus = (MaterialButton) myButton;
                final View myButton2 = findViewById(R.id.btn_abandon_audio_focus);
                Intrinsics.checkNotNullExpressionValue(myButton2,"findViewById(R.id.btn_abandon_audio_focus)");
                MaterialButton btn_abandonAudioFocus = (MaterialButton) myButton2;
                final View myTextView2 = findViewById(R.id.tv_microphone_mute);
                Intrinsics.checkNotNullExpressionValue(myTextView2,"findViewById(R.id.tv_microphone_mute)");
                MaterialTextView tv_microphoneMute = (MaterialTextView) myTextView2;
                final View mySwitch = findViewById(R.id.switch_microphone_mute);
                Intrinsics.checkNotNullExpressionValue(mySwitch,"findViewById(R.id.switch_microphone_mute)");
                SwitchCompat switch_microphoneMute = (SwitchCompat) mySwitch;
                final View myTextView3 = findViewById(R.id.tv_bluetooth_sco);
                Intrinsics.checkNotNullExpressionValue(myTextView3,"findViewById(R.id.tv_bluetooth_sco)");
                MaterialTextView tv_bluetoothSco = (MaterialTextView) myTextView3;
                final View mySwitch2 = findViewById(R.id.switch_bluetooth_sco);
                Intrinsics.checkNotNullExpressionValue(mySwitch2,"findViewById(R.id.switch_bluetooth_sco)");
                SwitchCompat switch_bluetoothSco = (SwitchCompat) mySwitch2;
                final View myTextView4 = findViewById(R.id.tv_audio_info);
                Intrinsics.checkNotNullExpressionValue(myTextView4,"findViewById(R.id.tv_audio_info)");
                MaterialTextView tv_audioInfo = (MaterialTextView) myTextView4;
                final View myTextView5 = findViewById(R.id.tv_audio_info_details);
                Intrinsics.checkNotNullExpressionValue(myTextView5,"findViewById(R.id.tv_audio_info_details)");
                MaterialTextView tv_audioInfoDetails = (MaterialTextView) myTextView5;
                // Fake bold makes the card titles look bold through the text paint, without
                // needing a bold typeface.
                tv_audioFocus.getPaint().setFakeBoldText(true);
                tv_microphoneMute.getPaint().setFakeBoldText(true);
                tv_bluetoothSco.getPaint().setFakeBoldText(true);
                tv_audioInfo.getPaint().setFakeBoldText(true);
                // Besides the activity and the shared focus listener, the request listener is also
                // given the button it is attached to.
                btn_requestAudioFocus.setOnClickListener(new RequestFocusMenuListener(this, btn_requestAudioFocus, labFocusChangeListener));
                btn_abandonAudioFocus.setOnClickListener(new MultiClickListener(2, labFocusChangeListener, this));
                final PackageInfo packageInfo = MyApplication.packageInfo;
                // The switch is set to the current mute state before its listener is attached, so
                // this initial setChecked does not reach MicMuteListener; attaching first would
                // fire it during startup.
                switch_microphoneMute.setChecked(MyApplication.AppServices.getAudioManager().isMicrophoneMute());
                switch_microphoneMute.setOnCheckedChangeListener(new MicMuteListener(this));
                // Same ordering as the mute switch: the initial SCO state is set before
                // BluetoothScoListener is attached.
                switch_bluetoothSco.setChecked(MyApplication.AppServices.getAudioManager().isBluetoothScoOn());
                switch_bluetoothSco.setOnCheckedChangeListener(new BluetoothScoListener(this));
                // Builds the report as one "Label: value" line per AudioManager query, each ending
                // in a newline. The values are read once here, so the text is a snapshot until the
                // refresh menu item relaunches the screen.
                StringBuffer stringBuffer = new StringBuffer();
                String right = "\n";
                stringBuffer.append("Bluetooth A2dp: " + (MyApplication.AppServices.getAudioManager().isBluetoothA2dpOn() ? "Yes" : "No") + right);
                stringBuffer.append("Bluetooth Sco: " + (MyApplication.AppServices.getAudioManager().isBluetoothScoOn() ? "Yes" : "No") + right);
                stringBuffer.append("Microphone Mute: " + (MyApplication.AppServices.getAudioManager().isMicrophoneMute() ? "Yes" : "No") + right);
                stringBuffer.append("Music Active: " + (MyApplication.AppServices.getAudioManager().isMusicActive() ? "Yes" : "No") + right);
                stringBuffer.append("Speakerphone On: " + (MyApplication.AppServices.getAudioManager().isSpeakerphoneOn() ? "Yes" : "No") + right);
                stringBuffer.append("Wired Headset: " + (MyApplication.AppServices.getAudioManager().isWiredHeadsetOn() ? "Yes" : "No") + right);
                int buildVersion = Build.VERSION.SDK_INT;
                final int lollipopVersion = Build.VERSION_CODES.LOLLIPOP;
                // isVolumeFixed exists only from API 21 (Lollipop), so on older devices this line
                // is left out of the report.
                if(buildVersion >= lollipopVersion) {
                    stringBuffer.append("Volume Fixed: " + (MyApplication.AppServices.getAudioManager().isVolumeFixed() ? "Yes" : "No") + right);
                }
                stringBuffer.append("Bluetooth Sco Off Call: " + (MyApplication.AppServices.getAudioManager().isBluetoothScoAvailableOffCall() ? "Available" : "Unavailable") + right);
                final int rVersion = Build.VERSION_CODES.R;
                // isCallScreeningModeSupported exists only from API 30 (R); when present it is the
                // last line and has no trailing newline.
                if(buildVersion >= rVersion) {
                    stringBuffer.append("Call Screening Mode: " + (MyApplication.AppServices.getAudioManager().isCallScreeningModeSupported() ? "Supported" : "Unsupported"));
                }
                tv_audioInfoDetails.setText(stringBuffer);
            }
            else {
                // Reached only when the second read of AppPrefs.settings finds it null.
                Intrinsics.throwUninitializedPropertyAccessException("settings");
                throw null;
            }
        }
        else {
            Intrinsics.throwUninitializedPropertyAccessException("settings");
            throw null;
        }
    }

    @Override
    public final
    boolean onCreateOptionsMenu(Menu menu) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        getMenuInflater().inflate(2131558401, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public final
    boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        int i = item.getItemId();
        // Items other than refresh and home match no case and still fall through to return true,
        // so every item is reported as handled.
        switch(i) {
            case R.id.action_refresh_info: {
                // restart this screen without animation to reload the audio info
                Intent intent = getIntent();
                // The intent is taken before finishing so the relaunched instance gets the same
                // action and extras; finish plus startActivity replaces this instance rather than
                // stacking a second copy.
                this.finish();
                this.startActivity(intent);
                // Must come right after startActivity to apply to this transition; zeros suppress
                // both the exit and enter animations.
                this.overridePendingTransition(ZERO, ZERO);
            }
            break;
            // The home (up) item just finishes, returning to whatever activity is below this one
            // in the back stack.
            case android.R.id.home: {
                this.finish();
            }
            break;
        }
        return true;
    }
}
