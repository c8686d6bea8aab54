/*
 * Pairs the equity snapshot with the target and fair prices that guide execution.
 */
package io.dalbero.viper.execution.position;

import io.dalbero.zeus.client.context.market.price.Price;

import javax.annotation.concurrent.Immutable;

@Immutable
record ExecutionReference(Equity equity, Price targetPrice, Price fairPrice) {}
