/*
 * Builds the theme settings screen: a night-mode card with a button and a card holding a list of
 * theme color entries. onCreate styles both cards with the radius and elevation stored in
 * AppPrefs.settings. It labels the night-mode button from the saved night_mode value in
 * AppPrefs.sharedPreferences and gives it a MultiClickListener. It then sets up the RecyclerView
 * with an orientation-dependent layout, a slide-in layout animation and a NavigationColors
 * adapter. Both preference objects must already be initialized, or onCreate throws
 * UninitializedPropertyAccessException naming the missing one.
 */
package com.briviria.volumeman.activities;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.R;

import kotlin.jvm.internal.Intrinsics;

import app.ui.listeners.BackNavigationActivity;
import app.ui.listeners.MultiClickListener;

import app.volume.ui.NavigationColors;

import prefs.AppPrefs;

public final class ThemeActivity extends BackNavigationActivity {

    public static final int ZERO = 0;
    
    @Override
    public final
    void onCreate(Bundle savedInstanceState) {
        setTitle(getString(2131886123));
        super.onCreate(savedInstanceState);
        setContentView(2131492900);
        final View cardNightMode = findViewById(R.id.card_night_mode);
        Intrinsics.checkNotNullExpressionValue(cardNightMode, "findViewById(R.id.card_night_mode)");
        CardView card_nightMode = (CardView) cardNightMode;
        final View cardTheme = findViewById(R.id.card_theme);
        Intrinsics.checkNotNullExpressionValue(cardTheme, "findViewById(R.id.card_theme)");
        CardView card_theme = (CardView) cardTheme;
        final SharedPreferences sharedPreferences = AppPrefs.settings;
        if(sharedPreferences != null) {
            int radiusDp = sharedPreferences.getInt("card_radius", 6);
            // Dp to pixels, rounded to the nearest whole pixel: the default 6 dp at density 3.0
            // gives 18.5, stored as 18.
            float pixels = radiusDp * getResources().getDisplayMetrics().density + 0.5f;
            int roundedPixels = (int) pixels;
            float radius = roundedPixels;
            final SharedPreferences sharedPreference = AppPrefs.settings;
            if(sharedPreference != null) {
                // Same conversion for elevation, default 2 dp: at density 2.625, 2 * 2.625 + 0.5 =
                // 5.75 becomes 5.
                int elevationDp = sharedPreference.getInt("card_elevation", 2);
                pixels = (elevationDp * getResources().getDisplayMetrics().density + 0.5f);
                roundedPixels = (int) pixels;
                float elevation = roundedPixels;
                card_nightMode.setRadius(radius);
                card_theme.setRadius(radius);
                card_nightMode.setCardElevation(elevation);
                card_theme.setCardElevation(elevation);
                final View myButton = findViewById(R.id.btn_night_mode);
                Intrinsics.checkNotNullExpressionValue(myButton, "findViewById(R.id.btn_night_mode)");
                MaterialButton btn_nightMode = (MaterialButton) myButton;
                final SharedPreferences pref = AppPrefs.sharedPreferences;
                if(pref != null) {
                    // The stored value is matched against three ids below; a missing key reads as
                    // the value of the middle case.
                    int radio = pref.getInt("night_mode", 2131296619);
                    int key = 2131886208;
                    // key starts at a default label. The first case sets its own label, then falls
                    // through into the empty case, whose break keeps that label. The middle case
                    // and any unmatched value keep the default, and the last case sets a third
                    // label.
                    switch(radio) {
                        case 2131296620: {
                            key = 2131886210;
                        }
                        case 2131296619: {
                        }
                        break;
                        case 2131296621: {
                            key = 2131886211;
                        }
                    }
                    String buttonText = getString(key);
                    btn_nightMode.setText(buttonText);
                    MultiClickListener nightModeListener = new MultiClickListener(3, this, btn_nightMode);
                    btn_nightMode.setOnClickListener(nightModeListener);
                    final View myRecyclerView = findViewById(R.id.theme_list);
                    Intrinsics.checkNotNullExpressionValue(myRecyclerView, "findViewById(R.id.theme_list)");
                    RecyclerView theme_list = (RecyclerView) myRecyclerView;
                    final Configuration myConfig = getResources().getConfiguration();
                    int orientation = myConfig.orientation;
                    int portraitOrientation = Configuration.ORIENTATION_PORTRAIT;
                    RecyclerView.LayoutManager layoutManager = null;
                    // a single column in portrait, two columns otherwise
                    if(orientation == portraitOrientation) {
                        layoutManager = new LinearLayoutManager(this);
                    }
                    else {
                        layoutManager = new GridLayoutManager(this, 2);
                    }
                    theme_list.setLayoutManager(layoutManager);
                    final PackageInfo packageInfo = MyApplication.packageInfo;
                    // The layout animation is set before the adapter, so the items are animated
                    // when they are first laid out.
                    Animation recyclerAnimation = MyApplication.AppServices.loadAnimation(this, R.anim.slide_in_bottom);
                    LayoutAnimationController controller = new LayoutAnimationController(recyclerAnimation);
                    theme_list.setLayoutAnimation(controller);
                    NavigationColors themeColorsAdapter = new NavigationColors(this);
                    theme_list.setAdapter(themeColorsAdapter);
                }
                else {
                    // Reached when AppPrefs.sharedPreferences is null; the exception names
                    // "sharedPreferences".
                    Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                    throw null;
                }
            }
            else {
                Intrinsics.throwUninitializedPropertyAccessException("settings");
                throw null;
            }
        }
        else {
            Intrinsics.throwUninitializedPropertyAccessException("settings");
            throw null;
        }
    }

}
