/*
 * Applies per-market leverage settings. `sync` builds a config from the current leverage profile's
 * rules for this market's symbol, sends it through the leverage session and caches it. `getConfig`
 * returns the cached config and throws until `sync` has run once.
 */
package io.dalbero.viper.execution.market;

import com.google.protobuf.TextFormat;

import io.dalbero.timbersaw.Logger;
import io.dalbero.timbersaw.LoggingContext;
import io.dalbero.viper.execution.portfolio.ProfileResolver;
import io.dalbero.viper.execution.profile.leverage.LeverageProfile;
import io.dalbero.viper.execution.profile.leverage.LeverageRules;
import io.dalbero.zeus.client.session.account.LeverageSession;
import io.dalbero.zeus.common.LeverageConfig;

import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;

@MarketScoped
@ThreadSafe
public final class LeverageManager {

  private final LeverageSession leverageSession;
  private final ProfileResolver profiles;

  private final Logger log;

  /**
   * Null until the first `sync`, which is what makes `getConfig` throw before then.
   */
  private final AtomicReference<LeverageConfig> holder = new AtomicReference<>(null);

  @Inject
  LeverageManager(
      LeverageSession leverageSession,
      ProfileResolver profiles,
      @MarketScoped.Log LoggingContext loggingContext) {
    this.leverageSession = leverageSession;
    this.profiles = profiles;
    this.log = loggingContext.forClass(LeverageManager.class);
  }

  public LeverageConfig getConfig() {
    LeverageConfig config = holder.get();
    if (config == null) {
      throw new IllegalStateException();
    }
    return config;
  }

  LeverageConfig sync() {
    LeverageProfile profile = profiles.getLeverageProfile();
    LeverageRules rules = profile.getRules(leverageSession.getMarketSymbol());

    log.info("Applying leverage config from leverage profile {}.", profile.getProfileId());

    LeverageConfig.Builder builder =
        LeverageConfig.newBuilder()
            .setMode(rules.getPositionMode())
            .setMarginType(rules.getMarginType());

    // With no leverage in the rules, the field stays unset and only mode and margin type are sent.
    if (rules.getLeverage() != null) {
      builder.setLeverage(rules.getLeverage());
    }

    LeverageConfig config = builder.build();
    // The session reports whether anything changed, so the log line appears only on a real change.
    boolean updated = leverageSession.setLeverageConfig(config);
    if (updated) {
      log.info("Updated leverage config to {}.", TextFormat.shortDebugString(config));
    }

    // Cached even when unchanged, so `getConfig` always reflects the most recently applied rules.
    holder.set(config);
    return config;
  }
}
