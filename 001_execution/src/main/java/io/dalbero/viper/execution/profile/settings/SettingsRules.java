/*
 * Settings rule set of an enabled flag and a string property map, both parsed from YAML text by
 * fromYml and resolved per subscription into SubscribedSettingsRules. Unlike PricingRules, it has
 * no merge, matching global profiles that carry one rule set.
 */
package io.dalbero.viper.execution.profile.settings;

import io.dalbero.viper.execution.profile.common.IRules;
import io.dalbero.viper.execution.profile.common.Param;
import io.dalbero.viper.execution.profile.common.ParamMap;
import io.dalbero.viper.execution.profile.common.UnresolvedConfigException;
import io.dalbero.viper.execution.profile.subscription.SubscriptionParams;

import java.util.Map;
import java.util.function.Function;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

@Immutable
public final class SettingsRules implements IRules<SubscribedSettingsRules> {

  private final Param<Boolean> enabled;
  private final ParamMap<String, String> properties;

  private SettingsRules(
      Param<Boolean> enabled,
      ParamMap<String, String> properties) {
    this.enabled = enabled;
    this.properties = properties;
  }

  static SettingsRules fromYml(Yml yml) {
    return new SettingsRules(
        Param.parse(yml.enabled, Boolean::valueOf),
        ParamMap.parse(yml.properties, Function.identity(), Function.identity()));
  }

  @Override
  public SubscribedSettingsRules resolve(SubscriptionParams params)
      throws UnresolvedConfigException {
    // An unset flag resolves to false, so a profile stays disabled unless it turns itself on.
    boolean enabled = this.enabled.resolveDefault(params, false);
    return new SubscribedSettingsRules(enabled, properties.resolve(params));
  }

  @NotThreadSafe
  public static final class Yml {
    public String enabled;
    public Map<String, String> properties;
  }
}
