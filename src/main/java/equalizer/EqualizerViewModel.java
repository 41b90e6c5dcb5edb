package equalizer;

import androidx.lifecycle.ViewModel;

/**
 * Holds no state for the equalizer screen.
 */
public final class EqualizerViewModel extends ViewModel {
}
