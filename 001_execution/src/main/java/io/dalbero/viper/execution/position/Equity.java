/*
 * Immutable snapshot of equity in one margin asset: the raw account equity, the configured offset
 * and their combined absolute total.
 */
package io.dalbero.viper.execution.position;

import io.dalbero.zeus.AssetSymbol;
import io.dalbero.zeus.client.context.AbsMargin;
import io.dalbero.zeus.client.context.Margin;

import javax.annotation.concurrent.Immutable;

@Immutable
public record Equity(
    AssetSymbol marginAssetSymbol,
    Margin accountEquity,
    Margin equityOffset,
    AbsMargin totalEquity) {}
