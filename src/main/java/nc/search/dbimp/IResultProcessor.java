/*
 * Row sink contract: begin once, process each row, then end.
 */
package nc.search.dbimp;

public interface IResultProcessor {

	public void process(DBRow row) throws Exception;

	public void end() throws Exception;

	public void begin() throws Exception;

}
