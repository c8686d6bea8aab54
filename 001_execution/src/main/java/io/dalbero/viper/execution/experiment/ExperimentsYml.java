package io.dalbero.viper.execution.experiment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * YAML binding target; the field names are the file's keys, hence snake_case.
 */
@NotThreadSafe
public final class ExperimentsYml {

    public Map<String, Experiment> experiments = new HashMap<>();

    @NotThreadSafe
    public static final class Experiment {

        /**
         * exchange id -> canonical market symbols in the experiment.
         */
        public Map<String, List<String>> unified_market_codes = new HashMap<>();
        /**
         * The name of one of groups.
         */
        public String default_group;
        public List<Group> groups = new ArrayList<>();
    }

    @NotThreadSafe
    public static final class Group {

        public String name;
        public int weight;
        /**
         * exchange id -> account names, for both lists.
         */
        public Map<String, List<String>> whitelist_account_ids = new HashMap<>();
        public Map<String, List<String>> blacklist_account_ids = new HashMap<>();
    }
}
