/*
 * Runs the custom update through a transport client against an embedded node on port 9391. One
 * test goes through the request builder with a parameterized script, and the other uses
 * client.execute on an id that was never indexed. startNode waits for yellow health so the node is
 * ready before any test, and stopNode closes the client before the node.
 */
package org.elasticsearch.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;

import org.elasticsearch.action.update.UpdateResponse;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.settings.ImmutableSettings;
import org.elasticsearch.common.transport.InetSocketTransportAddress;
import org.elasticsearch.node.Node;
import org.elasticsearch.node.NodeBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CustomUpdateActionTest {
    private static Node node;
    private static TransportClient client;

    @BeforeClass
    public static void startNode() {
        // A single in-memory node without HTTP. Its cluster name must match the client's.
        node = NodeBuilder.nodeBuilder().clusterName("customupdate-test").settings(ImmutableSettings.settingsBuilder()
                .put("network.host", "127.0.0.1").put("transport.tcp.port", 9391).put("http.enabled", false)
                .put("discovery.zen.ping.multicast.enabled", false).put("gateway.type", "none")
                .put("index.store.type", "memory").put("path.data", "target/es-data")).node();
        // Requests go over the transport, so they reach the node's registered handler rather than
        // running in this JVM.
        client = new TransportClient(ImmutableSettings.settingsBuilder().put("cluster.name", "customupdate-test"))
                .addTransportAddress(new InetSocketTransportAddress("127.0.0.1", 9391));
        node.client().admin().cluster().prepareHealth().setWaitForYellowStatus().execute().actionGet();
    }

    @AfterClass
    public static void stopNode() {
        client.close();
        node.close();
    }

    @Test
    public void scriptWithParameterUpdatesTheStoredDocument() {
        // Seeds a document with count 1, which gives it version 1.
        client.prepareIndex("docs", "doc", "1").setSource("count", 1).execute().actionGet();
        CustomUpdateRequest request = new CustomUpdateRequest("docs", "doc", "1")
                .script("ctx._source.count += step").scriptParams(Collections.<String, Object>singletonMap("step", 2));

        // The script adds step 2 to count 1, leaving 3, and the index step raises the version to
        // 2.
        UpdateResponse response = new CustomUpdateRequestBuilder(client, request).execute().actionGet();

        assertEquals("1", response.id());
        assertEquals(2, response.version());
        assertEquals(3, client.prepareGet("docs", "doc", "1").execute().actionGet().sourceAsMap().get("count"));
    }

    @Test
    public void missingDocumentComesBackAsFailure() {
        // Indexes id 2 only so the docs index exists whichever test runs first. The update then
        // targets the id none, which is absent.
        client.prepareIndex("docs", "doc", "2").setSource("count", 1).execute().actionGet();
        try {
            client.execute(CustomUpdateAction.INSTANCE, new CustomUpdateRequest("docs", "doc", "none").script("ctx._source.count = 0")).actionGet();
            fail("a missing document must fail");
        } catch (Exception e) {
            // The failure crosses the transport and surfaces from actionGet, and its message names
            // the missing document.
            assertTrue(e.getMessage(), e.getMessage().contains("document missing"));
        }
    }
}
