/*
 * Loads account profiles from a YAML file into an immutable map keyed by account id and serves
 * lookups by id. The inherited reloading store reads the file through the nested parser, which
 * turns each list entry into an AccountProfile. The store listens to its own reload events only to
 * log them. The constructor registers that listener and starts the store, so injecting it begins
 * loading.
 */
package io.dalbero.viper.execution.profile;

import com.google.common.collect.ImmutableMap;
import com.google.inject.BindingAnnotation;
import com.google.inject.Inject;

import io.dalbero.timbersaw.Logger;
import io.dalbero.timbersaw.Timbersaw;
import io.dalbero.tinker.reloading.ReloadingMapStore;
import io.dalbero.tinker.reloading.yaml.YamlMapParser;
import io.dalbero.viper.execution.profile.leverage.LeverageProfileId;
import io.dalbero.viper.execution.profile.risk.RiskProfileId;
import io.dalbero.viper.execution.profile.sizing.SizingProfileId;
import io.dalbero.zeus.AccountId;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.file.Path;
import java.time.Instant;
import java.util.function.Function;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Singleton;

@Singleton
@ThreadSafe
public final class AccountProfileStore extends ReloadingMapStore<AccountId, AccountProfile>
    implements ReloadingMapStore.IListener<AccountId, AccountProfile> {

    private static final Logger log = Timbersaw.getLogger(AccountProfileStore.class);

    @Inject
    AccountProfileStore(@YmlPath Path ymlPath) {
        super(ymlPath, new Parser());
        // The listener is added before start so that the outcome of the first load, success or
        // failure, already reaches the log methods below.
        addListener(this).start();
    }

    /**
     * Delegates straight to the inherited get and adds no default or check of its own.
     */
    public AccountProfile getProfile(AccountId accountId) {
        return get(accountId);
    }

    @Override
    public void onError(Throwable t) {
        log.error("Failed to load profiles.", t);
    }

    @Override
    public void onReload(
        Path path,
        ImmutableMap<AccountId, AccountProfile> newValue,
        @Nullable ImmutableMap<AccountId, AccountProfile> oldValue,
        Instant modifiedTime
    ) {
        log.info("Successfully loaded {} profiles.", newValue.size());
    }

    /**
     * Guice binding annotation that marks the file path to inject. It is package-private, so only
     * code in this package can bind it.
     */
    @BindingAnnotation
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @interface YmlPath {}

    private static final class Parser
        extends YamlMapParser<AccountProfilesYml, AccountId, AccountProfile>
    {

        @Override
        protected Class<AccountProfilesYml> getYamlType() {
            return AccountProfilesYml.class;
        }

        @Override
        protected ImmutableMap<AccountId, AccountProfile> parse(
            Path ymlPath,
            @Nullable AccountProfilesYml profilesYml
        ) {
            // A file that yields no root object gives an empty map rather than failing.
            if (profilesYml == null) {
                return ImmutableMap.of();
            }

            // The account id is built from exchange_id plus account_name. Two entries with the
            // same pair make toImmutableMap throw IllegalArgumentException, so the whole parse
            // fails.
            return profilesYml.profiles
                .stream()
                .map(Parser::readProfile)
                .collect(ImmutableMap.toImmutableMap(AccountProfile::getAccountId, Function.identity()));
        }

        private static AccountProfile readProfile(AccountProfilesYml.Profile profile) {
            return new AccountProfile(
                AccountId.of(profile.exchange_id, profile.account_name),
                RiskProfileId.of(profile.risk_profile_id),
                LeverageProfileId.of(profile.leverage_profile_id),
                SizingProfileId.of(profile.sizing_profile_id)
            );
        }

    }

}
