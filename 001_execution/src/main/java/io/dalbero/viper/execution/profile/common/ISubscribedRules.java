/*
 * Common type for resolved rules, sharing a colon joiner that writes null parts as NULL.
 */
package io.dalbero.viper.execution.profile.common;

import com.google.common.base.Joiner;

import javax.annotation.concurrent.Immutable;

@Immutable
public interface ISubscribedRules {

    Joiner JOINER = Joiner.on(':').useForNull("NULL");
}
