/*
 * Unresolved rules that yield concrete subscribed rules once subscription parameters are supplied,
 * or else throw UnresolvedConfigException.
 */
package io.dalbero.viper.execution.profile.common;

import io.dalbero.viper.execution.profile.subscription.SubscriptionParams;

import javax.annotation.concurrent.Immutable;

@Immutable
public interface IRules<Subscribed extends ISubscribedRules> {

    Subscribed resolve(SubscriptionParams params) throws UnresolvedConfigException;
}
