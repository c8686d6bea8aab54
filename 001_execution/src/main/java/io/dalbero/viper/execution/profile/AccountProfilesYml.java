/*
 * Mutable target for YAML binding of the account profile file: a list of entries, each holding the
 * raw strings the store turns into ids.
 */
package io.dalbero.viper.execution.profile;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class AccountProfilesYml {

    public List<Profile> profiles = new ArrayList<>();

    @NotThreadSafe
    public static final class Profile {

        public String exchange_id;
        public String account_name;

        public String risk_profile_id;
        public String leverage_profile_id;
        public String sizing_profile_id;

    }

}
