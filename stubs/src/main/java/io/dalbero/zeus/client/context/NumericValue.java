// Stand-in for io.dalbero.zeus.client.context.NumericValue (the maker's exchange client): an immutable number
// of some kind (lots, margin, price) with arithmetic that keeps the kind.
package io.dalbero.zeus.client.context;

import io.dalbero.zeus.StringKey;

import java.math.BigDecimal;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Results take the receiver's kind, symbol and context. Comparisons look at the raw values only.
 */
@Immutable
public abstract class NumericValue implements Comparable<NumericValue> {

    private final double rawValue;
    @Nullable
    private final StringKey unit;

    protected NumericValue(double rawValue, @Nullable StringKey unit) {
        this.rawValue = rawValue;
        this.unit = unit;
    }

    /**
     * The receiver's kind, symbol and context holding another number.
     */
    protected abstract NumericValue withRawValue(double rawValue);

    public double getRawValue() {
        return rawValue;
    }

    public <T extends NumericValue> T add(T other) {
        return same(decimalSum(rawValue, other.getRawValue()));
    }

    public <T extends NumericValue> T subtract(T other) {
        return same(decimalSum(rawValue, -other.getRawValue()));
    }

    public <T extends NumericValue> T multiply(double factor) {
        return same(rawValue * factor);
    }

    @SuppressWarnings("unchecked")
    public <T extends NumericValue> T min(T other) {
        return lte(other) ? (T) this : other;
    }

    @SuppressWarnings("unchecked")
    public <T extends NumericValue> T max(T other) {
        return gte(other) ? (T) this : other;
    }

    public boolean eq(NumericValue other) {
        return compareTo(other) == 0;
    }

    public boolean lt(NumericValue other) {
        return compareTo(other) < 0;
    }

    public boolean lte(NumericValue other) {
        return compareTo(other) <= 0;
    }

    public boolean gt(NumericValue other) {
        return compareTo(other) > 0;
    }

    public boolean gte(NumericValue other) {
        return compareTo(other) >= 0;
    }

    public boolean isZero() {
        return rawValue == 0;
    }

    public boolean isPositive() {
        return rawValue > 0;
    }

    public boolean isNegative() {
        return rawValue < 0;
    }

    /**
     * Treats 0.0 and -0.0 as equal, unlike Double.compare.
     */
    @Override
    public int compareTo(NumericValue other) {
        return rawValue < other.rawValue ? -1 : rawValue > other.rawValue ? 1 : 0;
    }

    @Override
    public String toString() {
        return unit == null ? Double.toString(rawValue) : rawValue + " " + unit;
    }

    @SuppressWarnings("unchecked")
    private <T extends NumericValue> T same(double rawValue) {
        return (T) withRawValue(rawValue);
    }

    /**
     * Sums the numbers as written in decimal, so 0.1 + 0.2 gives 0.3. Non-finite numbers add as doubles.
     */
    private static double decimalSum(double a, double b) {
        if (!Double.isFinite(a) || !Double.isFinite(b)) {
            return a + b;
        }
        return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
    }
}
