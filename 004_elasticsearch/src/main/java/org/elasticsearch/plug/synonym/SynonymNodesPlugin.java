/*
 * Plugin entry point that decides which synonym module the node loads. The settings injected into
 * the constructor are read on each modules() call. A node with node.client set to true gets
 * SynonymNodesClientModule, which only registers the action. Every other node, including one where
 * the setting is absent, gets SynonymNodesModule.
 */
package org.elasticsearch.plug.synonym;

import java.util.Collection;

import org.elasticsearch.common.collect.Lists;
import org.elasticsearch.common.inject.Inject;
import org.elasticsearch.common.inject.Module;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.module.synonym.nodes.SynonymNodesClientModule;
import org.elasticsearch.module.synonym.nodes.SynonymNodesModule;
import org.elasticsearch.plugins.AbstractPlugin;

/**
 * 同义词操作插件
 */
public class SynonymNodesPlugin extends AbstractPlugin{
	/**
	 * Node settings captured by the injected constructor; isClient is the only reader.
	 */
	private Settings settings;
	
	@Inject
	public SynonymNodesPlugin(Settings settings){
		this.settings = settings;
	}
	
	@Override
	public String description() {
		return "SynonymNode plugin";
	}

	@Override
	public String name() {
		return "synonymplugin";
	}
	
	@Override
	@SuppressWarnings("rawtypes")
	public Collection<Class<? extends Module>> modules(){
		Collection<Class<? extends Module>> modules = Lists.newArrayList();
		// The setting defaults to false, so a node counts as a data node unless it is explicitly
		// marked as a client.
		if (isClient()){
			modules.add(SynonymNodesClientModule.class);
		}else{
			modules.add(SynonymNodesModule.class);
		}
		return modules;
	}
	
	/**
	 * 判断当前节点是client还是data
	 */
	private boolean isClient() {
		return settings.getAsBoolean("node.client", false);
	}
}
