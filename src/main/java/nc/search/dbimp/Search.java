/*
 * Command-line query tool that runs a Lucene query against a named index and returns each hit as a
 * DBRow of its stored fields plus a "score" entry. It reads the index directory from
 * PropertiesHolder without calling init, so the field initializer and the IKAnalyzer default
 * apply.
 */
package nc.search.dbimp;

import java.io.File;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Fieldable;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.wltea.analyzer.lucene.IKSimilarity;

public class Search {

	public static void main(String[] args) throws Exception {
		
		String indexname = "gomeindexik" ;
		String query = "pk_corp:1183 AND explanation:四川长虹 AND prepareddate:[20070329 TO 20070520]";

		int irow = 100;
		// Passing any argument requires all three: index name, hit count and query string.
		if(args !=null && args.length >0){
			indexname = args[0];
			irow = Integer.parseInt(args[1]);
			query = args[2];
		}
		long t1 = System.currentTimeMillis();
		DBRow [] rows = new Search().search(irow,query,indexname);
		long t2 = System.currentTimeMillis();
		if(rows == null || rows.length ==0){
			return ;
		}
		for(int i =0; i<rows.length;i++)
			System.out.println(rows[i].toString());
		System.out.println("get rows ="+rows.length+" costtime="+(t2 -t1)+"ms");
	}
	
	
	@SuppressWarnings("deprecation")
	public DBRow [] search(int ireturnrow,String queryStr,String indexname) throws Exception{
		// The index lives in a subdirectory named after indexname, the same path layout
		// DefaultResultProcessor writes to.
		String path = PropertiesHolder.indexdir+System.getProperty("file.separator")+indexname ;
		Directory directory = FSDirectory.open(new File(path));
		// A missing index yields null rather than an exception, as does a search with no hits;
		// main treats both as nothing to print.
		boolean isExist = IndexReader.indexExists(directory);
		directory.close();
		if(!isExist)
			return null ;
		Searcher searcher = new IndexSearcher(FSDirectory.open(new File(path)));
        searcher.setSimilarity(new IKSimilarity());
	    Analyzer analyzer = PropertiesHolder.getAnalyzer();
	    // The analyzer comes from PropertiesHolder.getAnalyzer, the same source the indexer uses,
	    // so query terms are split the way analyzed field values were.
	    QueryParser parser =   new QueryParser(Version.LUCENE_CURRENT,null,analyzer); 
	    Query query = parser.parse(queryStr);
        System.out.println("parsed query:"+query.toString());
	    long t1 = System.currentTimeMillis();
        TopDocs res  = searcher.search(query,ireturnrow); 
        long t2 = System.currentTimeMillis();
        System.out.println("search costtime="+(t2 -t1)+"ms");
        ScoreDoc hits[] = res.scoreDocs;
        if(hits == null || hits.length ==0){
        	searcher.close();
        	return null;
        }
		DBRow [] rows = new DBRow[hits.length];
        Document doc = null;
        List<Fieldable> listfld  = null ;
        for(int i=0;i <hits.length ;i++){
        	doc = searcher.doc(hits[i].doc);
        	rows[i] = new DBRow();
        	// Only stored fields come back from the index, so columns indexed without storing
        	// never appear in the returned row.
        	listfld = doc.getFields();
        	for(int j = 0;j <listfld.size();j++){
        		rows[i].setAttributeValue(listfld.get(j).name(), listfld.get(j).stringValue());
        		// The hit's score is added as a "score" attribute alongside the stored fields.
        		rows[i].setAttributeValue("score", String.valueOf(hits[i].score));
        	}
        }
        searcher.close();
        return rows ;
	}
}
