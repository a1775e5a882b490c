/*
 * Sums per-field, per-term document frequencies over the active primary shards of the requested
 * indices. On each shard, shardOperation opens a searcher and asks the index reader for the
 * document frequency of every listed term in every listed field, returning a field -> term ->
 * count map. The broadcast framework gathers one result per shard into an array, and newResponse
 * walks that array, counting failures and adding the counts of matching field and term pairs
 * together. Only the merged counts are placed in the IDFResponse that is returned.
 */
package org.elasticsearch.action.simdoc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.elasticsearch.ElasticSearchException;
import org.elasticsearch.action.ShardOperationFailedException;
import org.elasticsearch.action.support.DefaultShardOperationFailedException;
import org.elasticsearch.action.support.broadcast.BroadcastShardOperationFailedException;
import org.elasticsearch.action.support.broadcast.TransportBroadcastOperationAction;
import org.elasticsearch.cluster.ClusterService;
import org.elasticsearch.cluster.ClusterState;
import org.elasticsearch.cluster.block.ClusterBlockException;
import org.elasticsearch.cluster.block.ClusterBlockLevel;
import org.elasticsearch.cluster.routing.GroupShardsIterator;
import org.elasticsearch.cluster.routing.ShardRouting;
import org.elasticsearch.common.inject.Inject;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.index.engine.Engine;
import org.elasticsearch.index.shard.service.IndexShard;
import org.elasticsearch.indices.IndicesService;
import org.elasticsearch.threadpool.ThreadPool;
import org.elasticsearch.transport.TransportService;

public class TransportIDFAction
        extends TransportBroadcastOperationAction<IDFRequest, IDFResponse, IDFShardRequest, IDFShardResponse> {

    /**
     * Used only by shardOperation to find the local IndexShard from the index name and shard id
     * carried by the shard request.
     */
    private final IndicesService indicesService;

    /**
     * 构造函数
     */
    @Inject
    public TransportIDFAction(Settings settings, ThreadPool threadPool,
                              ClusterService clusterService, TransportService transportService,
                              IndicesService indicesService) {
        super(settings, threadPool, clusterService, transportService);
        this.indicesService = indicesService;
    }

    @Override
    protected ClusterBlockException checkGlobalBlock(ClusterState state, IDFRequest request) {
        // Checked at METADATA level, not READ, so only a metadata block on the cluster stops this
        // request.
        return state.blocks().globalBlockedException(ClusterBlockLevel.METADATA);
    }

    @Override
    protected ClusterBlockException checkRequestBlock(ClusterState state, IDFRequest request, String[] concreteIndices) {
        // The same METADATA level applies per index, to every concrete index the request resolved
        // to.
        return state.blocks().indicesBlockedException(ClusterBlockLevel.METADATA, concreteIndices);
    }

    @Override
    protected String executor() {
        // Shard lookups run on the MERGE thread pool, not the SEARCH pool.
        return ThreadPool.Names.MERGE;
    }

    @Override
    protected IDFRequest newRequest() {
        return new IDFRequest();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected IDFResponse newResponse(IDFRequest request, AtomicReferenceArray shardsResponses, ClusterState clusterState) {
        int successfulShards = 0;
        int failedShards = 0;
        List<ShardOperationFailedException> shardFailures = null;
        Map<String, Map<String, Integer>> docFreqs = new HashMap<String, Map<String, Integer>>();
        for (int i = 0; i < shardsResponses.length(); i++) {
            Object shardResponse = shardsResponses.get(i);
            if (shardResponse == null) {
                // a non active shard, ignore...
            } else if (shardResponse instanceof BroadcastShardOperationFailedException) {
                failedShards++;
                if (shardFailures == null) {
                    shardFailures = new ArrayList<ShardOperationFailedException>();
                }
                shardFailures.add(new DefaultShardOperationFailedException((BroadcastShardOperationFailedException) shardResponse));
            } else {
                successfulShards++;
                // An entry that is neither null nor a failure is counted as successful even when
                // it carries no counts.
                if (!(shardResponse instanceof IDFShardResponse)) {
                    continue;
                }
                IDFShardResponse resp = (IDFShardResponse) shardResponse;
                Map<String, Map<String, Integer>> shardDocFreqs = resp.idfResponse().docFreqs();
                if (shardDocFreqs != null && shardDocFreqs.size() > 0) {
                    for (String field : shardDocFreqs.keySet()) {
                        // A field whose map is null or empty is skipped, so it never appears in
                        // the merged result as an empty entry.
                        if (shardDocFreqs.get(field) == null || shardDocFreqs.get(field).size() <= 0) {
                            continue;
                        }
                        Map<String, Integer> dfMap = docFreqs.get(field);
                        if (dfMap == null) {
                            // The first shard's map for a field is stored as is, and counts from
                            // later shards are then added into that same map object.
                            docFreqs.put(field, shardDocFreqs.get(field));
                        } else {
                            Map<String, Integer> shardDfMap = shardDocFreqs.get(field);
                            for (String term : shardDfMap.keySet()) {
                                Integer freq = dfMap.get(term);
                                if (freq == null) {
                                    dfMap.put(term, shardDfMap.get(term));
                                } else {
                                    // The Integer is unboxed, summed and boxed again; put is still
                                    // needed because the boxed value in the map does not change in
                                    // place.
                                    freq += shardDfMap.get(term);
                                    dfMap.put(term, freq);
                                }
                            }
                        }
                    }
                }
            }
        }
        IDFResponse idfResponse = new IDFResponse();
        idfResponse.docFreqs(docFreqs);
        return idfResponse;
    }

    @Override
    protected IDFShardRequest newShardRequest() {
        return new IDFShardRequest();
    }

    @Override
    protected IDFShardRequest newShardRequest(ShardRouting shard, IDFRequest request) {
        return new IDFShardRequest(shard.index(), shard.id(), request);
    }

    @Override
    protected IDFShardResponse newShardResponse() {
        return new IDFShardResponse();
    }

    @Override
    protected IDFShardResponse shardOperation(IDFShardRequest request) throws ElasticSearchException {
        // Any failure, including the index or shard not being present on this node, is rethrown as
        // an ElasticSearchException and so becomes a shard failure in newResponse. The searcher is
        // released on every path.
        Engine.Searcher searcher = null;
        try {
            IndexShard indexShard = indicesService.indexServiceSafe(request.index()).shardSafe(request.shardId());
            searcher = indexShard.searcher();
            IndexReader reader = searcher.reader();
            Map<String, List<String>> fieldTerms = request.idfRequest().fieldTerms();
            Map<String, Map<String, Integer>> docFreqs = new HashMap<String, Map<String, Integer>>();
            if (fieldTerms != null && fieldTerms.size() > 0) {
                for (String field : fieldTerms.keySet()) {
                    List<String> texts = fieldTerms.get(field);
                    if (texts == null || texts.size() <= 0) {
                        continue;
                    }
                    Map<String, Integer> dfMap = new HashMap<String, Integer>();
                    int docFreq;
                    for (String text : texts) {
                        // The term text is not analyzed here, so it has to match the indexed term
                        // exactly; otherwise the count is 0.
                        docFreq = reader.docFreq(new Term(field, text));
                        // If a text is listed twice, the second put writes the same count over the
                        // first.
                        dfMap.put(text, docFreq);
                    }
                    docFreqs.put(field, dfMap);
                }
            }
            IDFResponse idfResponse = new IDFResponse();
            idfResponse.docFreqs(docFreqs);
            return new IDFShardResponse(idfResponse);
        } catch (Exception e) {
            throw new ElasticSearchException("获取idf出错", e);
        } finally {
            if (searcher != null) {
                searcher.release();
            }
        }
    }

    @Override
    protected GroupShardsIterator shards(ClusterState clusterState, IDFRequest request, String[] concreteIndices) {
        // Only primaries are used, one copy per shard id, so no document is counted twice through
        // a replica; with true, a group is still produced for a primary that has no active copy,
        // and that group gives the null entry skipped in newResponse.
        return clusterState.routingTable().activePrimaryShardsGrouped(concreteIndices, true);
    }

    @Override
    protected String transportAction() {
        // Shard-level transport requests are registered under this name.
        return IDFAction.NAME;
    }
}
