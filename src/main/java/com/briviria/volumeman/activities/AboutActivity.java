/*
 * Builds the About screen. It sets the title, inflates the layout and publishes the activity and
 * its root layout through static fields. Two cards are styled with corner radius and elevation
 * stored in dp in AppPrefs.settings and converted to pixels. The action buttons are wired to three
 * shared listener classes, which reuse the same class for different buttons with a different
 * trailing int. The info list gets an InfoAdapter whose rows animate in on first layout.
 */
package com.briviria.volumeman.activities;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.R;

import kotlin.jvm.internal.Intrinsics;

import prefs.AppPrefs;

import app.ui.listeners.AboutActionClickListener;
import app.ui.listeners.AboutTextDialogClickListener;
import app.ui.listeners.BackNavigationActivity;
import app.ui.listeners.MultiActionClickListener;
import app.volume.ui.InfoAdapter;

public final class AboutActivity extends BackNavigationActivity {
	/**
	 * Both static fields are overwritten on every onCreate, so they refer to the most recently
	 * created About screen.
	 */
	@SuppressLint("StaticFieldLeak")
	public static AboutActivity instance;
	@SuppressLint("StaticFieldLeak")
	public static ConstraintLayout rootLayout;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		setTitle(getString(R.string.title_about));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		AboutActivity.instance = this;
		// Looked up after setContentView; before inflation findViewById returns null and the
		// not-null check would throw.
		View findViewById = findViewById(R.id.activity_about_constraint_layout);
		Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.activi\u2026_about_constraint_layout)");
		rootLayout = (ConstraintLayout) findViewById;

		View findViewById2 = findViewById(R.id.card_app);
		Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(R.id.card_app)");
		CardView card_app = (CardView) findViewById2;
		View findViewById3 = findViewById(R.id.card_about);
		Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(R.id.card_about)");
		CardView card_about = (CardView) findViewById3;

		SharedPreferences settings = AppPrefs.settings;
		if(settings == null) Intrinsics.throwUninitializedPropertyAccessException("settings");
		// Converts the stored dp value to pixels with rounding: the default 6 dp at density 2.75
		// gives (int)(16.5 + 0.5) = 17 px.
		int first_view_radius =
			(int) (settings.getInt("card_radius", 6) *
				getResources().getDisplayMetrics().density + 0.5f);
		SharedPreferences settings2 = AppPrefs.settings;
		if(settings2 == null) Intrinsics.throwUninitializedPropertyAccessException("settings");
		// Same dp-to-pixel rounding for elevation; the default 2 dp at density 3.0 gives (int)(6 +
		// 0.5) = 6 px.
		int first_view_elevation =
			(int) (settings2.getInt("card_elevation", 2) *
				getResources().getDisplayMetrics().density + 0.5f);
		// Both cards share one radius and one elevation, so they always match each other.
		card_app.setRadius(first_view_radius);
		card_about.setRadius(first_view_radius);
		card_app.setCardElevation(first_view_elevation);
		card_about.setCardElevation(first_view_elevation);

		View findViewById4 = findViewById(R.id.iv_app_icon);
		Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(R.id.iv_app_icon)");
		ImageView iv_app_icon = (ImageView) findViewById4;
		// View.setElevation exists only from Lollipop; the icon uses a fixed 2 dp, not the
		// card_elevation preference.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			iv_app_icon.setElevation(
				(int) (getResources().getDisplayMetrics().density * 2 + 0.5f));
		}
		// Fake bold is applied through the paint, so the summary renders bold without a bold
		// typeface.
		View findViewById5 = findViewById(R.id.tv_app_summary);
		Intrinsics.checkNotNullExpressionValue(findViewById5, "findViewById(R.id.tv_app_summary)");
		((TextView) findViewById5).getPaint().setFakeBoldText(true);
		View findViewById6 = findViewById(R.id.btn_donate);
		Intrinsics.checkNotNullExpressionValue(findViewById6, "findViewById(R.id.btn_donate)");
		MaterialButton btn_donate = (MaterialButton) findViewById6;
		View findViewById7 = findViewById(R.id.btn_rate);
		Intrinsics.checkNotNullExpressionValue(findViewById7, "findViewById(R.id.btn_rate)");
		MaterialButton btn_rate = (MaterialButton) findViewById7;
		View findViewById8 = findViewById(R.id.btn_permission);
		Intrinsics.checkNotNullExpressionValue(findViewById8, "findViewById(R.id.btn_permission)");
		MaterialButton btn_permission = (MaterialButton) findViewById8;
		View findViewById9 = findViewById(R.id.btn_privacy_policy);
		Intrinsics.checkNotNullExpressionValue(findViewById9, "findViewById(R.id.btn_privacy_policy)");
		MaterialButton btn_privacy_policy = (MaterialButton) findViewById9;
		View findViewById10 = findViewById(R.id.btn_update_log);
		Intrinsics.checkNotNullExpressionValue(findViewById10, "findViewById(R.id.btn_update_log)");
		MaterialButton btn_update_log = (MaterialButton) findViewById10;

		// The donate listener also receives its button; rate and permission use index 0 of classes
		// that are reused with index 1 further down.
		btn_donate.setOnClickListener(new MultiActionClickListener(this, btn_donate, 0));
		btn_rate.setOnClickListener(new AboutActionClickListener(this, 0));
		btn_permission.setOnClickListener(new AboutTextDialogClickListener(this, 0));

		View findViewById11 = findViewById(R.id.about_list);
		Intrinsics.checkNotNullExpressionValue(findViewById11, "findViewById(R.id.about_list)");
		RecyclerView about_list = (RecyclerView) findViewById11;

		// Orientation 1 is vertical, and the layout is not reversed.
		about_list.setLayoutManager(new LinearLayoutManager(this, 1, false));
		PackageInfo packageInfo = MyApplication.packageInfo;

		// LayoutAnimationController runs background_in on the rows when the list is first laid
		// out.
		Animation animation = MyApplication.AppServices.loadAnimation(this, R.anim.background_in);
		LayoutAnimationController controller = new LayoutAnimationController(animation);
		about_list.setLayoutAnimation(controller);

		InfoAdapter infoAdapter = new InfoAdapter(this);
		about_list.setAdapter(infoAdapter);

		// Index 1 variants of the listener classes that already serve the rate and permission
		// buttons with index 0.
		btn_privacy_policy.setOnClickListener(new AboutActionClickListener(this, 1));
		btn_update_log.setOnClickListener(new AboutTextDialogClickListener(this, 1));
	}
}
