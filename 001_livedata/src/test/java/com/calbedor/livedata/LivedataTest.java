/*
 * Runs the whole application once per test. start sets up an embedded Elasticsearch node and a
 * local HTTP server that records request bodies sent to /media/put, then makes that server the
 * JVM's HTTP proxy. receive sets the mode, starts a Spring context, passes messages straight to
 * the listener, and drains the single-thread executor before closing the context. After that,
 * onlyDocument refreshes the index and checks both its alias and its single stored document.
 */
package com.calbedor.livedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.calbedor.livedata.entity.MessageParameter;
import com.calbedor.livedata.parse.DanmuMsgDataParse;
import com.calbedor.livedata.util.DateTimeUtil;
import com.sun.net.httpserver.HttpServer;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.common.settings.ImmutableSettings;
import org.elasticsearch.node.Node;
import org.elasticsearch.node.NodeBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.rabbit.core.ChannelAwareMessageListener;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public class LivedataTest {
    /**
     * Fixed when the class loads. The tests expect index and alias names to end in this yyyy-MM-dd
     * date.
     */
    private static final String TODAY = DateTimeUtil.longToString(System.currentTimeMillis(), "yyyy-MM-dd");
    /**
     * Holds up to 10 upload bodies; add throws IllegalStateException once the queue is full.
     */
    private static final BlockingQueue<String> UPLOADS = new ArrayBlockingQueue<String>(10);
    private static Node node;
    private static HttpServer uploadServer;

    @BeforeClass
    public static void start() throws Exception {
        // A single in-memory node with no HTTP, no multicast discovery and no persisted gateway.
        // Its cluster name and transport port must match the --es arguments that receive passes.
        node = NodeBuilder.nodeBuilder().clusterName("livedata-test").settings(ImmutableSettings.settingsBuilder()
                .put("network.host", "127.0.0.1").put("transport.tcp.port", 9394).put("http.enabled", false)
                .put("discovery.zen.ping.multicast.enabled", false).put("gateway.type", "none")
                .put("index.store.type", "memory").put("path.data", "target/es-data")).node();
        // Port 0 lets the OS pick a free port, which is read back below for the proxy setting.
        uploadServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        uploadServer.createContext("/media/put", exchange -> {
            // Records the exact body, so the danmu test can compare it with the message it sent.
            UPLOADS.add(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            // The length 2 matches the two bytes of "ok" written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        uploadServer.start();
        // The http.proxyHost and http.proxyPort properties route plain-HTTP java.net connections
        // to this server, and that is how the danmu upload reaches the handler above.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(uploadServer.getAddress().getPort()));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream, and the > 0 test also stops on a zero-length read.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @AfterClass
    public static void stop() {
        uploadServer.stop(0);
        node.close();
    }

    private static void receive(String mode, String... messages) {
        // Set before the context starts, because RabbitmqConfiguration reads this static field
        // while it builds the queue, virtual-host and service beans.
        MainApplication.COMMOND_PARAMETER = mode;
        // The cluster name and es.port=9394 lead to the embedded node. mq.rabbitmq.port=1 gives
        // the listener container a port where no broker is expected, so messages arrive only
        // through the direct onMessage calls below.
        ConfigurableApplicationContext context = new SpringApplicationBuilder(MainApplication.class)
                .run("--es.cluster-name=livedata-test", "--es.port=9394", "--mq.rabbitmq.port=1");
        try {
            // Calls the listener bean directly with a null channel, bypassing the broker.
            ChannelAwareMessageListener listener = context.getBean(ChannelAwareMessageListener.class);
            for (String message : messages) {
                listener.onMessage(new Message(message.getBytes(StandardCharsets.UTF_8), new MessageProperties()), null);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            // onMessage hands work to the one-thread myExecutor. Shutting it down and waiting up
            // to 30 seconds lets queued messages finish before the context closes.
            ThreadPoolExecutor executor = context.getBean("myExecutor", ThreadPoolTaskExecutor.class).getThreadPoolExecutor();
            executor.shutdown();
            try {
                executor.awaitTermination(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            context.close();
        }
    }

    private static Map<String, Object> onlyDocument(String index, String alias) {
        // A refresh makes just-indexed documents visible to search; without it totalHits could be
        // 0.
        node.client().admin().indices().prepareRefresh(index).execute().actionGet();
        // Checks the cluster metadata to confirm that the alias is attached to this exact index.
        assertTrue(node.client().admin().cluster().prepareState().execute().actionGet().state().metaData()
                .index(index).aliases().containsKey(alias));
        SearchResponse response = node.client().prepareSearch(index).execute().actionGet();
        // Exactly one hit is required, so each test must write into an index name that no other
        // test uses.
        assertEquals(1, response.hits().totalHits());
        return response.hits().getAt(0).sourceAsMap();
    }

    @Test
    public void heartbeatIsIndexedByRoomWithTheDatedAliasAndTimeInSeconds() throws Exception {
        // The time 1500000000123 ms is expected to come back as 1500000000 seconds, and the extra
        // field must not be stored.
        receive("1", "{\"room_id\":\"r1\",\"user_id\":\"u1\",\"time\":1500000000123,\"extra\":\"x\"}");

        // The index is live-heartbeat- plus room_id, and the dated alias live-heartbeat-<date> is
        // shared across rooms.
        Map<String, Object> source = onlyDocument("live-heartbeat-r1", "live-heartbeat-" + TODAY);
        assertEquals(1500000000, ((Number) source.get("time")).longValue());
        assertEquals("u1", source.get("user_id"));
        assertFalse(source.containsKey("extra"));
    }

    @Test
    public void danmuIsUploadedThenIndexedByRoomWithTheDatedAlias() throws Exception {
        String danmu = "{\"touserid\":\"room9\",\"fromuserid\":\"u2\",\"content\":\"hi\",\"pauseseconds\":3}";
        receive("2", danmu);

        // The upload is checked first. poll waits up to 10 seconds and returns null if nothing
        // arrived.
        assertEquals(danmu, UPLOADS.poll(10, TimeUnit.SECONDS));
        Map<String, Object> source = onlyDocument("live-danmu-room9", "live-danmu-" + TODAY);
        assertEquals("hi", source.get("content"));
        assertEquals(3, source.get("pauseseconds"));
    }

    @Test
    public void aMissingRoomGivesADatedIndexThatLeavesTheAliasToEveryRoom() throws Exception {
        // Uses two separate contexts: the first message has no room_id, and the second has r2.
        receive("1", "{\"imei\":\"i1\"}");
        receive("1", "{\"room_id\":\"r2\",\"imei\":\"i2\"}");

        // Without room_id the index becomes live-heartbeat-none-<date>, yet it gets the same dated
        // alias as the per-room indices, so a search through the alias covers both.
        assertEquals("i1", onlyDocument("live-heartbeat-none-" + TODAY, "live-heartbeat-" + TODAY).get("imei"));
        assertEquals("i2", onlyDocument("live-heartbeat-r2", "live-heartbeat-" + TODAY).get("imei"));
        // Calls the danmu parser directly, with no context or upload. A message without touserid
        // gets the index live-danmu-none-<date>.
        MessageParameter danmu = new DanmuMsgDataParse().parseData("{\"content\":\"hi\"}");
        assertEquals("live-danmu-none-" + TODAY, danmu.getIndex());
        assertEquals("live-danmu-" + TODAY, danmu.getAliases());
    }
}
