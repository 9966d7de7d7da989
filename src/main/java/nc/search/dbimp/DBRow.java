/*
 * Holds one record as case-insensitive name/value pairs and remembers the order in which names
 * were first set, so output follows column order.
 */
package nc.search.dbimp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DBRow implements Serializable{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Values keyed by lower-cased name.
	 */
	private Hashtable<String,Object > hrow = new Hashtable<String,Object >();
	/**
	 * Lower-cased names in first-set order, without duplicates.
	 */
	private ArrayList<String> sortedFld = new ArrayList<String>();
    
	public void setAttributeValue(String key,Object value) {
        if (key == null)
            return;
        // A null value removes the entry from hrow but leaves the name in sortedFld, so the name
        // still appears in getAttributeNames and reads back as "" through getStringValue.
        if (value == null) {
            this.hrow.remove(key.toLowerCase());
        } else {
            this.hrow.put(key.toLowerCase(),value);
            setFld(key.toLowerCase());
        }
    }
	
	private void setFld(String fld){
		// The linear scan keeps the list free of repeats; setting "ID" and then "id" records "id"
		// only once.
		for(int i=0; i < sortedFld.size();i++){
			if(sortedFld.get(i).equals(fld))
				return;//已经存在则不再添加
		}
		sortedFld.add(fld);
	}
	
	public String[] getAttributeNames() {
		if(sortedFld != null && sortedFld.size()>0){
			return sortedFld.toArray(new String[sortedFld.size()]);
		}else{//旧的方式,不能保证顺序
			Enumeration en = this.hrow.keys();
		        Vector v = new Vector();
		        while (en.hasMoreElements()) {
		            v.addElement((String) en.nextElement());
		        }
		        String[] arsKey = new String[v.size()];
		        v.copyInto(arsKey);
		        return arsKey;
		}
    }
	
	public Object getAttributeValue(String attributeName) {
        return this.hrow.get(attributeName.toLowerCase());
    }
	
	public String getStringValue(String attrname){
		if(attrname==null){
			return "";
		}else{
			Object o = this.getAttributeValue(attrname);
			return o!=null?o.toString().trim():"";
		}
	}
	
	/**
	 * Produces tab-prefixed name:value pairs, for example "\tid:7\tname:abc".
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		for(int i=0 ;i < sortedFld.size();i++){
			sb.append("\t"+sortedFld.get(i)+":" + getStringValue(sortedFld.get(i)));
		}
		return sb.toString();
	}

}
