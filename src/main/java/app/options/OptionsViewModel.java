/*
 * Declares an empty ViewModel subclass with no fields or methods.
 */
package app.options;

import androidx.lifecycle.ViewModel;

public final class OptionsViewModel extends ViewModel {
}
