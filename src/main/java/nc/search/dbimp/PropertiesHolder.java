/*
 * Loads the indexing settings from a properties file into public static fields that every other
 * class reads directly. getInstance returns one lazily created holder, and its init fills those
 * fields. getAnalyzer builds the text analyzer named in them, or an IKAnalyzer when none is named.
 */
package nc.search.dbimp;

import java.io.FileInputStream;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.lucene.analysis.Analyzer;
import org.wltea.analyzer.lucene.IKAnalyzer;

public class PropertiesHolder {
	private static PropertiesHolder m_holder = null ;
    private Properties props = null;
    public static String dburl = null;
    public static String driverclass = null;
    public static int indexunitnumber = 1000;
    public static String rowprocessor = "db.DefaultResultProcessor";
    public static String analyzer = null;
    public static String querysql = null;
    public static String [] storedflds = null;
    public static String strStoredflds = null;
    public static String strAnalyzedflds = null;
    public static String [] analyzedflds = null;
    public static String indexname = null;
    public static String indexdir = "d:/search/";
    public static int mergefactor = 100;
    public static int dbfetchsize = 100;
    public static boolean forceopen = false ;
    
    public static PropertiesHolder getInstance(){
    	if(m_holder ==null)
    		m_holder = new PropertiesHolder();
    	return m_holder ;
    }

    public void init(String filename) throws Exception{
        this.props = new Properties();
        FileInputStream in = new FileInputStream(filename);
        try{
        	this.props.load(in);
        }finally{
        	in.close();
        }
        // init overwrites every field, so a key with no default here, such as rowprocessor or
        // indexdir, becomes null rather than keeping its initializer; note that the keys url and
        // analyzeflds differ from the field names.
        dburl =   props.getProperty("url");
        driverclass = this.props.getProperty("driverclass");
        // Numeric settings fall back to the given defaults when absent, and non-numeric text fails
        // with NumberFormatException.
        indexunitnumber = Integer.parseInt(props.getProperty("indexunitnumber","1000"));
        dbfetchsize = Integer.parseInt(props.getProperty("dbfetchsize","100"));
        rowprocessor = this.props.getProperty("rowprocessor");
        analyzer = props.getProperty("analyzer");
        querysql = this.props.getProperty("querysql");
        indexname = props.getProperty("indexname");
        indexdir = props.getProperty("indexdir");
        forceopen = Boolean.parseBoolean(props.getProperty("forceopen","false"));
        mergefactor = Integer.parseInt(props.getProperty("mergefactor","100"));
        strStoredflds = props.getProperty("storedflds");
        // Both storedflds and analyzeflds must be present, since the raw value goes straight to
        // StringTokenizer; tokens are not trimmed, so "id, name" yields "id" and " name".
        StringTokenizer st = new StringTokenizer(strStoredflds,",");
        storedflds = new String[st.countTokens()];
        for(int i =0; i<storedflds.length;i++)
        	storedflds[i] = st.nextToken();
        strAnalyzedflds = props.getProperty("analyzeflds");
        st = new StringTokenizer(strAnalyzedflds,",");
        analyzedflds = new String[st.countTokens()];
        for(int i =0;i <analyzedflds.length;i++)
        	analyzedflds[i] = st.nextToken();
    }
    
    public String getProp(String key){
		return this.props.getProperty(key);
    }
    
	@SuppressWarnings("deprecation")
	public static Analyzer getAnalyzer() throws Exception{
    	// A fresh analyzer is built on each call, loaded by class name and created through its
    	// no-argument constructor.
    	if(analyzer == null)
    		return new IKAnalyzer();
    	else
    		return (Analyzer)(PropertiesHolder.class.getClassLoader().loadClass(analyzer)).newInstance();
    }
}
