/*
 * Keeps this position's leverage settings in line with the leverage profile. sync builds a
 * LeverageConfig from the rules for the market's exchange and canonical symbol, pushes it to the
 * position session and stores it; getConfig then returns the last stored config. getConfig must
 * not be called before sync has completed once.
 */
package io.dalbero.viper.execution.position;

import com.google.protobuf.TextFormat;

import io.dalbero.viper.execution.mapping.CanonicalMarketSymbol;
import io.dalbero.viper.execution.portfolio.ProfileResolver;
import io.dalbero.zeus.MarketId;
import io.dalbero.zeus.client.session.account.PositionSession;
import io.dalbero.zeus.common.LeverageConfig;

import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@PositionScoped
@ThreadSafe
public final class LeverageManager {

    private static final Logger log = LoggerFactory.getLogger(LeverageManager.class);

    private final MarketId marketId;
    private final CanonicalMarketSymbol cMarketSymbol;
    private final PositionSession positionSession;
    private final ProfileResolver profiles;
    /**
     * Stays null until the first sync; the atomic reference lets getConfig on any thread see the
     * latest stored config.
     */
    private final AtomicReference<LeverageConfig> holder = new AtomicReference<>(null);

    @Inject
    LeverageManager(
        MarketId marketId,
        CanonicalMarketSymbol cMarketSymbol,
        PositionSession positionSession,
        ProfileResolver profiles) {
        this.marketId = marketId;
        this.cMarketSymbol = cMarketSymbol;
        this.positionSession = positionSession;
        this.profiles = profiles;
    }

    /**
     * Throws IllegalStateException with no message when sync has not yet stored a config.
     */
    public LeverageConfig getConfig() {
        var config = holder.get();
        if (config == null) {
            throw new IllegalStateException();
        }
        return config;
    }

    LeverageConfig sync() {
        var profile = profiles.getLeverageProfile();
        var rules = profile.getRules(marketId.getExchangeId(), cMarketSymbol);
        log.info("Applying leverage config from leverage profile {}.", rules);

        var positionMode = rules.getPositionMode();
        var marginType = rules.getMarginType();
        var builder =
            LeverageConfig
                .newBuilder()
                .setMode(positionMode)
                .setMarginType(marginType);
        // Leverage is set only when the rules give one; otherwise the builder leaves that protobuf
        // field unset.
        if (rules.getLeverage() != null) {
            builder.setLeverage(rules.getLeverage());
        }
        var config = builder.build();
        var updated = positionSession.setLeverageConfig(config);
        if (updated) {
            log.info("Updated leverage config to {}.", TextFormat.shortDebugString(config));
        }
        // The config is stored whether or not the session reported an update; the flag only
        // decides the log line.
        holder.set(config);
        return config;
    }
}
