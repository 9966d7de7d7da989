/*
 * Command-line entry that builds or extends an index. It loads the properties file named by the
 * first argument, runs DBExecutor over the query, and prints the elapsed time and the settings
 * used.
 */
package nc.search.dbimp;

public class DBImp {


	public DBImp() {
		super();
	}

	public static final void main(String[] args) throws Exception {
		String propfile = args[0];
	    // init must run first, because DBExecutor and the row processor read only the static
	    // fields it fills.
	    PropertiesHolder.getInstance().init(propfile);
	    long begin = System.currentTimeMillis();
	    (new DBExecutor()).exec();
	    long end = System.currentTimeMillis();
	    System.out.println("index build over! costime="+(end -begin)+"ms");
	    dumprop();
	}

	/**
	 * Echoes the loaded settings, including the database URL, to standard output.
	 */
	private static void dumprop(){
		StringBuffer sb = new StringBuffer("\n###dump prop:\n");
		sb.append("\nquerysql="+PropertiesHolder.querysql);
		sb.append("\nAnalyzedflds="+PropertiesHolder.strAnalyzedflds);
		sb.append("\nStoredflds="+PropertiesHolder.strStoredflds);
		sb.append("\ndburl="+PropertiesHolder.dburl);
		sb.append("\ndriverclass="+PropertiesHolder.driverclass);
		sb.append("\ndbfetchsize="+PropertiesHolder.dbfetchsize);
		sb.append("\nindexunitnumber="+PropertiesHolder.indexunitnumber);
		sb.append("\nmergefactor="+PropertiesHolder.mergefactor);
		sb.append("\nrowprocessor="+PropertiesHolder.rowprocessor);
		sb.append("\nindexdir="+PropertiesHolder.indexdir);
		sb.append("\nindexname="+PropertiesHolder.indexname);
		sb.append("\nanalyzer="+PropertiesHolder.analyzer);
		System.out.println(sb.toString());
	}
}
