/*
 * Checks Search against the index that DBImpTest.imp builds in a temporary folder: a hit comes
 * back as a DBRow holding the stored columns plus a score, a missing index or a query with no hit
 * gives null, and repeated searches must not keep files open.
 */
package nc.search.dbimp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SearchTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void returnsTheStoredFieldsOfTheRowsThatHoldAWord() throws Exception {
		DBImpTest.imp(tmp.getRoot());
		DBRow[] rows = new Search().search(10, "explanation:长虹", "idx");
		assertEquals(2, rows.length);
		for (int i = 0; i < rows.length; i++) {
			assertTrue(rows[i].getStringValue("id").matches("[12]"));
			assertTrue(rows[i].getStringValue("explanation").contains("长虹"));
			assertEquals("1183", rows[i].getStringValue("pk_corp"));
			assertTrue(Float.parseFloat(rows[i].getStringValue("score")) > 0);
			// Amount is not stored, so the row has no such attribute.
			assertNull(rows[i].getAttributeValue("amount"));
		}
	}

	@Test
	public void returnsNullForAMissingIndexOrNoHit() throws Exception {
		DBImpTest.imp(tmp.getRoot());
		assertNull(new Search().search(10, "explanation:长虹", "nosuchindex"));
		assertNull(new Search().search(10, "explanation:飞机", "idx"));
	}

	@Test
	public void closesTheIndexAfterEachSearch() throws Exception {
		DBImpTest.imp(tmp.getRoot());
		new Search().search(10, "explanation:长虹", "idx");
		// Counts open file descriptors through /proc/self/fd, which exists only on Linux; the
		// search just before sets the baseline after any one-time opens.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 10; i++) {
			new Search().search(10, "explanation:长虹", "idx");
			new Search().search(10, "explanation:飞机", "idx");
		}
		// Twenty more searches may add fewer than five descriptors, so each search must close what
		// it opens.
		assertTrue(new File("/proc/self/fd").list().length < open + 5);
	}
}
