/*
 * Binds the synonym node action's single instance under its name in the multibound map from action
 * names to GenericAction instances; the plugin installs this module only on nodes configured as
 * clients.
 */
package org.elasticsearch.module.synonym.nodes;

import org.elasticsearch.action.GenericAction;
import org.elasticsearch.action.synonym.nodes.SynonymNodeAction;
import org.elasticsearch.common.inject.AbstractModule;
import org.elasticsearch.common.inject.multibindings.MapBinder;

/**
 * 注册action的module
 */
public class SynonymNodesClientModule extends AbstractModule{

    @Override
    protected void configure() {
        MapBinder<String, GenericAction> actionsBinder = MapBinder.newMapBinder(binder(), String.class, GenericAction.class);
        actionsBinder.addBinding(SynonymNodeAction.NAME).toInstance(SynonymNodeAction.INSTANCE);
    }
}
