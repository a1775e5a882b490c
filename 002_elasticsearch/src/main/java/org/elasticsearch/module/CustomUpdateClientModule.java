/*
 * Adds the custom update action to the injector's name-keyed map of actions, which the plugin
 * loads only on client nodes.
 */
package org.elasticsearch.module;

import org.elasticsearch.action.CustomUpdateAction;
import org.elasticsearch.action.GenericAction;
import org.elasticsearch.common.inject.AbstractModule;
import org.elasticsearch.common.inject.multibindings.MapBinder;

public class CustomUpdateClientModule extends AbstractModule {
    @Override
    protected void configure() {
        MapBinder<String, GenericAction> actionsBinder
                = MapBinder.newMapBinder(binder(), String.class, GenericAction.class);
        // Binds the existing instance rather than a class, so injection reuses
        // CustomUpdateAction.INSTANCE.
        actionsBinder.addBinding(CustomUpdateAction.NAME).toInstance(CustomUpdateAction.INSTANCE);
    }
}
