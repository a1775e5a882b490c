/*
 * Returns terms and frequencies from one document's term vectors, grouped by field. The request is
 * routed by index, type and id to one copy of the shard that holds the document. There, the
 * document's Lucene number is found through its _uid term and each requested field's term vector
 * is read. Stop words from SimDocConfig are skipped, and the remaining terms pass through a
 * TopTermFreqQueue sized by maxTerms. The queue is then drained into a list per field. Fields
 * without a term vector, or left with no terms, are not included in the response.
 */
package org.elasticsearch.action.simdoc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;
import org.apache.lucene.index.TermFreqVector;
import org.elasticsearch.ElasticSearchException;
import org.elasticsearch.action.support.single.shard.TransportShardSingleOperationAction;
import org.elasticsearch.cluster.ClusterService;
import org.elasticsearch.cluster.ClusterState;
import org.elasticsearch.cluster.block.ClusterBlockException;
import org.elasticsearch.cluster.block.ClusterBlockLevel;
import org.elasticsearch.cluster.routing.ShardIterator;
import org.elasticsearch.common.inject.Inject;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.index.engine.Engine;
import org.elasticsearch.index.mapper.Uid;
import org.elasticsearch.index.mapper.internal.UidFieldMapper;
import org.elasticsearch.index.service.IndexService;
import org.elasticsearch.index.shard.service.IndexShard;
import org.elasticsearch.indices.IndicesService;
import org.elasticsearch.threadpool.ThreadPool;
import org.elasticsearch.transport.TransportService;

public class TransportTermFreqAction extends TransportShardSingleOperationAction<TermFreqRequest, TermFreqResponse> {

    private final IndicesService indicesService;

    /**
     * 构造函数
     */
    @Inject
    public TransportTermFreqAction(Settings settings, ThreadPool threadPool,
                                   ClusterService clusterService, TransportService transportService,
                                   IndicesService indicesService) {
        super(settings, threadPool, clusterService, transportService);
        this.indicesService = indicesService;
    }

    @Override
    protected ClusterBlockException checkGlobalBlock(ClusterState state, TermFreqRequest request) {
        // Uses the READ block level, because this only reads one document.
        return state.blocks().globalBlockedException(ClusterBlockLevel.READ);
    }

    @Override
    protected ClusterBlockException checkRequestBlock(ClusterState state, TermFreqRequest request) {
        return state.blocks().indexBlockedException(ClusterBlockLevel.READ, request.index());
    }

    @Override
    protected String executor() {
        return ThreadPool.Names.GET;
    }

    @Override
    protected TermFreqRequest newRequest() {
        return new TermFreqRequest();
    }

    @Override
    protected TermFreqResponse newResponse() {
        return new TermFreqResponse();
    }

    @Override
    protected TermFreqResponse shardOperation(TermFreqRequest request, int shardId) throws ElasticSearchException {
        IndexService indexService = indicesService.indexServiceSafe(request.index());
        IndexShard indexShard = indexService.shardSafe(shardId);
        // The searcher is taken before the try, so a missing index or shard throws unwrapped and
        // there is nothing to release; once taken, it is released on every path.
        Engine.Searcher searcher = indexShard.searcher();
        try {
            IndexReader topLevelReader = searcher.reader();
            TermFreqResponse response = new TermFreqResponse(new HashMap<String, List<TermFreq>>());
            // Uid.createUid builds the value stored in the _uid field for this type and id, and
            // the first matching document is used.
            Term idTerm = new Term(UidFieldMapper.NAME, Uid.createUid(request.type(), request.id()));
            List<String> fields = request.fields();
            TermDocs termDocs = topLevelReader.termDocs(idTerm);
            // When no document matches, the response holds an empty map, not an error.
            if (termDocs.next()) {
                //获取停止词
                Map<String, Integer> stopWords = SimDocConfig.getStopWords();
                int docNumber = termDocs.doc();
                for (String field : fields) {
                    // Returns null when the field was indexed without term vectors; such fields
                    // are skipped.
                    TermFreqVector tfv = topLevelReader.getTermFreqVector(docNumber, field);
                    if (tfv == null || tfv.size() <= 0) {
                        continue;
                    }
                    TopTermFreqQueue ttfq = new TopTermFreqQueue(request.maxTerms());
                    String[] terms = tfv.getTerms();
                    int[] freqs = tfv.getTermFrequencies();
                    for (int i = 0; i < terms.length; i++) {
                        String term = terms[i];
                        //将停止词去除
                        if (stopWords.get(term) != null) {
                            continue;
                        }
                        // Once the queue holds its maximum, each further insert either replaces
                        // the entry the queue ranks lowest or is dropped.
                        ttfq.insertWithOverflow(new TermFreq(term, freqs[i]));
                    }
                    if (ttfq.size() > 0) {
                        List<TermFreq> termFreqList = new ArrayList<TermFreq>();
                        TermFreq termFreq = null;
                        // pop returns null when the queue is empty, which ends the loop; the list
                        // follows the queue's pop order.
                        while ((termFreq = ttfq.pop()) != null) {
                            termFreqList.add(termFreq);
                        }
                        response.termFreqs().put(field, termFreqList);
                    }
                }
            }
            termDocs.close();
            return response;
        } catch (Exception ex) {
            throw new ElasticSearchException("获取termfreq失败", ex);
        } finally {
            searcher.release();
        }
    }

    @Override
    protected ShardIterator shards(ClusterState state, TermFreqRequest request) throws ElasticSearchException {
        // No routing or preference is passed, so the shard is chosen from index, type and id
        // alone.
        return clusterService.operationRouting().getShards(clusterService.state(), request.index(), request.type(), request.id(), null, null);
    }

    @Override
    protected String transportAction() {
        // The single-shard action is registered under this name.
        return TermFreqAction.NAME;
    }
}
