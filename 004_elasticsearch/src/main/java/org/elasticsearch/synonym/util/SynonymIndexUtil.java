/*
 * Indexes synonym lines in a Lucene 3.6 index and answers lookups on it. Each document holds one
 * line: every comma-separated word as an unstored exact term under "word", the whole line stored
 * and indexed under "synonym", and a stored flag of "0" or "1". buildIndex creates the index once
 * from the files FileUtils maintains. Add, update and delete each open a fresh IndexWriter,
 * commit, and then call reopen so the cached reader and searcher see the change. The directory,
 * reader, searcher and base directory are static and shared, and the public methods using them,
 * except getFile and reopen, are synchronized on the class.
 */
package org.elasticsearch.synonym.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.NIOFSDirectory;
import org.apache.lucene.store.NoLockFactory;
import org.apache.lucene.util.Version;
import org.elasticsearch.common.logging.ESLogger;
import org.elasticsearch.common.logging.Loggers;

public class SynonymIndexUtil {
    public static ESLogger logger = Loggers.getLogger(SynonymIndexUtil.class);
    /**
     * Opened lazily by the first add, update, delete or query call with the base directory that
     * call resolved. buildIndex opens its own local directory instead.
     */
    private static FSDirectory dir;
    /**
     * Created together with indexSearcher by the first query. It is replaced by reopen after
     * writes and is null until then, so writes made before any query need no refresh.
     */
    private static IndexReader reader;
    private static IndexSearcher indexSearcher;
    /**
     * The first non-null base directory passed to getFile; later ones are ignored.
     */
    private static File configFile = null;

    public static File getFile(File baseFile) {
        // Returns null only if no base directory was ever supplied. Once one is cached, the
        // argument is ignored: getFile(A) followed by getFile(B) returns A.
        if( baseFile == null && configFile == null ) {
            return null;
        }
        if( baseFile != null && configFile == null ) {
            configFile = baseFile;
        }
        return configFile;
    }
    /**
     * 构建同义词索引，索引不存在的时候，从文件中读取同义词，然后将其索引化
     */
    public static synchronized void buildIndex(File baseFile) {
        baseFile = getFile(baseFile);
        try {
            // This directory uses NoLockFactory, so the writer opened below takes no write lock on
            // it.
            FSDirectory dir = NIOFSDirectory.open(new File(baseFile, Constants.synonymIndexPath),
                    NoLockFactory.getNoLockFactory());
            // The index is built only when it is absent; an existing index is kept even if the
            // files changed since.
            if (!IndexReader.indexExists(dir)) {
                // Keys are whole lines, so a user line identical to a system line ends up flagged
                // "0". The files are read before a writer is opened, so a failed read leaves no
                // index behind and the next start builds it again.
                Map<String, String> synonymMap = getSynonymOnFile(baseFile);
                Analyzer analyzer = new StandardAnalyzer(Version.LUCENE_36);
                IndexWriterConfig iwc = new IndexWriterConfig(Version.LUCENE_36, analyzer);
                IndexWriter indexWriter = new IndexWriter(dir, iwc);
                for (Map.Entry<String, String> synonymEntry : synonymMap.entrySet()) {
                    String synonymStr = synonymEntry.getKey();
                    // 同义词不存在分隔符，那么跳过不进行索引
                    if (!synonymStr.contains(Constants.SYNONYM_WORD_SEPARATOR)) {
                        continue;
                    }
                    Document doc = new Document();
                    // NOT_ANALYZED stores each word as one exact, case-sensitive term, so the
                    // StandardAnalyzer in the config does not split it.
                    Field.Index index = Field.Index.NOT_ANALYZED;
                    for (String word : synonymStr.split(Constants.SYNONYM_WORD_SEPARATOR)) {
                        doc.add(new Field(Constants.INDEX_FIELD, word, Field.Store.NO, index));
                    }
                    doc.add(new Field(Constants.STORE_FIELD, synonymStr, Field.Store.YES, index));
                    // The flag is stored but not indexed, so it can be read back from a hit but
                    // not searched.
                    doc.add(new Field(Constants.SYSTEM_SYNONYM_FLAG, synonymEntry.getValue(), Field.Store.YES, Field.Index.NO));
                    indexWriter.addDocument(doc);
                }
                // A single commit makes all built documents visible together.
                indexWriter.commit();
                indexWriter.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 读取系统同义词文件和用户同义词文件，去掉同义词删除文件中的系统同义词，不加载进索引
     * @param baseFile
     * @return 同义词串到标志（1为系统同义词，0为用户同义词）的映射
     * @throws Exception
     */
    private static Map<String, String> getSynonymOnFile(File baseFile) throws Exception {
        Map<String, String> synonymMap = new HashMap<String, String>();
        Set<String> delSynonymSet = FileUtils.loadDelSynonym(baseFile);
        // 先读取系统同义词文件,如果索引在加载的时候，发现这些同义词在删除的文件中，那么就将其过滤
        BufferedReader systemReader = new BufferedReader(new InputStreamReader( 
                new FileInputStream(new File(baseFile, Constants.synonymFilePath)), "utf-8"));
        String systemSynonym = null;
        while( (systemSynonym = systemReader.readLine()) != null ) {
            if( !"".equals(systemSynonym) ) {
                // Only system lines are filtered by the delete file; user lines are always loaded.
                if( !delSynonymSet.contains(systemSynonym) ) {
                    synonymMap.put(systemSynonym, Constants.ISSYSTEM);
                }
            }
        }
        systemReader.close();
        // 接着读取用户的同义词文件，并且保存到synonymMap ，保存的value为0，表示非系统同义词
        BufferedReader userReader = new BufferedReader(new InputStreamReader(
                new FileInputStream(new File(baseFile, Constants.userSynonymFilePath)), "utf-8"));
        String userSynonym = null;
        while( (userSynonym = userReader.readLine()) != null ) {
            if( "".equals(userSynonym) ) {
                continue;
            }
            synonymMap.put(userSynonym, Constants.ISUSER);
        }
        userReader.close();
        return synonymMap;
    }

    /**
     * 添加同义词
     * @param synonym
     * @return
     */
    public synchronized static boolean addSynonym(File baseFile, String synonym) {
        boolean flag = false;
        IndexWriter writer = null;
        try {
        if (synonym != null && !"".equals(synonym)) {
            // Unlike the other methods, addSynonym uses baseFile directly rather than through
            // getFile.
            if (dir == null) {
                dir = FSDirectory.open(new File(baseFile, Constants.synonymIndexPath));
            }
            // Returns false if the index has not been built yet, so buildIndex must have run
            // first.
            if (!IndexReader.indexExists(dir)) {
                return flag;
            }
            Analyzer analyzer = new StandardAnalyzer(Version.LUCENE_36);
            IndexWriterConfig iwc = new IndexWriterConfig(Version.LUCENE_36, analyzer);
            writer = new IndexWriter(dir, iwc);
            Document doc = new Document();
            Field.Index index = Field.Index.NOT_ANALYZED;
            // Unlike buildIndex, a line without a comma is still indexed here, as a single word
            // term. Nothing checks for an existing document, so adding the same line twice stores
            // two documents.
            for (String string : synonym.split(Constants.SYNONYM_WORD_SEPARATOR)) {
                doc.add(new Field(Constants.INDEX_FIELD, string, Field.Store.NO, index));
            }
            doc.add(new Field(Constants.STORE_FIELD, synonym, Field.Store.YES, index));
            // The flag is "1" only when the exact line is in the delete file, and "0" otherwise.
            if (FileUtils.loadDelSynonym(baseFile).contains(synonym)) {
                doc.add(new Field(Constants.SYSTEM_SYNONYM_FLAG, Constants.ISSYSTEM, Field.Store.YES, index));
            } else {
                doc.add(new Field(Constants.SYSTEM_SYNONYM_FLAG, Constants.ISUSER, Field.Store.YES, index));
            }
            writer.addDocument(doc);
            writer.commit();
            writer.close();
            // Runs only after commit and close, so a refreshed reader sees the new document.
            reopen();
            flag = true;
        }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // Discards uncommitted changes when the failure came after the writer was opened.
            rollback(writer);
        }
        return flag;
    }

    /**
     * 同义词更新
     * @param srcSynonym
     * @param targetSynonym
     * @return
     */
    public synchronized static boolean updateIndex(File baseFile, List<String> srcSynonym, List<String> targetSynonym, String isSystem) {
        baseFile = getFile(baseFile);
        boolean flag = false;
        IndexWriter writer = null;
        try {
            // Null or empty lists return false before the index is opened.
            if (srcSynonym == null || srcSynonym.size() == 0 || targetSynonym == null || targetSynonym.size() == 0) {
                return flag;
            }

            if (dir == null) {
                dir = FSDirectory.open(new File(baseFile, Constants.synonymIndexPath));
            }
            if (!IndexReader.indexExists(dir)) {
                return flag;
            }
            Analyzer analyzer = new StandardAnalyzer(Version.LUCENE_36);
            IndexWriterConfig iwc = new IndexWriterConfig(Version.LUCENE_36, analyzer);
            writer = new IndexWriter(dir, iwc);
            for (String string : srcSynonym) {
                // Deletes by the whole-line term, removing every document that stores exactly that
                // line.
                writer.deleteDocuments(new Term(Constants.STORE_FIELD, string));
            }
            // 删除完成之后再将更新的同义词添加到索引中
            for (String string : targetSynonym) {
                Document doc = new Document();
                Field.Index index = Field.Index.NOT_ANALYZED;
                for (String word : string.split(Constants.SYNONYM_WORD_SEPARATOR)) {
                    doc.add(new Field(Constants.INDEX_FIELD, word, Field.Store.NO, index));
                }
                doc.add(new Field(Constants.STORE_FIELD, string, Field.Store.YES, index));
                // The delete file is reread for each target line. The flag is "1" only for lines
                // listed there.
                if (FileUtils.loadDelSynonym(baseFile).contains(string)) {
                    doc.add(new Field(Constants.SYSTEM_SYNONYM_FLAG, Constants.ISSYSTEM, Field.Store.YES, index));
                } else {
                    doc.add(new Field(Constants.SYSTEM_SYNONYM_FLAG, Constants.ISUSER, Field.Store.YES, index));
                }
                writer.addDocument(doc);
            }
            // Deletes and additions are committed together, so readers see either the old lines or
            // the new ones.
            writer.commit();
            writer.close();
            reopen();
            flag = true;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            rollback(writer);
        }
        return flag;
    }

    public synchronized static boolean deleteSynonym(File baseFile, String srcSynonym) {
        baseFile = getFile(baseFile);
        boolean flag = false;
        IndexWriter writer = null;
        try {
            if (srcSynonym == null || "".equals(srcSynonym)) {
                return flag;
            }
            if (dir == null) {
                dir = FSDirectory.open(new File(baseFile, Constants.synonymIndexPath));
            }
            if (!IndexReader.indexExists(dir)) {
                return flag;
            }
            Analyzer analyzer = new StandardAnalyzer(Version.LUCENE_36);
            IndexWriterConfig iwc = new IndexWriterConfig(Version.LUCENE_36, analyzer);
            writer = new IndexWriter(dir, iwc);
            // Removes every document whose stored line equals srcSynonym exactly. A line that
            // matches nothing still returns true.
            writer.deleteDocuments(new Term(Constants.STORE_FIELD, srcSynonym));
            writer.commit();
            writer.close();
            reopen();
            flag = true;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            rollback(writer);
        }
        return flag;
    }

    /**
     * 页面查询同义词的接口，按单个词精确匹配，返回包含该词的同义词串
     * @param queryStr 要查询的词
     * 该方法只查询前15条结果
     * @return
     */
    public synchronized static List<String> querySynonymIndex(File baseFile, String queryStr) {
        baseFile = getFile(baseFile);
        List<String> result = new ArrayList<String>();
        try {
            if (queryStr != null && !"".equals(queryStr)) {
                if (dir == null) {
                    dir = FSDirectory.open(new File(baseFile, Constants.synonymIndexPath));
                }
                if (!IndexReader.indexExists(dir)) {
                    return result;
                }
                // Opens the shared reader and searcher on first use; later writes refresh them
                // through reopen.
                if (indexSearcher == null) {
                    reader = IndexReader.open(dir);
                    indexSearcher = new IndexSearcher(reader);
                }
                // Matches one exact word, not a whole line. The query "b" finds "a,b,c", while
                // "a,b" matches no document because stored words never contain the separator.
                Query query = new TermQuery(new Term(Constants.INDEX_FIELD, queryStr));
                // At most PAGE_SIZE (15) hits are returned, with no paging.
                TopDocs topDocs = indexSearcher.search(query, Constants.PAGE_SIZE);
                for (ScoreDoc scoreDoc : topDocs.scoreDocs) {
                    int docId = scoreDoc.doc;
                    // A hit that is marked deleted in the cached reader is skipped.
                    if (reader.isDeleted(docId)) {
                        continue;
                    }
                    Document doc = indexSearcher.doc(docId);
                    result.add(doc.get(Constants.STORE_FIELD));
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return result;
    }

    /**
     * 分页查询同义词，page为-1时返回全部同义词；否则返回该页的同义词，最后一项为 "totalLine = " 加总行数
     * @param page 页号，从0开始
     * @param rowNum 每页行数，为0时使用默认页大小
     * @return
     */
    public synchronized static List<String> queryIndexByRowNum(File baseFile, int page, int rowNum) {
        baseFile = getFile(baseFile);
        List<String> result = new ArrayList<String>();
        try {
            if (dir == null) {
                dir = FSDirectory.open(new File(baseFile, Constants.synonymIndexPath));
            }
            if (!IndexReader.indexExists(dir)) {
                return result;
            }
            if (indexSearcher == null) {
                reader = IndexReader.open(dir);
                indexSearcher = new IndexSearcher(reader);
            }
            // 如果page为-1的话，那么就将全部同义词数据全部查询
            // 全部查询出来的那么只是将结果全部序列化
            if (page == -1) {
                Document document = null;
                // Returns every live stored string with no trailing "totalLine = " entry.
                for (int i = 0; i < reader.maxDoc(); i++) {
                    if (reader.isDeleted(i)) {
                        continue;
                    }
                    document = reader.document(i);
                    result.add(document.get(Constants.STORE_FIELD));
                }
                return result;
            }
            int start = 0;
            int end = 0;
            // A rowNum of 0 falls back to PAGE_SIZE. For example, page 2 gives start 30 and end
            // 45.
            if (rowNum == 0) {
                start = page * Constants.PAGE_SIZE;
                end = (page + 1) * Constants.PAGE_SIZE;
            } else {
                start = page * rowNum;
                end = (page + 1) * rowNum;
            }
            Document document = null;
            int i = 0;
            // numDocs counts live documents only, so it is the total reported to the caller.
            int totalLine = reader.numDocs();
            // Only start greater than the total returns an empty list. With 30 documents, page 2
            // has start 30, the loop adds nothing, and the result is just "totalLine = 30".
            if (start > totalLine) {
                return result;
            }
            // The loop scans every slot up to maxDoc, but i counts only live documents, so pages
            // are cut by live position.
            for (int j = 0; j < reader.maxDoc(); j++) {
                document = reader.document(j);
                if (document == null || reader.isDeleted(j)) {
                    continue;
                }
                if (i < start) {
                    i++;
                    continue;
                }
                if (i < end) {
                    result.add(document.get(Constants.STORE_FIELD));
                    i++;
                    continue;
                } else {
                    break;
                }
            }
            // The total entry is appended after the page's lines, so callers must strip the last
            // element.
            result.add("totalLine = " + totalLine);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Drops what a failed add, update or delete left uncommitted and releases the write lock.
     */
    private static void rollback(IndexWriter writer) {
        // The writer is null when the failure happened before it was created, for example on a
        // missing index.
        if (writer == null) {
            return;
        }
        try {
            // A failing rollback is only logged, so the original error stays the one reported.
            writer.rollback();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 重新打开indexReader
     * @throws IOException
     */
    public static void reopen() throws IOException {
        // Before the first query there is no cached reader to refresh.
        if (reader == null) {
            return;
        }
        // reopen returns the same instance when the index is unchanged, and then nothing is
        // swapped.
        IndexReader newIndexReader = reader.reopen();
        if (newIndexReader == null || newIndexReader == reader) {
            return;
        }
        // The old reader is closed only after the new one is open, and the searcher is rebuilt on
        // the new reader.
        reader.close();
        reader = newIndexReader;
        indexSearcher.close();
        indexSearcher = new IndexSearcher(reader);
    }

    /**
     * 根据同义词串，在索引中查询，该同义词串是否为系统自带的同义词
     * @param synonymWord
     * @return
     */
    public synchronized static String isSystemSynonym(File baseFile, String synonymWord) {
        baseFile = getFile(baseFile);
        try {
            if (synonymWord == null || "".equals(synonymWord)) {
                return null;
            }
            if (dir == null) {
                dir = FSDirectory.open(new File(baseFile, Constants.synonymIndexPath));
            }
            if (!IndexReader.indexExists(dir)) {
                return null;
            }
            if (indexSearcher == null) {
                reader = IndexReader.open(dir);
                indexSearcher = new IndexSearcher(reader);
            }
            // Looks up the whole line under "synonym", so the argument must equal a stored line
            // exactly.
            Query query = new TermQuery(new Term(Constants.STORE_FIELD, synonymWord));
            TopDocs topDocs = indexSearcher.search(query, Constants.PAGE_SIZE);
            // No match returns null, as do blank input, a missing index and any exception.
            if( topDocs.scoreDocs == null || topDocs.scoreDocs.length == 0 ) {
                return null;
            }
            // 该同义词串所在的文档编号，理论上是只有一个的
            int docId = topDocs.scoreDocs[0].doc;
            // A match that is marked deleted in the cached reader also yields null.
            if( reader.isDeleted(docId) ) {
                // 已经被删除的文档，直接返回null
                return null;
            }
            Document doc = indexSearcher.doc(docId);
            // Returns the stored flag, "1" for system and "0" for user.
            return doc.get(Constants.SYSTEM_SYNONYM_FLAG);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        // 出现异常时返回null
        return null;
    }

}
