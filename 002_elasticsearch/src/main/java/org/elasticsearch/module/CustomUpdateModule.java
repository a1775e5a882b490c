/*
 * Registers the custom update action with Elasticsearch's injector. It binds the transport action
 * as an eager singleton, maps CustomUpdateAction.INSTANCE to that transport action for
 * client.execute dispatch, and adds the name-to-action entry used to resolve the action by name.
 */
package org.elasticsearch.module;

import org.elasticsearch.action.CustomUpdateAction;
import org.elasticsearch.action.GenericAction;
import org.elasticsearch.action.TransportCustomUpdateAction;
import org.elasticsearch.action.support.TransportAction;
import org.elasticsearch.common.inject.AbstractModule;
import org.elasticsearch.common.inject.multibindings.MapBinder;

public class CustomUpdateModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(TransportCustomUpdateAction.class).asEagerSingleton();
        MapBinder<GenericAction, TransportAction> transportActionsBinder
                = MapBinder.newMapBinder(binder(), GenericAction.class, TransportAction.class);
        transportActionsBinder.addBinding(CustomUpdateAction.INSTANCE).to(TransportCustomUpdateAction.class).asEagerSingleton();
        MapBinder<String, GenericAction> actionsBinder
                = MapBinder.newMapBinder(binder(), String.class, GenericAction.class);
        actionsBinder.addBinding(CustomUpdateAction.NAME).toInstance(CustomUpdateAction.INSTANCE);
    }
}
