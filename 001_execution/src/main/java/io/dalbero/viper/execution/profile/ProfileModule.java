/*
 * Guice module that installs one sub-module for each profile kind, handing each the path of its
 * YAML file. Each path is built by resolving a file name held in Yml against ymlDir. Both setters
 * must be called before Guice runs configure, because configure dereferences both fields.
 */
package io.dalbero.viper.execution.profile;

import com.google.inject.AbstractModule;

import io.dalbero.viper.execution.profile.leverage.LeverageModule;
import io.dalbero.viper.execution.profile.margin.MarginModule;
import io.dalbero.viper.execution.profile.market.MarketModule;
import io.dalbero.viper.execution.profile.order.OrderModule;
import io.dalbero.viper.execution.profile.position.PositionModule;
import io.dalbero.viper.execution.profile.pricing.PricingModule;
import io.dalbero.viper.execution.profile.settings.SettingsModule;
import io.dalbero.viper.execution.profile.sizing.SizingModule;
import io.dalbero.viper.execution.profile.subscription.SubscriptionModule;
import io.dalbero.viper.execution.profile.trigger.TriggerModule;

import java.nio.file.Path;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class ProfileModule extends AbstractModule {

    /**
     * Stays null until setYml is called. Leaving it unset makes configure throw a
     * NullPointerException.
     */
    private Yml yml;
    private Path ymlDir;

    public ProfileModule setYml(Yml yml) {
        this.yml = yml;
        return this;
    }

    public ProfileModule setYmlDir(Path ymlDir) {
        this.ymlDir = ymlDir;
        return this;
    }

    @Override
    protected void configure() {
        // Path.resolve returns an absolute file name as it is and treats a relative name as
        // relative to ymlDir.
        install(new LeverageModule(ymlDir.resolve(yml.leverage_profiles_yml)));
        install(new MarketModule(ymlDir.resolve(yml.market_profiles_yml)));
        install(new MarginModule(ymlDir.resolve(yml.margin_profiles_yml)));
        install(new OrderModule(ymlDir.resolve(yml.order_profiles_yml)));
        install(new PositionModule(ymlDir.resolve(yml.position_profiles_yml)));
        install(new PricingModule(ymlDir.resolve(yml.pricing_profiles_yml)));
        install(new SettingsModule(ymlDir.resolve(yml.settings_profiles_yml)));
        install(new SizingModule(ymlDir.resolve(yml.sizing_profiles_yml)));
        install(new TriggerModule(ymlDir.resolve(yml.trigger_profiles_yml)));
        install(new SubscriptionModule(ymlDir.resolve(yml.subscriptions_yml)));
    }

    /**
     * Holds one file name for each profile kind, in public fields with no defaults. A name left
     * null makes Path.resolve throw during configure.
     */
    @NotThreadSafe
    public static final class Yml {
        public String leverage_profiles_yml;
        public String market_profiles_yml;
        public String margin_profiles_yml;
        public String order_profiles_yml;
        public String position_profiles_yml;
        public String pricing_profiles_yml;
        public String settings_profiles_yml;
        public String sizing_profiles_yml;
        public String trigger_profiles_yml;
        public String subscriptions_yml;
    }
}
