/*
 * Builds the options screen from its layout and fills it. The four cards are sized from the card
 * radius and elevation settings and given staggered slide-in animations, and their icons and
 * titles are styled. The output list and the volume lock list are shown or hidden from saved
 * preferences, and each list's switch is wired to a listener. The lab and ring mode rows get click
 * listeners. The output RecyclerView is kept in the static outputList field, and OutputListHolder
 * reads it back, throwing if it has not yet been assigned by onCreateView.
 */
package com.briviria.volumeman.ui.options;

import android.content.Context;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.R;
import com.briviria.volumeman.activities.SettingsActivity;

import app.options.OptionsViewModel;
import app.options.VolumeLockListener;

import app.ui.listeners.NavigateClickListener;
import app.ui.listeners.PresetRingClickListener;
import app.ui.listeners.SwitchCheckListener;

import app.volume.ui.VolumeLockAdapter;
import app.volume.ui.ModeSettings;

import prefs.AppPrefs;

import kotlin.UninitializedPropertyAccessException;

public final class OptionsFragment extends Fragment
{

    /**
     * Replaced on every onCreateView, so it refers to the view of the most recently built options
     * screen; read through OutputListHolder.getOutputList().
     */
    public static RecyclerView outputList;
    /**
     * Maps positions 0, 1 and 2 to the ringer modes normal, silent and vibrate, in that order.
     */
    public static final Integer[] modeOrder = new Integer[]
            { AudioManager.RINGER_MODE_NORMAL,
                    AudioManager.RINGER_MODE_SILENT,
                    AudioManager.RINGER_MODE_VIBRATE };

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // The provider is scoped to this fragment, so the same instance is returned across
        // configuration changes while the fragment lives.
        OptionsViewModel viewModel = new ViewModelProvider(this).get(OptionsViewModel.class);

        // Inflate view
        View root = inflater.inflate(
                R.layout.fragment_options,
                container,
                false);

        // Get the views
        ConstraintLayout constraintLayout = root.findViewById(R.id.fragment_options_constraint_layout);

        CardView cardLab = root.findViewById(R.id.card_lab);
        CardView cardRingMode = root.findViewById(R.id.card_ring_mode);
        CardView cardOutput = root.findViewById(R.id.card_output);
        CardView cardVolumeLock = root.findViewById(R.id.card_vol_lock);

        // Finding inner layouts
        View labLayout = root.findViewById(R.id.layout_lab);
        View ringModeLayout = root.findViewById(R.id.layout_ring_mode);

        // Ring mode choices
        RadioGroup  ringModeGroup =  root.findViewById(R.id.ring_mode_group);

        // Cards for applying adjustments
        CardView[] cards = new CardView[]
                { cardOutput, cardVolumeLock, cardLab, cardRingMode };

        // Apply adjustments
        Context context = getContext();
        // getContext() is null while the fragment is detached; in that case the cards keep the
        // radius and elevation set in the layout XML.
        if (context != null)
        {
            // Converts dp to px: multiplying by density and adding 0.5 before the int cast rounds
            // to the nearest pixel, e.g. 6 dp at density 2.75 gives 16.5 + 0.5 = 17.0, so 17 px.
            int radiusPx = (int)
                    ((SettingsActivity.SettingsValues.getCardRadius() *
                            context.getResources().getDisplayMetrics().density
                            + 0.5f));
            // Same rounding conversion as the radius, applied to the elevation setting.
            int elevationPx =
                    (int) ((SettingsActivity.SettingsValues.getCardElevation() *
                            context.getResources().getDisplayMetrics().density
                            + 0.5f));
            for (CardView card : cards)
            {
                card.setRadius(radiusPx);
                card.setCardElevation(elevationPx);
            }
        }

        // Animations for cards
        Animation[] animations = new Animation[]
                {
                        MyApplication.AppServices.loadAnimation(getContext(), R.anim.fade_in_left),
                        MyApplication.AppServices.loadAnimation(getContext(), R.anim.fade_in_left),
                        MyApplication.AppServices.loadAnimation(getContext(), R.anim.fade_in_left),
                        MyApplication.AppServices.loadAnimation(getContext(), R.anim.fade_in_left)
                };

        // Stagger card animations
        for (int i = 0; i < cards.length; i++)
        {
            // Each card has its own Animation because the start offset is stored on the animation
            // object; with cards in array order this gives delays of 0, 125, 250 and 375 ms, so
            // the output card enters first and ring mode last.
            animations[i].setStartOffset(i * 125);
            cards[i].startAnimation(animations[i]);
        }

        // Icons for cards
        ImageView icOutput = root.findViewById(R.id.ic_fun_output);
        ImageView icVolumeLock = root.findViewById(R.id.ic_fun_volume_lock);
        ImageView icLab = root.findViewById(R.id.ic_fun_lab);
        ImageView icLabArrow = root.findViewById(R.id.ic_lab_arrow);
        ImageView icRingMode = root.findViewById(R.id.ic_fun_ring_mode);
        ImageView icRingModeArrow = root.findViewById(R.id.ic_ring_mode_arrow);

        // For color adjustment
        ImageView[] icons = new ImageView[]
                { icOutput, icVolumeLock, icLab, icLabArrow, icRingMode, icRingModeArrow };

        // Accent color
        if (context != null)
        {
            // Resolves the theme's accent color resource to an ARGB value; this is skipped on a
            // null context, like the card sizing.
            int accentColor = ContextCompat.getColor(context,
                    MyApplication.AppServices.getThemeColorRes(getContext()));

            // Apply adjustments
            for (ImageView icon : icons)
            {
                // SRC_ATOP paints the color only where the icon has pixels, so the icon keeps its
                // shape and transparency but takes the accent color.
                icon.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
            }
        }

        // Titles for cards
        TextView tvOutputTitle = root.findViewById(R.id.title_output);
        TextView tvVolumeLockTitle = root.findViewById(R.id.title_volume_lock);
        TextView tvLabTitle = root.findViewById(R.id.title_lab);
        TextView tvRingModeTitle = root.findViewById(R.id.title_ring_mode);

        // Title text styling
        for (TextView tv : new TextView[]
                {tvOutputTitle, tvVolumeLockTitle, tvLabTitle, tvRingModeTitle})
        {
            // Fake bold thickens the strokes on this view's paint without loading a bold typeface.
            tv.getPaint().setFakeBoldText(true);
        }

        // Switches
        SwitchCompat outputSwitch = root.findViewById(R.id.switch_output);
        SwitchCompat volumeLockSwitch= root.findViewById(R.id.switch_volume_lock);

        // OUTPUT
        outputList = root.findViewById(R.id.output_list);
        // The holder returns the field assigned just above; it throws here only if the layout has
        // no output_list view.
        RecyclerView.LayoutManager outputLayoutManager =
                new LinearLayoutManager(getContext());
        // Initializing layout manager
        OutputListHolder.getOutputList().setLayoutManager(outputLayoutManager);
        // Init adapter
        ModeSettings modeSettings =
                new ModeSettings(getActivity());
        // Apply adapter
        OutputListHolder.getOutputList().setAdapter(modeSettings);
        // Display settings if it's enabled
        OutputListHolder.getOutputList().
                setVisibility((ModeSettings.OutputPrefs.isOutputOn() ?
                        View.VISIBLE : View.GONE));

        // Display setting if it's enabled
        outputSwitch.setChecked(ModeSettings.OutputPrefs.isOutputOn());
        // The switch is checked before the listener is attached, so restoring the saved state does
        // not fire the listener.
        outputSwitch.setOnCheckedChangeListener(
                new SwitchCheckListener(
                        this,
                        container,
                        1));

        // VOLUME LOCK
        RecyclerView volumeLockList = root.findViewById(R.id.volume_lock_list);
        // Initializing LayoutManager
        RecyclerView.LayoutManager volumeLockLayoutManager =
                new GridLayoutManager(getContext(),
                        2);
        // Lays out the lock entries in two columns.
        volumeLockList.setLayoutManager(volumeLockLayoutManager);
        // Initializing and applying adapter
        VolumeLockAdapter volumeLockAdapter =
                new VolumeLockAdapter(getContext());
        volumeLockList.setAdapter(volumeLockAdapter);

        // Display list
        volumeLockList.setVisibility(AppPrefs.sharedPreferences.getBoolean("volume_lock_on", false) ? View.VISIBLE : View.GONE);

        // Ring mode choices start hidden
        ringModeGroup.setVisibility(View.GONE);

        // Display switch value
        volumeLockSwitch.setChecked(AppPrefs.sharedPreferences.getBoolean("volume_lock_on", false));

        // As with the output switch, the listener is attached after the saved state is restored;
        // it also receives the ring mode group, which starts hidden.
        volumeLockSwitch.setOnCheckedChangeListener(new VolumeLockListener(volumeLockList, container, this, ringModeGroup));

        // Listener for the lab entry
        labLayout.setOnClickListener(
                new NavigateClickListener(
                        1,
                        this));
        // Listener for the ring mode entry
        ringModeLayout.setOnClickListener(
                new PresetRingClickListener(
                        ringModeGroup,
                        this,
                        container,
                        1));

        return root;
    }

    /**
     * Gives checked access to the static outputList so that callers fail with a clear exception
     * instead of a NullPointerException.
     */
    public static final class OutputListHolder
    {
        public static RecyclerView getOutputList()
        {
            if (outputList != null)
            {
                return outputList;
            }
            else
            {
                // "rvOutput" is the property name reported in the exception message when the list
                // has not been assigned.
                throw new UninitializedPropertyAccessException
                        ("rvOutput");
            }
        }
    }
}
