/*
 * Chooses the Guice modules a node loads from the node.client setting. Client nodes get the three
 * client modules, which only register actions in the shared action map, while other nodes get
 * TermFreqModule, SimDocModule and IDFModule. The injected settings are kept so modules() can read
 * the flag.
 */
package org.elasticsearch.plug.simdoc;

import java.util.Collection;

import org.elasticsearch.common.collect.Lists;
import org.elasticsearch.common.inject.Inject;
import org.elasticsearch.common.inject.Module;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.module.simdoc.IDFClientModule;
import org.elasticsearch.module.simdoc.IDFModule;
import org.elasticsearch.module.simdoc.SimDocClientModule;
import org.elasticsearch.module.simdoc.SimDocModule;
import org.elasticsearch.module.simdoc.TermFreqClientModule;
import org.elasticsearch.module.simdoc.TermFreqModule;
import org.elasticsearch.plugins.AbstractPlugin;

public class SimdocPlugin extends AbstractPlugin {

    /**
     * Node settings supplied by injection and read only by isClient().
     */
    private Settings settings;

    @Inject
    public SimdocPlugin(Settings settings) {
        this.settings = settings;
    }

    /**
     * The description of the plugin.
     */
    @Override
    public String description() {
        return "ElasticSearch-SimDoc Plugin";
    }

    /**
     * The name of the plugin.
     */
    @Override
    public String name() {
        return "ElasticSearch-SimDoc Plugin";
    }

    /**
     * Returns the client modules on a client node, otherwise the node modules.
     */
    @Override
    public Collection<Class<? extends Module>> modules() {
        Collection<Class<? extends Module>> modules = Lists.newArrayList();
        // Exactly one set of three modules is added, never both, in the order TermFreq, SimDoc,
        // IDF.
        if (isClient()) {
            modules.add(TermFreqClientModule.class);
            modules.add(SimDocClientModule.class);
            modules.add(IDFClientModule.class);
        } else {
            modules.add(TermFreqModule.class);
            modules.add(SimDocModule.class);
            modules.add(IDFModule.class);
        }
        return modules;
    }

    private boolean isClient() {
        // A missing node.client key counts as false, so such a node loads the node modules.
        return settings.getAsBoolean("node.client", false);
    }
}
