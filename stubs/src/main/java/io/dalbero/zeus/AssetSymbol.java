// Stand-in for io.dalbero.zeus.AssetSymbol (the maker's exchange client).
package io.dalbero.zeus;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class AssetSymbol extends StringKey {

    private AssetSymbol(String stringValue) {
        super(stringValue);
    }

    public static AssetSymbol of(String stringValue) {
        return new AssetSymbol(stringValue);
    }
}
