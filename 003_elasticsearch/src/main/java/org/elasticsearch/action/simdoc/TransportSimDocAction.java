/*
 * Finds documents similar to a given one in two asynchronous steps. First, a get fetches the
 * stored values of every field named in the request's boost map. Each value is truncated and loses
 * a short trailing extension, and the values are joined into one text. Next, a DFS
 * query-then-fetch search gives each boosted field an escaped query-string clause over that text
 * and excludes the source document by its uid. Results and failures from either step go to the
 * caller's listener. TransportHandler makes the action reachable over the transport layer under
 * SimDocAction.NAME, running it on the SEARCH pool and writing the response or error to the
 * channel.
 */
package org.elasticsearch.action.simdoc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.QueryParser;
import org.elasticsearch.action.ActionListener;
import org.elasticsearch.action.get.GetRequest;
import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.action.get.TransportGetAction;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.action.search.ShardSearchFailure;
import org.elasticsearch.action.search.TransportSearchAction;
import org.elasticsearch.action.support.TransportAction;
import org.elasticsearch.client.Requests;
import org.elasticsearch.common.inject.Inject;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.index.get.GetField;
import org.elasticsearch.index.mapper.Uid;
import org.elasticsearch.index.mapper.internal.UidFieldMapper;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.QueryStringQueryBuilder;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.internal.InternalSearchResponse;
import org.elasticsearch.threadpool.ThreadPool;
import org.elasticsearch.transport.BaseTransportRequestHandler;
import org.elasticsearch.transport.TransportChannel;
import org.elasticsearch.transport.TransportService;

public class TransportSimDocAction extends TransportAction<SimDocRequest, SearchResponse> {

    private final TransportSearchAction searchAction;

    private final TransportGetAction getAction;

    @Inject
    public TransportSimDocAction(Settings settings, ThreadPool threadPool,
                                 TransportSearchAction searchAction, TransportGetAction getAction, TransportService transportService) {
        super(settings, threadPool);
        this.searchAction = searchAction;
        this.getAction = getAction;
        // The handler is registered during construction, so the action can be called from other
        // nodes as soon as it is injected.
        transportService.registerHandler(SimDocAction.NAME, new TransportHandler());
    }

    @Override
    protected void doExecute(final SimDocRequest request, final ActionListener<SearchResponse> listener) {
        /*
         * 获取document的值
         */
        final List<String> fields = new ArrayList<String>();
        // The keys of fieldBoosts serve both as the fields to fetch and as the fields to search.
        for (String field : request.fieldBoosts().keySet()) {
            fields.add(field);
        }
        // With both flags true, the get runs and its callback fires on a pool thread, not on the
        // calling thread.
        GetRequest getRequest = Requests.getRequest(request.index())
                .fields(fields.toArray(new String[fields.size()])).type(request.type()).id(request.id())
                .listenerThreaded(true).operationThreaded(true);
        getAction.execute(getRequest, new ActionListener<GetResponse>() {
            @Override
            public void onResponse(GetResponse response) {
                BoolQueryBuilder boolBuilder = QueryBuilders.boolQuery();
                Map<String, GetField> getFields = response.getFields();
                StringBuilder queryStringSb = new StringBuilder();
                if (getFields != null) {
                    // Values are appended in map order, each followed by a space.
                    for (String key : getFields.keySet()) {
                        GetField getField = getFields.get(key);
                        if (getField != null && getField.getValue() != null) {
                            String value = getField.getValue().toString();
                            // Truncation is applied to each field value separately; with maxLength
                            // 5, "hello world" becomes "hello".
                            if (value.length() > request.maxLength()) {
                                value = value.substring(0, request.maxLength());
                            }
                            // Examples: "report.pdf" becomes "report"; "name.abcdef" (6-char
                            // suffix), "arch.tar_gz" (underscore), ".bashrc" (dot at 0) and "end."
                            // (dot last) are kept as they are.
                            int index = value.lastIndexOf(".");
                            if (index > 0 && index < value.length() - 1) {
                                String suffix = value.substring(index + 1);
                                //后缀是字母和数字的，就把后缀去掉
                                if (suffix.length() < 6 && isAllAlphaNum(suffix)) {
                                    value = value.substring(0, index);
                                }
                            }
                            // A value can only be empty here if the stored value was empty or
                            // maxLength is 0; stripping always leaves at least one character.
                            if (value.length() > 0) {
                                queryStringSb.append(value).append(' ');
                            }
                        }
                    }
                }
                String queryString = queryStringSb.toString();
                // With no text in the boosted fields there is nothing to be similar to: no hits.
                if (queryString.trim().length() == 0) {
                    // An empty result with no scroll id and 0 total, successful and failed shards.
                    listener.onResponse(new SearchResponse(InternalSearchResponse.EMPTY, null, 0, 0, 0,
                            ShardSearchFailure.EMPTY_ARRAY));
                    return;
                }
                // Every field gets a clause over the full combined text, so text taken from one
                // field is also matched against the others, weighted by that field's boost.
                for (String fieldName : fields) {
                    // The text is escaped, so its query syntax characters are searched as text.
                    QueryStringQueryBuilder queryStringBuilder = new QueryStringQueryBuilder(QueryParser.escape(queryString));
                    queryStringBuilder.defaultField(fieldName);
                    queryStringBuilder.boost(request.fieldBoosts().get(fieldName));
                    boolBuilder.should(queryStringBuilder);
                }
                //去除当前文档
                Term uidTerm = UidFieldMapper.TERM_FACTORY.createTerm(Uid.createUid(request.type(), request.id()));
                boolBuilder.mustNot(QueryBuilders.termQuery(uidTerm.field(), uidTerm.text()));
                String[] retFields = request.retField();
                SearchRequest searchRequest = Requests.searchRequest(request.index());
                // DFS first collects term statistics from all shards, so scores use index-wide
                // frequencies rather than those of each shard.
                searchRequest.types(request.type()).searchType(SearchType.DFS_QUERY_THEN_FETCH).listenerThreaded(request.listenerThreaded());
                searchRequest.source(request.source());
                //将最后生成的bool查询语句加入到searchRequest中
                searchRequest.extraSource(SearchSourceBuilder.searchSource().query(boolBuilder).fields(retFields));
                searchAction.execute(searchRequest, new ActionListener<SearchResponse>() {
                    @Override
                    public void onResponse(SearchResponse response) {
                        listener.onResponse(response);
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

    /**
     * Accepts only ASCII letters and digits, so a suffix such as "中文" or "é" is not treated as an
     * extension; an empty string would return true, but the caller never passes one.
     */
    private boolean isAllAlphaNum(String src) {
        for (int i = 0; i < src.length(); ++i) {
            char c = src.charAt(i);
            if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && (c < '0' || c > '9')) {
                return false;
            }
        }
        return true;
    }

    private class TransportHandler extends BaseTransportRequestHandler<SimDocRequest> {
        @Override
        public SimDocRequest newInstance() {
            return new SimDocRequest();
        }

        @Override
        public void messageReceived(SimDocRequest request, final TransportChannel channel) throws Exception {
            // Callbacks then run on whichever thread completes the search instead of being handed
            // to another thread; they only write to the channel.
            request.listenerThreaded(false);
            execute(request, new ActionListener<SearchResponse>() {
                @Override
                public void onResponse(SearchResponse result) {
                    try {
                        channel.sendResponse(result);
                    } catch (Exception e) {
                        // If sending the result fails, an error is sent in its place, and if that
                        // also fails it is only logged.
                        onFailure(e);
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    try {
                        channel.sendResponse(e);
                    } catch (Exception e1) {
                        logger.warn("Failed to send response for SimDoc", e1);
                    }
                }
            });
        }

        @Override
        public String executor() {
            return ThreadPool.Names.SEARCH;
        }
    }
}
