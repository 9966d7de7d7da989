/*
 * Streams the rows of one configured SQL query into a row processor chosen by class name in
 * PropertiesHolder. exec loads the processor and calls begin. It turns each result row into a
 * DBRow keyed by column name with string values and hands it to process. end is called from the
 * finally block, so it still runs when the connection or the query fails.
 */
package nc.search.dbimp;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

public class DBExecutor {
	
	/**
	 * Loads the driver class by name before DriverManager looks it up; the URL must carry any
	 * credentials, since none are passed separately.
	 */
	public Connection getConn() throws Exception{
		Class.forName(PropertiesHolder.driverclass) ;	
		Connection con = DriverManager.getConnection(PropertiesHolder.dburl);
		con.setAutoCommit(true);
		return con;
	}
	
	public void exec() throws Exception{
		IResultProcessor processor = getProcessor();
		String sql = PropertiesHolder.querysql ;
		Connection con = null;
		Statement stmt = null ;
		ResultSet rs = null ;
		int irownum = 0;
		try{
			long t1 = System.currentTimeMillis();
			con = this.getConn() ;
			stmt = con.createStatement() ;
			// A fetch size of zero or less leaves the driver's own default in place.
			if(PropertiesHolder.dbfetchsize >0)
				stmt.setFetchSize(PropertiesHolder.dbfetchsize);
			rs = stmt.executeQuery(sql) ;
			ResultSetMetaData rsmd = rs.getMetaData() ;
			DBRow row = null ;
			processor.begin();
			while(rs.next()){
				row = new DBRow();
				// JDBC columns are 1-based, so the loop runs from 1 through getColumnCount
				// inclusive.
				for(int i =1;i <rsmd.getColumnCount()+1;i++){
					String value = rs.getString(i);
					row.setAttributeValue(rsmd.getColumnName(i), value);
				}
				processor.process(row);
				irownum ++ ;
			}
			long t2 = System.currentTimeMillis();
			System.out.println("\nprocess rowset(query,adddoc) over.cost time="+(t2-t1) +"ms and rownum="+irownum);
		}catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		}finally{
			try{
				if(con !=null)
					con.close();
				if(stmt !=null)
					stmt.close();
				if(rs != null)
					rs=null;
			}catch(Exception e){}
			processor.end();
		}
		System.out.println("query rows="+irownum);
	}

	private IResultProcessor getProcessor() throws Exception{
		return (IResultProcessor)(this.getClass().getClassLoader().loadClass(PropertiesHolder.rowprocessor)).newInstance();
	}

}
