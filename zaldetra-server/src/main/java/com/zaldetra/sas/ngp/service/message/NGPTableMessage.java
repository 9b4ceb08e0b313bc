package com.zaldetra.sas.ngp.service.message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A message with tabular data as the payload.
 */
public class NGPTableMessage extends NGPMessage {

    private static final long serialVersionUID = 1L;

    /**
     * One map per row, keyed by column name. A null value is treated as an absent cell.
     */
    ArrayList<Map<String,Object>> mRowA = null;
    
    /**
     * Create new Table message with a set # rows and columns
     * @param numRows initial number of rows
     * @param expectedNumColumns expected number of columns
     */
    public NGPTableMessage(int numRows, int expectedNumColumns) {
        // All numRows rows exist from the start as empty maps. expectedNumColumns only sets each
        // map's initial capacity; it does not limit the columns.
        mRowA = new ArrayList<Map<String,Object>>(numRows);
        for(int i=0; i< numRows; i++) {
            mRowA.add(new HashMap<String,Object>(expectedNumColumns));
        }
    }
    
    /**
     * Create new tabular message with data supplied as row list mapped 
     * by column names.
     * @param mapL row data to use with this message
     */
    public NGPTableMessage(List<Map<String,Object>> mapL) {
        // The list is copied, but the row maps are the caller's own objects, so changes to them
        // show through in both places.
        mRowA = new ArrayList<Map<String,Object>>(mapL);
    }
    
    /**
     * Retrieve table data of the requested type and validate it's presence in this table.
     * @param row index
     * @param col column
     * @return data as Object
     */
    protected Object getObject(int row, String col) {
        // A row index outside 0..numRows()-1 throws IndexOutOfBoundsException. A missing column
        // and one stored as null both throw IllegalArgumentException.
        Map<String,Object> map = mRowA.get(row);
        Object value = map.get(col);
        if(value == null) {
            throw new IllegalArgumentException("Table cell ("+row+","+col+") does not exist.");
        }
        return value;
    }
    
    /**
     * Store data of any type into the table.
     * @param row
     * @param col
     * @param o
     */
    protected void setObject(int row, String col, Object o) {
        // This never adds rows, so the row must already exist. Storing null makes the cell read
        // back as missing.
        Map<String,Object> map = mRowA.get(row);
        map.put(col, o);
    }
    
    /**
     * Each getter casts, so reading with the wrong type throws ClassCastException. For example, a
     * cell set with setInteger and read with getLong.
     */
    public String getString(int row, String col) { return (String) getObject(row,col); }
    public void setString(int row, String col, String value) { setObject(row,col, value); }
    
    public Integer getInteger(int row, String col) { return (Integer) getObject(row,col); }
    public void setInteger(int row, String col, Integer value) { setObject(row,col, value); }
    
    public Long getLong(int row, String col) { return (Long) getObject(row,col); }
    public void setLong(int row, String col, Long value) { setObject(row,col, value); }
    
    public Float getFloat(int row, String col) { return (Float) getObject(row,col); }
    public void setFloat(int row, String col, Float value) { setObject(row,col, value); }
    
    public Double getDouble(int row, String col) { return (Double) getObject(row,col); }
    public void setDouble(int row, String col, Double value) { setObject(row,col, value); }
    
    public Boolean getBoolean(int row, String col) { return (Boolean) getObject(row,col); }
    public void setBoolean(int row, String col, Boolean value) { setObject(row,col, value); }

    /**
     * Check if data exists for a specific row/col combination in this table.
     * @param row
     * @param col
     * @return true if data exists
     */
    public boolean contains(int row, String col) {
        // A column that holds null reports false, the same as a column that is not there.
        Map<String,Object> map = (row>=0 && row<mRowA.size()) ? mRowA.get(row) : null;
        if(map!=null) {
            return null != map.get(col);
        }
        return false;
    }
    
    /**
     * Check if row exists in this table.
     * @param row to check for
     * @return true if exists false otherwise.
     */
    public boolean containsRow(int row) {
        return (row>=0 && row<mRowA.size() && null!=mRowA.get(row));
    }
    
    /**
     * @return Number of rows in this table.
     */
    public int numRows() {
        return mRowA.size();
    }
    
    /**
     * @return true if this table has no rows in it.
     */
    public boolean isEmpty() {
        return mRowA.isEmpty();
    }
    
    @Override
    protected void toStringFields(StringBuilder sb) {
        super.toStringFields(sb);
        
        StringBuilder tableB = new StringBuilder();
        // Output looks like "{a=1,b=x},{c=2}". Column order follows the row map's key set, which
        // for HashMap rows is not insertion order.
        if(mRowA!=null) {
            for(int i=0; i<mRowA.size(); i++) {
                if(tableB.length()!=0) { tableB.append(","); }
                
                tableB.append("{");
                Map<String,Object> row = mRowA.get(i);
                Set<String> keySet = row.keySet();
                int col = 0;
                for(String colName: keySet) {
                    if(col!=0) { tableB.append(","); }
                    Object value = row.get(colName);
                    tableB.append(colName+"="+value);
                    col++;
                }
                tableB.append("}");
            }
            
        }
        sb.append(", Table=").append(tableB.toString());
    }
    
    
}
