/*
 * Fills in a CustomUpdateRequest and sends it through a client, which hands the resulting
 * UpdateResponse to a listener.
 */
package org.elasticsearch.action;

import org.elasticsearch.action.support.BaseRequestBuilder;
import org.elasticsearch.action.update.UpdateResponse;
import org.elasticsearch.client.Client;

public class CustomUpdateRequestBuilder extends BaseRequestBuilder<CustomUpdateRequest, UpdateResponse> {
	/**
	 * With no request given, the builder starts from a new, empty one.
	 */
	public CustomUpdateRequestBuilder(Client client) {
		super(client, new CustomUpdateRequest());
	}

    public CustomUpdateRequestBuilder(Client client, CustomUpdateRequest request) {
        super(client, request);
    }

    @Override
    protected void doExecute(ActionListener<UpdateResponse> listener) {
        // Sends the request through the shared action instance, the same object the client module
        // registers under "customUpdate".
        client.execute(CustomUpdateAction.INSTANCE, request, listener);
    }
}
