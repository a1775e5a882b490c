/*
 * Binds TransportSynonymNodesAction as an eager singleton and enters it in the action-to-transport
 * map under SynonymNodeAction.INSTANCE. SynonymNodeAction.INSTANCE is entered under
 * SynonymNodeAction.NAME in the name-to-action map. The map entry links to the class binding, so a
 * request by that name reaches the one instance.
 */
package org.elasticsearch.module.synonym.nodes;

import org.elasticsearch.action.GenericAction;
import org.elasticsearch.action.support.TransportAction;
import org.elasticsearch.action.synonym.nodes.SynonymNodeAction;
import org.elasticsearch.action.synonym.nodes.TransportSynonymNodesAction;
import org.elasticsearch.common.inject.AbstractModule;
import org.elasticsearch.common.inject.multibindings.MapBinder;

/**
 * 在非client节点上注册transport action的module
 */
public class SynonymNodesModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(TransportSynonymNodesAction.class).asEagerSingleton();
        MapBinder<GenericAction, TransportAction> transportActionsBinder
                = MapBinder.newMapBinder(binder(), GenericAction.class, TransportAction.class);
        transportActionsBinder.addBinding(SynonymNodeAction.INSTANCE).to(TransportSynonymNodesAction.class).asEagerSingleton();
        MapBinder<String, GenericAction> actionsBinder
                = MapBinder.newMapBinder(binder(), String.class, GenericAction.class);
        // Guice MapBinder rejects a name bound twice when the injector is created, so
        // SynonymNodeAction.NAME must be unique across modules.
        actionsBinder.addBinding(SynonymNodeAction.NAME).toInstance(SynonymNodeAction.INSTANCE);
    }
}
