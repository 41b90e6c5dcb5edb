/*
 * Acts as a navigate-up listener whose key is always AlwaysFalseSupplier.INSTANCE; equality and
 * hashing depend only on that shared key.
 */
package app.ui.listeners;

import com.briviria.volumeman.activities.MainActivity.AlwaysFalseSupplier;
import functions.NoArgFunction;
import navui.AppBarConfig;
import runtime.ArgChecks;
import runtime.FunctionHolder;

public final class DestinationKey implements AppBarConfig.NavigateUpListener, FunctionHolder {
    
    public DestinationKey() {}
    @Override
    public final NoArgFunction getKey() {
        return AlwaysFalseSupplier.INSTANCE;
    }
    @Override
    public final boolean equals(Object obj) {
        // Any object that is both a NavigateUpListener and a FunctionHolder and returns the same
        // key compares equal, so separate instances match each other.
        return (obj instanceof AppBarConfig.NavigateUpListener) && (obj instanceof FunctionHolder) && ArgChecks.areEqual(AlwaysFalseSupplier.INSTANCE, ((FunctionHolder) obj).getKey());
    }
    @Override
    public final int hashCode() {
        // Every instance hashes alike, consistent with equals between instances.
        return AlwaysFalseSupplier.INSTANCE.hashCode();
    }
}
