/*
 * Runs DBImp end to end against an in-memory H2 table of five voucher rows, then opens the Lucene
 * index it builds under a JUnit temporary folder and checks document counts, stored fields and
 * indexed terms. Each test changes only the settings it needs through the key and value pairs
 * given to imp. Recorder and Vanishing are row processors named by class in the settings, so they
 * report through a static flag or read PropertiesHolder instead of getting the test's state.
 */
package nc.search.dbimp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriter.MaxFieldLength;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.FSDirectory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.wltea.analyzer.lucene.IKAnalyzer;

public class DBImpTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after imp closes its connection, so
	 * DBImp sees the table through the same URL; it also lives on across tests in this JVM.
	 */
	static final String URL = "jdbc:h2:mem:voucher;DB_CLOSE_DELAY=-1";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Fills the H2 table voucher, writes the settings with the pairs of key and value put over the
	 * defaults (a null value drops the key), and runs DBImp.main on them. The index is indexdir/idx.
	 */
	static void imp(File indexdir, String... pairs) throws Exception {
		Connection con = DriverManager.getConnection(URL);
		// Because the database outlives each test, the table may already exist, hence if not
		// exists.
		con.createStatement().execute("create table if not exists voucher(id varchar(10) primary key,pk_corp varchar(10),explanation varchar(100),amount int)");
		// Merge upserts by primary key, so repeated calls still leave exactly five rows; row 4 has
		// a null explanation.
		con.createStatement().execute("merge into voucher values ('1','1183','收到四川长虹电器股份有限公司货款',100),"
				+ "('2','1183','支付长虹彩电采购款',200),('3','1001','报销差旅费',300),('4','1001',null,400),('5','1183','购买办公用品',500)");
		con.close();
		Properties p = new Properties();
		p.setProperty("url", URL);
		p.setProperty("driverclass", "org.h2.Driver");
		p.setProperty("querysql", "select id,pk_corp,explanation,amount from voucher order by id");
		p.setProperty("rowprocessor", DefaultResultProcessor.class.getName());
		p.setProperty("analyzer", IKAnalyzer.class.getName());
		p.setProperty("indexdir", indexdir.getPath());
		p.setProperty("indexname", "idx");
		p.setProperty("storedflds", "id,pk_corp,explanation");
		p.setProperty("analyzeflds", "explanation");
		// Pairs must come in even numbers, or pairs[i + 1] runs past the end.
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] == null)
				p.remove(pairs[i]);
			else
				p.setProperty(pairs[i], pairs[i + 1]);
		}
		File file = new File(indexdir, "dbimp.properties");
		FileOutputStream out = new FileOutputStream(file);
		p.store(out, null);
		out.close();
		DBImp.main(new String[] { file.getPath() });
	}

	private IndexReader open() throws Exception {
		// The true flag opens the index read-only.
		return IndexReader.open(FSDirectory.open(new File(tmp.getRoot(), "idx")), true);
	}

	private int count() throws Exception {
		IndexReader reader = open();
		try {
			return reader.numDocs();
		} finally {
			reader.close();
		}
	}

	@Test
	public void indexesEachRowAndStoresOnlyTheStoredColumns() throws Exception {
		imp(tmp.getRoot());
		IndexReader reader = open();
		assertEquals(5, reader.numDocs());
		// Document 0 being id 1 relies on rows being added in the query's id order to a fresh
		// index.
		Document doc = reader.document(0);
		assertEquals("1", doc.get("id"));
		assertEquals("1183", doc.get("pk_corp"));
		assertEquals("收到四川长虹电器股份有限公司货款", doc.get("explanation"));
		// Amount is not in storedflds, so nothing is stored for it, yet the next line shows it is
		// still indexed as a term.
		assertNull(doc.get("amount"));
		assertEquals(1, reader.docFreq(new Term("amount", "100")));
		// Only rows 1 and 2 hold the word in explanation.
		assertEquals(2, reader.docFreq(new Term("explanation", "长虹")));
		reader.close();
	}

	@Test
	public void writesEveryBatch() throws Exception {
		// With batches of 2, five rows give batches of 2, 2 and 1, so the last partial batch must
		// also be written to reach 5.
		imp(tmp.getRoot(), "indexunitnumber", "2");
		assertEquals(5, count());
	}

	@Test
	public void appendsToAnExistingIndex() throws Exception {
		imp(tmp.getRoot());
		imp(tmp.getRoot());
		// A second run adds five more documents instead of replacing the first five.
		assertEquals(10, count());
	}

	@Test
	public void refusesALockedIndex() throws Exception {
		// This open writer holds the index's write lock, and forceopen false asks DBImp not to
		// break it.
		IndexWriter other = new IndexWriter(FSDirectory.open(new File(tmp.getRoot(), "idx")), new IKAnalyzer(), true, MaxFieldLength.LIMITED);
		try {
			imp(tmp.getRoot(), "forceopen", "false");
			fail();
		} catch (Exception ex) {
			assertEquals("索引正在更新中！", ex.getMessage());
		} finally {
			other.close();
		}
	}

	@Test
	public void buildsWithoutTheAnalyzerKey() throws Exception {
		// A null value removes the key, so DBImp must build without any analyzer setting.
		imp(tmp.getRoot(), "analyzer", null);
		assertEquals(5, count());
	}

	public static class Recorder implements IResultProcessor {
		static boolean ended;

		public void begin() {
		}

		public void process(DBRow row) {
		}

		public void end() {
			ended = true;
		}
	}

	@Test
	public void aFailedQueryReachesTheCallerAfterEnd() throws Exception {
		// The flag is static and would keep a true value from an earlier run.
		Recorder.ended = false;
		try {
			// The unknown column makes the query fail; the SQLException must reach the caller, but
			// only after end has run.
			imp(tmp.getRoot(), "querysql", "select nosuchcolumn from voucher", "rowprocessor", Recorder.class.getName());
			fail();
		} catch (SQLException ex) {
			assertTrue(Recorder.ended);
		}
	}

	/** Puts a file where the index folder was, so the final flush can't write the index. */
	public static class Vanishing extends DefaultResultProcessor {
		public void begin() throws Exception {
			super.begin();
			// Removes the index folder right after begin and puts a plain file in its place, so
			// the later write fails with an IOException.
			File dir = new File(PropertiesHolder.indexdir, PropertiesHolder.indexname);
			for (File f : dir.listFiles())
				f.delete();
			dir.delete();
			dir.createNewFile();
		}
	}

	@Test(expected = IOException.class)
	public void aFailedFinalWriteReachesTheCaller() throws Exception {
		imp(tmp.getRoot(), "rowprocessor", Vanishing.class.getName());
	}
}
