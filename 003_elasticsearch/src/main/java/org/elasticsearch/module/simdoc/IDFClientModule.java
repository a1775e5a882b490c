/*
 * Adds IDFAction.INSTANCE under the key IDFAction.NAME to the String-to-GenericAction map binding;
 * SimdocPlugin installs this module only on client nodes.
 */
package org.elasticsearch.module.simdoc;

import org.elasticsearch.action.GenericAction;
import org.elasticsearch.action.simdoc.IDFAction;
import org.elasticsearch.common.inject.AbstractModule;
import org.elasticsearch.common.inject.multibindings.MapBinder;

public class IDFClientModule extends AbstractModule {

    protected void configure() {
        // Every module that calls newMapBinder with these types adds to one shared map instead of
        // replacing it.
        MapBinder<String, GenericAction> actionsBinder
                = MapBinder.newMapBinder(binder(), String.class, GenericAction.class);
        actionsBinder.addBinding(IDFAction.NAME).toInstance(IDFAction.INSTANCE);
    }
}
