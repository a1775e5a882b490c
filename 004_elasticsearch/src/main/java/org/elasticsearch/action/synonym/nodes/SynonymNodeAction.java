/*
 * Registers the synonym cluster action as one shared instance under the name "synonymNodes", and
 * supplies both the request builder clients use and an empty response to deserialise replies into.
 */
package org.elasticsearch.action.synonym.nodes;

import org.elasticsearch.action.admin.cluster.ClusterAction;
import org.elasticsearch.client.ClusterAdminClient;

public class SynonymNodeAction extends
		ClusterAction<SynonymNodesRequest, SynonymNodesResponse, SynonymNodesRequestBuilder> {

	/**
	 * Only instance, since the constructor is private; the builder and client both refer to this
	 * object.
	 */
	public static final SynonymNodeAction INSTANCE = new SynonymNodeAction();
	public static final String NAME = "synonymNodes";

	private SynonymNodeAction() {
		super(NAME);
	}

	@Override
	public SynonymNodesRequestBuilder newRequestBuilder(ClusterAdminClient client) {
		return new SynonymNodesRequestBuilder(client);
	}

	@Override
	public SynonymNodesResponse newResponse() {
		return new SynonymNodesResponse();
	}
}
