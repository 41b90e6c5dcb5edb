package volume;

import androidx.lifecycle.ViewModel;

/**
 * Holds no state for the volume screen.
 */
public final class VolumeViewModel extends ViewModel {
}
