// Stand-in for io.dalbero.zeus.StringKey (the maker's exchange client): a typed string id.
package io.dalbero.zeus;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Equal only to a key of the same class with the same string.
 */
@Immutable
public abstract class StringKey {

    private final String stringValue;

    protected StringKey(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        return o != null && o.getClass() == getClass() && ((StringKey) o).stringValue.equals(stringValue);
    }

    @Override
    public int hashCode() {
        return stringValue.hashCode();
    }

    @Override
    public String toString() {
        return stringValue;
    }
}
