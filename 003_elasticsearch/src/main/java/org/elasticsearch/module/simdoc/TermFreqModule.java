/*
 * Registers the term-frequency action with the injector. TransportTermFreqAction is made an eager
 * singleton and mapped as the transport action of TermFreqAction.INSTANCE, and that instance is
 * mapped under its name "termFreq" so that lookups by name find it.
 */
package org.elasticsearch.module.simdoc;

import org.elasticsearch.action.GenericAction;
import org.elasticsearch.action.simdoc.TermFreqAction;
import org.elasticsearch.action.simdoc.TransportTermFreqAction;
import org.elasticsearch.action.support.TransportAction;
import org.elasticsearch.common.inject.AbstractModule;
import org.elasticsearch.common.inject.multibindings.MapBinder;

public class TermFreqModule extends AbstractModule {

    protected void configure() {
        bind(TransportTermFreqAction.class).asEagerSingleton();
        MapBinder<GenericAction, TransportAction> transportActionsBinder
                = MapBinder.newMapBinder(binder(), GenericAction.class, TransportAction.class);
        transportActionsBinder.addBinding(TermFreqAction.INSTANCE).to(TransportTermFreqAction.class).asEagerSingleton();
        MapBinder<String, GenericAction> actionsBinder
                = MapBinder.newMapBinder(binder(), String.class, GenericAction.class);
        // MapBinder fails at injector creation on a duplicate key, so "termFreq" must not be bound
        // by any other module.
        actionsBinder.addBinding(TermFreqAction.NAME).toInstance(TermFreqAction.INSTANCE);
    }
}
