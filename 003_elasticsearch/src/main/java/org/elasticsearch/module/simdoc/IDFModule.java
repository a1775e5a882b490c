/*
 * Wires the IDF action into the node's injector. TransportIDFAction is made an eager singleton and
 * is entered in the action-to-transport map under IDFAction.INSTANCE. IDFAction.INSTANCE is
 * entered by its name in the name-to-action map, so a request named there reaches that transport
 * action.
 */
package org.elasticsearch.module.simdoc;

import org.elasticsearch.action.GenericAction;
import org.elasticsearch.action.simdoc.IDFAction;
import org.elasticsearch.action.simdoc.TransportIDFAction;
import org.elasticsearch.action.support.TransportAction;
import org.elasticsearch.common.inject.AbstractModule;
import org.elasticsearch.common.inject.multibindings.MapBinder;

public class IDFModule extends AbstractModule {

    protected void configure() {
        bind(TransportIDFAction.class).asEagerSingleton();
        MapBinder<GenericAction, TransportAction> transportActionsBinder
                = MapBinder.newMapBinder(binder(), GenericAction.class, TransportAction.class);
        transportActionsBinder.addBinding(IDFAction.INSTANCE).to(TransportIDFAction.class).asEagerSingleton();
        MapBinder<String, GenericAction> actionsBinder
                = MapBinder.newMapBinder(binder(), String.class, GenericAction.class);
        // Guice MapBinder rejects a key that is bound twice when the injector is created, so
        // IDFAction.NAME must differ from every other module's action name.
        actionsBinder.addBinding(IDFAction.NAME).toInstance(IDFAction.INSTANCE);
    }
}
