/*
 * Scope annotation for one portfolio's objects, with a nested binding qualifier for its logging
 * context.
 */
package io.dalbero.viper.execution.portfolio;

import com.google.inject.BindingAnnotation;
import com.google.inject.ScopeAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@ScopeAnnotation
public @interface PortfolioScoped {

    // Marks the LoggingContext that PortfolioManagerModule tags with exchange and account.
    @BindingAnnotation
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Log {

    }

}
