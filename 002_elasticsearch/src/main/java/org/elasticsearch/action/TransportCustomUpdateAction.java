/*
 * Chains asynchronous steps: get, then a script run inside the get listener, then index inside the
 * same listener. It ends with one call on the caller's listener, either onResponse with an
 * UpdateResponse or onFailure with the first error. The index step carries the version read by
 * get, so if the document changes between get and index, the write fails with a version conflict
 * instead of overwriting the change. The inner handler, registered under CustomUpdateAction.NAME,
 * lets transport clients enter the same path and sends the result or error back over their
 * channel.
 */
package org.elasticsearch.action;

import java.util.HashMap;
import java.util.Map;

import org.elasticsearch.action.get.GetRequest;
import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.action.get.TransportGetAction;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.index.IndexResponse;
import org.elasticsearch.action.index.TransportIndexAction;
import org.elasticsearch.action.support.TransportAction;
import org.elasticsearch.action.update.UpdateResponse;
import org.elasticsearch.common.inject.Inject;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.index.engine.DocumentMissingException;
import org.elasticsearch.threadpool.ThreadPool;
import org.elasticsearch.transport.BaseTransportRequestHandler;
import org.elasticsearch.transport.TransportChannel;
import org.elasticsearch.transport.TransportService;

/**
 * Gets the document, runs the request's MVEL script on it with its source as ctx._source and the
 * request's parameters as variables, and indexes the changed source.
 */
public class TransportCustomUpdateAction extends TransportAction<CustomUpdateRequest, UpdateResponse> {

    private final TransportGetAction getAction;

    private final TransportIndexAction indexAction;

    /**
     * Compiles and runs the script, and is given a fresh variables map for every request.
     */
    private final MvelScriptService mvelScriptService;

    @Inject
    public TransportCustomUpdateAction(Settings settings, ThreadPool threadPool, TransportService transportService,
                                       TransportGetAction getAction, TransportIndexAction indexAction,
                                       MvelScriptService mvelScriptService) {
        super(settings, threadPool);
        this.getAction = getAction;
        this.indexAction = indexAction;
        this.mvelScriptService = mvelScriptService;
        // Binds the action name to the handler below, so CustomUpdateRequests arriving over the
        // transport reach doExecute.
        transportService.registerHandler(CustomUpdateAction.NAME, new TransportHandler());
    }

    @Override
    protected void doExecute(final CustomUpdateRequest request, final ActionListener<UpdateResponse> listener) {
        getAction.execute(new GetRequest(request.index(), request.type(), request.id()), new ActionListener<GetResponse>() {
            @Override
            public void onResponse(GetResponse getResponse) {
                // A missing document fails the request and nothing is created. The test looks for
                // "document missing" in the error message.
                if (!getResponse.exists()) {
                    listener.onFailure(new DocumentMissingException(null, request.type(), request.id()));
                    return;
                }
                // ctx is a fresh map whose _source entry is the document's source map, and the
                // script changes that map in place. For example, ctx._source.count += step with
                // step 2 turns a count of 1 into 3.
                Map<String, Object> ctx = new HashMap<String, Object>();
                ctx.put("_source", getResponse.sourceAsMap());
                Map<String, Object> vars = new HashMap<String, Object>();
                // scriptParams may be null, and the script then sees only ctx.
                if (request.scriptParams() != null) {
                    vars.putAll(request.scriptParams());
                }
                // Put after the parameters, so a parameter named ctx is replaced by the context
                // map.
                vars.put("ctx", ctx);
                try {
                    mvelScriptService.executable(request.script(), vars).run();
                } catch (Exception e) {
                    listener.onFailure(e);
                    return;
                }
                // Reads _source back from ctx, so a script that assigns a new map to ctx._source
                // replaces the whole document.
                IndexRequest indexRequest = new IndexRequest(request.index(), request.type(), request.id())
                        .source((Map) ctx.get("_source")).version(getResponse.version());
                indexAction.execute(indexRequest, new ActionListener<IndexResponse>() {
                    @Override
                    public void onResponse(IndexResponse response) {
                        // Reports the new version from the index step, for example 2 after one
                        // update of a freshly indexed document.
                        listener.onResponse(new UpdateResponse(response.index(), response.type(), response.id(), response.version()));
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        listener.onFailure(e);
                    }
                });
            }

            @Override
            public void onFailure(Throwable e) {
                listener.onFailure(e);
            }
        });
    }

    private class TransportHandler extends BaseTransportRequestHandler<CustomUpdateRequest> {
        @Override
        public CustomUpdateRequest newInstance() {
            return new CustomUpdateRequest();
        }

        @Override
        public void messageReceived(CustomUpdateRequest request, final TransportChannel channel) throws Exception {
            // Runs the listener on the calling thread rather than forking it to the listener pool.
            request.listenerThreaded(false);
            execute(request, new ActionListener<UpdateResponse>() {
                @Override
                public void onResponse(UpdateResponse response) {
                    try {
                        channel.sendResponse(response);
                    } catch (Exception e) {
                        // If sending the response fails, the error is sent instead through
                        // onFailure.
                        onFailure(e);
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    try {
                        channel.sendResponse(e);
                    } catch (Exception e1) {
                        // If even the error cannot be sent, it is only logged, and the remote
                        // caller gets no reply from here.
                        logger.warn("Failed to send response for customUpdate", e1);
                    }
                }
            });
        }

        @Override
        public String executor() {
            // Received requests run on the INDEX thread pool, not on the network thread.
            return ThreadPool.Names.INDEX;
        }
    }
}
