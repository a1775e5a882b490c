/*
 * Declares the "customUpdate" action as one shared object that pairs CustomUpdateRequest with
 * UpdateResponse and creates request builders bound to a client.
 */
package org.elasticsearch.action;

import org.elasticsearch.action.update.UpdateResponse;
import org.elasticsearch.client.Client;

public class CustomUpdateAction extends Action<CustomUpdateRequest, UpdateResponse, CustomUpdateRequestBuilder> {
	
	/**
	 * The constructor is private, so this is the only instance; the request builder and the client
	 * module both refer to it.
	 */
	public static final CustomUpdateAction INSTANCE = new CustomUpdateAction();
    public static final String NAME = "customUpdate";
    
	private CustomUpdateAction() {
		super(NAME);
	}

	@Override
	public UpdateResponse newResponse() {
		return new UpdateResponse();
	}

	@Override
	public CustomUpdateRequestBuilder newRequestBuilder(Client client) {
		return new CustomUpdateRequestBuilder(client);
	}

}
