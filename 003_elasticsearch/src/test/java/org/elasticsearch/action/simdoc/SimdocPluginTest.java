/*
 * Runs the IDF, term-frequency and similar-document actions against one local node with three
 * in-memory shards. A TransportClient connects on port 9392, seven small documents are indexed
 * into docs/doc, and every test checks results worked out from those texts. The node and client
 * are built once before all tests and closed after them. The tests only read the index, so their
 * order does not matter.
 */
package org.elasticsearch.action.simdoc;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.settings.ImmutableSettings;
import org.elasticsearch.common.transport.InetSocketTransportAddress;
import org.elasticsearch.index.engine.Engine;
import org.elasticsearch.index.service.IndexService;
import org.elasticsearch.indices.IndicesService;
import org.elasticsearch.node.Node;
import org.elasticsearch.node.NodeBuilder;
import org.elasticsearch.node.internal.InternalNode;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SimdocPluginTest {
    private static Node node;
    private static TransportClient client;

    @BeforeClass
    public static void startNode() {
        // With multicast off and gateway "none", the node stays alone and keeps no state between
        // runs. Three shards with no replicas spread the documents, so document frequencies must
        // be summed over shards.
        node = NodeBuilder.nodeBuilder().clusterName("simdoc-test").settings(ImmutableSettings.settingsBuilder()
                .put("network.host", "127.0.0.1").put("transport.tcp.port", 9392).put("http.enabled", false)
                .put("discovery.zen.ping.multicast.enabled", false).put("gateway.type", "none")
                .put("index.store.type", "memory").put("path.data", "target/es-data")
                .put("index.number_of_shards", 3).put("index.number_of_replicas", 0)).node();
        client = new TransportClient(ImmutableSettings.settingsBuilder().put("cluster.name", "simdoc-test"))
                .addTransportAddress(new InetSocketTransportAddress("127.0.0.1", 9392));
        // The whitespace analyzer keeps case and punctuation, so "report.pdf", "notes:" and
        // "(draft" are each one token. Only body stores term vectors.
        client.admin().indices().prepareCreate("docs").addMapping("doc", "{\"doc\":{\"properties\":{"
                + "\"body\":{\"type\":\"string\",\"analyzer\":\"whitespace\",\"term_vector\":\"yes\"},"
                + "\"title\":{\"type\":\"string\",\"analyzer\":\"whitespace\"}}}}").execute().actionGet();
        // Body counts: "the" 5, cat 3, dog 2, bird 1.
        index("1", "report.pdf", "the the the the the cat cat cat dog dog bird");
        index("2", "report", "cat");
        index("3", "report.draft.pdf", "dog");
        index("4", "other", "bird dog");
        // Documents 5 to 7 have empty bodies. Their titles are query-syntax characters, a title
        // that is a token of another title, and an empty title.
        index("5", "notes: (draft", "");
        index("6", "notes:", "");
        index("7", "", "");
        // Without this refresh, the indexed documents would not yet be visible to searches or to
        // document-frequency counts.
        client.admin().indices().prepareRefresh("docs").execute().actionGet();
    }

    private static void index(String id, String title, String body) {
        client.prepareIndex("docs", "doc", id).setSource("title", title, "body", body).execute().actionGet();
    }

    /**
     * Takes and releases a searcher on each of the three shards in the same way on every call, so
     * comparing two sums shows only references that the action left behind.
     */
    private static int readerReferences() {
        IndexService index = ((InternalNode) node).injector().getInstance(IndicesService.class).indexServiceSafe("docs");
        int references = 0;
        for (int shard = 0; shard < 3; shard++) {
            Engine.Searcher searcher = index.shardSafe(shard).searcher();
            references += searcher.reader().getRefCount();
            searcher.release();
        }
        return references;
    }

    @AfterClass
    public static void stopNode() {
        client.close();
        node.close();
    }

    @Test
    public void idfSumsTheDocumentFrequencyOverAllShards() {
        IDFRequest request = new IDFRequest("docs").fieldTerms(Collections.singletonMap("body", Arrays.asList("dog", "cat", "none")));
        int references = readerReferences();

        IDFResponse response = new IDFRequestBuilder(client, request).execute().actionGet();

        // Equal sums before and after mean the IDF action released every shard reader it took.
        assertEquals(references, readerReferences());

        // dog appears in the bodies of documents 1, 3 and 4 (3), and cat in documents 1 and 2 (2).
        // "none" appears nowhere yet still gets an entry of 0.
        assertEquals(3, (int) response.docFreqs().get("body").get("dog"));
        assertEquals(2, (int) response.docFreqs().get("body").get("cat"));
        assertEquals(0, (int) response.docFreqs().get("body").get("none"));
    }

    @Test
    public void termFreqLeavesOutStopWordsAndKeepsAtMostMaxTerms() {
        TermFreqRequest request = new TermFreqRequest("docs", "doc", "1").fields("body", "title").maxTerms(2);

        TermFreqResponse response = new TermFreqRequestBuilder(client, request).execute().actionGet();

        List<TermFreq> body = response.termFreqs().get("body");
        // Five occurrences of "the" put it first by count, but it must be absent. cat (3) and dog
        // (2) are kept, bird (1) falls past the limit of two, and the expected list runs from the
        // lower frequency up.
        assertEquals(2, body.size());
        assertEquals("dog", body.get(0).term());
        assertEquals(2, body.get(0).freq());
        assertEquals("cat", body.get(1).term());
        assertEquals(3, body.get(1).freq());
        // title was asked for but must not appear. Its mapping stores no term vectors.
        assertEquals(Collections.singleton("body"), response.termFreqs().keySet());
    }

    @Test
    public void simdocDropsAShortSuffixAndLeavesOutTheDocumentItself() {
        // Document 1's title "report.pdf" is searched with boost 2 and at most 100 characters, and
        // only title is returned.
        SimDocRequest request = new SimDocRequest("docs", "doc", "1")
                .fieldBoosts(Collections.singletonMap("title", 2.0f)).maxLength(100).retField("title");

        SearchResponse response = new SimDocRequestBuilder(client, request).execute().actionGet();

        // Only document 2 ("report") may match. Document 1 itself is excluded, and document 3
        // ("report.draft.pdf") must not match.
        assertEquals(1, response.hits().totalHits());
        assertEquals("2", response.hits().getAt(0).id());
        assertEquals("report", response.hits().getAt(0).field("title").value());
    }

    @Test
    public void simdocSearchesQuerySyntaxAsTextAndFindsNothingForAnEmptyTitle() {
        // Document 5's title "notes: (draft" holds query-syntax characters. Because the text is
        // searched as plain text, it matches document 6, whose title is the single token "notes:".
        SimDocRequest request = new SimDocRequest("docs", "doc", "5")
                .fieldBoosts(Collections.singletonMap("title", 1.0f)).maxLength(100).retField("title");
        SearchResponse response = new SimDocRequestBuilder(client, request).execute().actionGet();

        assertEquals(1, response.hits().totalHits());
        assertEquals("6", response.hits().getAt(0).id());
        // Document 7's empty title must give no hits at all.
        assertEquals(0, new SimDocRequestBuilder(client, new SimDocRequest("docs", "doc", "7")
                .fieldBoosts(Collections.singletonMap("title", 1.0f)).maxLength(100).retField("title")).execute().actionGet().hits().totalHits());
    }
}
