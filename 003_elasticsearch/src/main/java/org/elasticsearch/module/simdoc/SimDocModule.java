/*
 * Registers the similar-document action with the injector. TransportSimDocAction is built eagerly
 * when the injector starts. The action-to-transport map points SimDocAction.INSTANCE at it, and
 * the name-to-action map finds SimDocAction.INSTANCE by "simdoc".
 */
package org.elasticsearch.module.simdoc;

import org.elasticsearch.action.GenericAction;
import org.elasticsearch.action.simdoc.SimDocAction;
import org.elasticsearch.action.simdoc.TransportSimDocAction;
import org.elasticsearch.action.support.TransportAction;
import org.elasticsearch.common.inject.AbstractModule;
import org.elasticsearch.common.inject.multibindings.MapBinder;

public class SimDocModule extends AbstractModule {

    protected void configure() {
        bind(TransportSimDocAction.class).asEagerSingleton();
        MapBinder<GenericAction, TransportAction> transportActionsBinder
                = MapBinder.newMapBinder(binder(), GenericAction.class, TransportAction.class);
        // The map entry links to the class binding above, so it resolves to that same eager
        // singleton rather than to a second instance.
        transportActionsBinder.addBinding(SimDocAction.INSTANCE).to(TransportSimDocAction.class).asEagerSingleton();
        MapBinder<String, GenericAction> actionsBinder
                = MapBinder.newMapBinder(binder(), String.class, GenericAction.class);
        actionsBinder.addBinding(SimDocAction.NAME).toInstance(SimDocAction.INSTANCE);
    }
}
