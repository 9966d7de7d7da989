/*
 * Writes DBRows into a Lucene index on disk, buffering them and adding them in batches. begin
 * builds the stored and analyzed field lookups, checks the index lock and opens an IndexWriter
 * that creates the index only when none exists. process buffers rows and flushes a batch each time
 * the buffer reaches indexunitnumber. end flushes the remainder, optimizes a newly created index
 * and commits, so documents from a run become visible only at that single commit.
 */
package nc.search.dbimp;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriter.MaxFieldLength;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class DefaultResultProcessor implements IResultProcessor{
	private LinkedList<DBRow > list = new LinkedList<DBRow>();
	/**
	 * Field name to stored flag; a field that is not configured is cached as false on first
	 * lookup.
	 */
	private HashMap<String,Boolean > hstoredmap = new HashMap<String,Boolean >();
	private HashMap<String,Boolean > hanalyzedmap = new HashMap<String,Boolean >();
	private IndexWriter writer = null;
	private int totalnum=0;
	/**
	 * True when an index existed before this run; only a newly created index is optimized at
	 * commit.
	 */
	private boolean isExistIndex = false ;
	
	public DefaultResultProcessor(){
		super();
	}

	public void process(DBRow row) throws Exception {
		// Prints a progress dot whenever the buffer size is a multiple of 100, including zero.
		if(list.size()%100 ==0){System.out.print(".");}
		totalnum ++ ;
		// The check runs before the add, so with indexunitnumber 1000 the 1001st row first flushes
		// rows 1 to 1000 and then starts the next batch.
		if(list.size() == PropertiesHolder.indexunitnumber){//当缓存行数达到限制时，写入索引
			flush();
			System.out.println("\nadd "+PropertiesHolder.indexunitnumber+" to index,total="+this.totalnum);
		}
		list.add(row);
	}
	
	private void flush() throws Exception{
		insertIndex(list);
		list.clear();
	}
	
	private void insertIndex(LinkedList<DBRow > list)throws Exception{
		DBRow row = null ;
		Document doc = null;
		String [] flds = null;
		for(int i=0; i < list.size();i++){
			doc = new Document();
			row = list.get(i);
	    	  flds = row.getAttributeNames();
	    	  for(int j=0;j <flds.length;j++){
	    		  // Every value is indexed as its trimmed string; field names arrive lower-cased
	    		  // from DBRow, so the configured lists match only names written in lower case.
	    		  doc.add(new Field(flds[j],row.getStringValue(flds[j]),(isStoredFld(flds[j])?Field.Store.YES:Field.Store.NO),isAnalyzedFld(flds[j])?Field.Index.ANALYZED:Field.Index.NOT_ANALYZED));
	    	  }
	    	  writer.addDocument(doc);
		}
	}
	
	private boolean isStoredFld(String fld){
		Boolean o = hstoredmap.get(fld);
		if(o !=null)
			return o.booleanValue();
		else{
			hstoredmap.put(fld, Boolean.valueOf(false));
			return false ;
		}
	}
	
	private boolean isAnalyzedFld(String fld){
		Boolean o = hanalyzedmap.get(fld);
		if(o !=null)
			return o.booleanValue();
		else{
			hanalyzedmap.put(fld, Boolean.valueOf(false));
			return false ;
		}
	}
	
	/**
	 * This class commits only in commitIndex. A failure here rolls back everything added during
	 * the whole run and reaches the caller.
	 */
	public void end() throws Exception{
		try{
			flush();
			commitIndex();
		}catch(Exception ex){
			try{
				this.writer.rollback();
			}catch(Exception exx){
				//ignore
				}
			// Without a writer, begin failed or never ran, and that failure reaches the caller.
			if(writer !=null)
				throw ex;
		}finally{
			try{writer.close();}catch(Exception ex){//ignore
			}
		}
	}
	
	private void commitIndex() throws Exception{
		long t1= 0,t2=0;
		if(!isExistIndex ){
			System.out.println("the first time to build index ,begin optimize......");
			t1 = System.currentTimeMillis();
			writer.optimize();
			t2 = System.currentTimeMillis();
			System.out.println("optimize cost time="+(t2 -t1)+"ms");
		}
		t1  = System.currentTimeMillis();
		System.out.println("begin commit......");
		writer.commit();
		t2 = System.currentTimeMillis();
		System.out.println("commit cost time="+(t2 -t1)+"ms");
		System.out.println("begin close ......");
		writer.close();
		t1 = System.currentTimeMillis();
		System.out.println("close costtime="+(t1 -t2)+"ms");
	}


	public void begin() throws Exception {
		String index_dir = PropertiesHolder.indexdir+System.getProperty("file.separator")+PropertiesHolder.indexname;
		 String [] flds = PropertiesHolder.storedflds;
		 for(int i =0 ;i <flds.length;i++){
			 hstoredmap.put(flds[i],Boolean.valueOf(true));
		 }
		 flds = PropertiesHolder.analyzedflds;
		 for(int i =0 ;i <flds.length;i++){
			 hanalyzedmap.put(flds[i],Boolean.valueOf(true));
		 }
		 Directory directory = FSDirectory.open(new File(index_dir));
		 // A leftover lock stops the run unless forceopen is set, in which case the lock is
		 // removed and indexing goes ahead.
		 if(IndexWriter.isLocked(directory)){
			 if(!PropertiesHolder.forceopen)
				 throw new Exception("索引正在更新中！");
			 else{
				 IndexWriter.unlock(directory);
			 }
		 }
		 isExistIndex = IndexReader.indexExists(directory);
		 // The third argument makes the writer create a fresh index only when none exists;
		 // otherwise documents are appended to the existing one.
		 writer = new IndexWriter(FSDirectory.open(new File(index_dir)),this.getAnalyzer(),!isExistIndex, MaxFieldLength.LIMITED);
		 writer.setMergeFactor(PropertiesHolder.mergefactor);
		
	}
	
	public Analyzer getAnalyzer() throws Exception {
		return PropertiesHolder.getAnalyzer();
	}

}
