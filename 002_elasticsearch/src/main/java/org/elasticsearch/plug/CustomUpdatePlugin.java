/*
 * Adds the custom update feature to a node and picks which injection module to load from the
 * node's settings. The constructor keeps the settings. modules() then checks them through
 * isClient() and returns exactly one module class: the client module, which only registers the
 * action, or CustomUpdateModule for any other node.
 */
package org.elasticsearch.plug;

import java.util.Collection;

import org.elasticsearch.common.collect.Lists;
import org.elasticsearch.common.inject.Inject;
import org.elasticsearch.common.inject.Module;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.module.CustomUpdateClientModule;
import org.elasticsearch.module.CustomUpdateModule;
import org.elasticsearch.plugins.AbstractPlugin;

public class CustomUpdatePlugin extends AbstractPlugin {
    private Settings settings;

    @Inject
    public CustomUpdatePlugin(Settings settings) {
        this.settings = settings;
    }

    @Override
    public String description() {
        return "Custom Update Plugin";
    }

    @Override
    public String name() {
        return "Custom Update Plugin";
    }

    @Override
    public Collection<Class<? extends Module>> modules() {
        Collection<Class<? extends Module>> modules = Lists.newArrayList();
        // For example, "node.client: true" yields only CustomUpdateClientModule, while an absent
        // setting counts as false and yields CustomUpdateModule.
        if (isClient()) {
            modules.add(CustomUpdateClientModule.class);
        } else {
            modules.add(CustomUpdateModule.class);
        }
        return modules;
    }

    private boolean isClient() {
        return settings.getAsBoolean("node.client", false);
    }
}
