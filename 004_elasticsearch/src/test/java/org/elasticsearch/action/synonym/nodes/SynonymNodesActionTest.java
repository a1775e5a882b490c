/*
 * Tests the synonym node action end to end. Setup empties the synonym index folder, writes a
 * system synonym file, a user synonym file and an empty delete file under
 * target/synonym-test-config, then starts one node on port 9393 with that path as its config, with
 * a TransportClient attached. Each test calls run with a type code such as AS, DS, US, QIBW or
 * QIBP and checks the flag, the result string or the files' lines. Node, files and index are
 * shared by all tests, so each test works on its own words.
 */
package org.elasticsearch.action.synonym.nodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.settings.ImmutableSettings;
import org.elasticsearch.common.transport.InetSocketTransportAddress;
import org.elasticsearch.node.Node;
import org.elasticsearch.node.NodeBuilder;
import org.elasticsearch.synonym.util.SynonymIndexUtil;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SynonymNodesActionTest {
    private static final File CONFIG = new File("target/synonym-test-config");
    private static final File SYNONYM = new File(CONFIG, "ansj/synonym");
    private static Node node;
    private static TransportClient client;

    @BeforeClass
    public static void startNode() throws Exception {
        // Emptying the index folder and rewriting the three files below gives every run the same
        // start, whatever earlier runs added or deleted.
        File index = new File(SYNONYM, "index");
        index.mkdirs();
        for (File file : index.listFiles()) {
            file.delete();
        }
        // Three system lines, each a comma-separated group of synonyms.
        Files.write(new File(SYNONYM, "synonym.dir").toPath(), "电脑,计算机\n番茄,西红柿\n土豆,马铃薯\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(SYNONYM, "usersynonym.dir").toPath(), "手机,移动电话\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(SYNONYM, "synonymdelete.dir").toPath(), new byte[0]);
        node = NodeBuilder.nodeBuilder().clusterName("synonym-test").settings(ImmutableSettings.settingsBuilder()
                .put("network.host", "127.0.0.1").put("transport.tcp.port", 9393).put("http.enabled", false)
                .put("discovery.zen.ping.multicast.enabled", false).put("gateway.type", "none")
                .put("path.conf", CONFIG.getAbsolutePath()).put("path.data", "target/es-data")).node();
        client = new TransportClient(ImmutableSettings.settingsBuilder().put("cluster.name", "synonym-test"))
                .addTransportAddress(new InetSocketTransportAddress("127.0.0.1", 9393));
    }

    @AfterClass
    public static void stopNode() {
        client.close();
        node.close();
    }

    /**
     * The cluster has one node, so exactly one node answer is expected and returned. querySize and
     * target may be null where a type does not use them.
     */
    private static SynonymNodeResponse run(String type, String word, String querySize, String target) {
        SynonymNodesResponse response = new SynonymNodesRequestBuilder(client.admin().cluster()).setType(type)
                .setSynonymWord(word).setQuerySize(querySize).setTargetSynonymWord(target).execute().actionGet();
        assertEquals(1, response.nodes().length);
        return response.nodes()[0];
    }

    private static List<String> lines(String file) throws Exception {
        return Files.readAllLines(new File(SYNONYM, file).toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void addedLineIsWrittenToTheUserFileAndFoundByWord() throws Exception {
        // After an add, the line must be in usersynonym.dir, and a query by either of its words
        // returns the whole line followed by ";".
        assertTrue(run("AS", "苹果,平果", null, null).getFlag());

        assertTrue(lines("usersynonym.dir").contains("苹果,平果"));
        assertEquals("苹果,平果;", run("QIBW", "平果", null, null).getResult());
    }

    @Test
    public void deletedSystemLineGoesIntoTheDeleteFile() throws Exception {
        // Before the delete, the system line is found, which shows that the delete below is what
        // removes it.
        assertEquals("电脑,计算机;", run("QIBW", "电脑", null, null).getResult());

        assertTrue(run("DS", "电脑,计算机", null, null).getFlag());

        // The system line is recorded in synonymdelete.dir, and from then on neither a word query
        // nor a QIBP listing shows it.
        assertTrue(lines("synonymdelete.dir").contains("电脑,计算机"));
        assertEquals("", run("QIBW", "电脑", null, null).getResult());
        assertFalse(run("QIBP", "100", "-1", null).getResult().contains("电脑,计算机"));
    }

    @Test
    public void deletedUserLineLeavesTheUserFile() throws Exception {
        assertTrue(run("AS", "汽车,轿车", null, null).getFlag());

        assertTrue(run("DS", "汽车,轿车", null, null).getFlag());

        assertFalse(lines("usersynonym.dir").contains("汽车,轿车"));
        assertEquals("", run("QIBW", "轿车", null, null).getResult());
    }

    @Test
    public void aUserLineWhoseIndexDeleteFailsIsWrittenBack() throws Exception {
        assertTrue(run("AS", "火车,列车", null, null).getFlag());
        // A second IndexWriter holds Lucene's write lock on the synonym index, so the action
        // cannot change the index and its delete must report failure.
        IndexWriter holder = new IndexWriter(FSDirectory.open(new File(SYNONYM, "index")),
                new IndexWriterConfig(Version.LUCENE_36, new StandardAnalyzer(Version.LUCENE_36)));
        try {
            assertFalse(run("DS", "火车,列车", null, null).getFlag());
        } finally {
            holder.close();
        }

        // The user line that was taken out for the failed delete must be back in the file.
        assertTrue(lines("usersynonym.dir").contains("火车,列车"));
    }

    @Test
    public void aMissingDeleteFileLosesNoUserLineAndLeavesNoIndexLock() throws Exception {
        assertTrue(run("AS", "飞机,航班", null, null).getFlag());
        File delete = new File(SYNONYM, "synonymdelete.dir");
        File moved = new File(SYNONYM, "synonymdelete.moved");
        // With the delete file moved away, each of the four calls below is expected to return
        // false.
        assertTrue(delete.renameTo(moved));
        try {
            assertFalse(run("AS", "飞机,航班", null, null).getFlag());
            assertFalse(run("US", "飞机,航班", null, "飞机,客机").getFlag());
            assertFalse(SynonymIndexUtil.updateIndex(CONFIG.getAbsoluteFile(), Arrays.asList("飞机,航班"),
                    Arrays.asList("飞机,客机"), "0"));
            assertFalse(SynonymIndexUtil.addSynonym(CONFIG.getAbsoluteFile(), "飞机,客机"));
        } finally {
            // Moved back in finally, because the other tests share these files.
            assertTrue(moved.renameTo(delete));
        }

        assertTrue(lines("usersynonym.dir").contains("飞机,航班"));
        // The earlier user line survives all four failed calls and is still found by its word.
        assertEquals("飞机,航班;", run("QIBW", "航班", null, null).getResult());
        // A new add succeeding afterwards shows that the failed calls left no index lock behind.
        assertTrue(run("AS", "轮船,客轮", null, null).getFlag());
    }

    @Test
    public void updatedUserLineRewritesTheUserFile() throws Exception {
        // word is the existing line and target is its replacement.
        assertTrue(run("US", "手机,移动电话", null, "手机,移动电话,手提电话").getFlag());

        assertFalse(lines("usersynonym.dir").contains("手机,移动电话"));
        assertTrue(lines("usersynonym.dir").contains("手机,移动电话,手提电话"));
        assertEquals("手机,移动电话,手提电话;", run("QIBW", "手提电话", null, null).getResult());
    }

    @Test
    public void pageHoldsItsRowsAndTheTotalAndAPagePastTheEndIsEmpty() {
        // split drops a trailing empty piece, so two rows plus the "totalLine = " entry give 3,
        // whether or not the result ends in ";".
        String[] page = run("QIBP", "2", "1", null).getResult().split(";");

        assertEquals(3, page.length);
        assertTrue(page[2], page[2].startsWith("totalLine = "));
        // Only the third argument changes from the call above, from "1" to "100", and the result
        // must then be empty.
        assertEquals("", run("QIBP", "2", "100", null).getResult());
    }
}
