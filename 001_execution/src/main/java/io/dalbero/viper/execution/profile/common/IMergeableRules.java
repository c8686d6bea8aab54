/*
 * Unresolved rules that can be layered, where merge combines this set with another set of the same
 * type.
 */
package io.dalbero.viper.execution.profile.common;

import javax.annotation.concurrent.Immutable;

@Immutable
public interface IMergeableRules<
    Rules extends IMergeableRules<Rules, SubscribedRules>,
    SubscribedRules extends ISubscribedRules
    > extends IRules<SubscribedRules> {

    Rules merge(Rules that);
}
