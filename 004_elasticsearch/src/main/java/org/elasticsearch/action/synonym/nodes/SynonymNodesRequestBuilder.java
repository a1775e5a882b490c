/*
 * Fluent builder that fills a SynonymNodesRequest through chained setters and sends it via the
 * cluster admin client to the synonym action.
 */
package org.elasticsearch.action.synonym.nodes;

import org.elasticsearch.action.ActionListener;
import org.elasticsearch.action.admin.cluster.support.BaseClusterRequestBuilder;
import org.elasticsearch.client.ClusterAdminClient;

public class SynonymNodesRequestBuilder extends
		BaseClusterRequestBuilder<SynonymNodesRequest, SynonymNodesResponse> {

	public SynonymNodesRequestBuilder(ClusterAdminClient client) {
		// Starts from an empty request; unset fields stay null until a setter is called.
		super(client, new SynonymNodesRequest());
	}

	public SynonymNodesRequestBuilder setSynonymWord(String synonymWord) {
		request.setSynonymWord(synonymWord);
		return this;
	}

	public SynonymNodesRequestBuilder setQuerySize(String querySize) {
		request.setQuerySize(querySize);
		return this;
	}

	public SynonymNodesRequestBuilder setType(String type) {
		request.setType(type);
		return this;
	}

	public SynonymNodesRequestBuilder setTargetSynonymWord(
			String targetSynonymWord) {
		request.setTargetSynonymWord(targetSynonymWord);
		return this;
	}

	@Override
	public void doExecute(ActionListener<SynonymNodesResponse> listener) {
		// Dispatching with SynonymNodeAction.INSTANCE routes the request to the transport action
		// registered under its name.
		client.execute(SynonymNodeAction.INSTANCE, request, listener);
	}

}
