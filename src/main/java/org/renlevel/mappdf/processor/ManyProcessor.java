/*
 * Collects rows of values keyed by row number and inserts each row into one table with a single
 * named-parameter INSERT. Callers register columns with addField, fill rows with processField, may
 * stamp one value on every row with addValuetoAllRows, pass a template with setJdbc, and then call
 * write. Columns and row maps are linked only by expName.
 */
package org.renlevel.mappdf.processor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renlevel.mappdf.common.FieldMap;
import org.renlevel.mappdf.common.ProcessorInt;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

public class ManyProcessor implements ProcessorInt {

	/**
	 * Stays -1 until write runs with useForeignKey false; then it holds the generated id of the
	 * last row inserted.
	 */
	private int commonKey = -1;
	
	public int getCommonKey() {
		return commonKey;
	}

	private final String WHITE_SPACE = " ";
	private String tableName;
	private List<FieldMap> fieldMaps = new ArrayList<FieldMap>();
	private boolean regexMatched = true;
	
	private NamedParameterJdbcTemplate template;
	
	private boolean useForeignKey = true;
	
	public void setUseForeignKey(boolean useForeignKey) {
		this.useForeignKey = useForeignKey;
	}

	public boolean useForeignKey() {
		return useForeignKey;
	}
	

	public boolean isRegexMatched() {
		return regexMatched;
	}

	public void setRegexMatched(boolean matched) {
		this.regexMatched = matched;
	}

	/**
	 * Maps a row number to a map of expName to value; each inner map becomes one parameter source
	 * in dbquery.
	 */
	private Map<Integer, Map<String, Object>> data = new HashMap<Integer, Map<String, Object>>();

	public ManyProcessor(String tableName) {
		this.tableName = tableName;
	}

	@Override
	public void setJdbc(NamedParameterJdbcTemplate template){
		this.template = template;
	}
	
	public void processField(int rowNum, FieldMap map, Object value) {
		Map<String, Object> aRow;
		// A row is created only when rowNum exceeds the number of rows held, so rows are numbered
		// 1, 2, 3 in order. For example, with an empty map rowNum 1 creates row 1, and a later
		// rowNum 1 finds that row.
		if (rowNum > data.size()){
			aRow = new HashMap<>();
			data.put(rowNum, aRow);
		}
		else {
			aRow = data.get(rowNum);
		}
		
		aRow.put(map.getExpName(), value);
	}
	
	
	public void addValuetoAllRows(String fieldName, Object value){
		// The new column joins fieldMaps, so write includes it, but only rows that exist now get
		// the value, so call this after the last processField.
		FieldMap newMap = new FieldMap(WHITE_SPACE, fieldName);
		fieldMaps.add(newMap);
		for (Map<String, Object> aRow : data.values() ){
			aRow.put(fieldName, value);
		}
	}
	
	@Override
	public void write() {
		StringBuffer query = new StringBuffer();
		query.append("INSERT ");
		query.append("INTO ");
		query.append(tableName);
		query.append(" ");
		boolean first = true;
		// The column list and the placeholder list come from the same fieldMaps in the same order,
		// so each column lines up with its ":{name}" parameter.
		for (FieldMap map : fieldMaps){
			if (first){
				first = false;
				query.append("(");
			}
			else {
				query.append(", ");
			}
			
			// column and parameter names are always quoted, so names containing spaces work
			query.append ("`" + map.getExpName() + "`");
		}
		query.append(") ");
		
		query.append("VALUES ");
		
		first = true;
		for (FieldMap map : fieldMaps){
			if (first){
				first = false;
				query.append("(");
			}
			else {
				query.append(", ");
			}
			// For columns a and b on table t, the result is INSERT INTO t (`a`, `b`) VALUES (:{a},
			// :{b}).
			query.append(":{" + map.getExpName() + "}");
		}
		query.append(") ");
		
		System.out.println(query.toString());
		dbquery(query.toString());
	}
	
	private void dbquery(String query) {
		KeyHolder keyHolder = null;
		for (Integer i : data.keySet()) {
			keyHolder = new GeneratedKeyHolder();
			// Every row runs the same query, and each row gets a fresh key holder that asks for
			// the generated id column.
			template.update(query, new MapSqlParameterSource(data.get(i)), keyHolder, new String[] { "id" });
			
			// without a foreign key, keep the generated id of the inserted row
			if (!useForeignKey){
				commonKey = keyHolder.getKey().intValue();
			}
		}
	}

	public void addField(FieldMap map){
		fieldMaps.add(map);
	}
	
	public List<FieldMap> getFieldMaps() {
		return fieldMaps;
	}
}
