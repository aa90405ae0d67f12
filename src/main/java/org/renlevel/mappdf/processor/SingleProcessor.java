/*
 * Implements ProcessorInt, but write and setJdbc have empty bodies, so a template passed in is not
 * kept and calling write touches no database.
 */
package org.renlevel.mappdf.processor;

import java.util.ArrayList;
import java.util.List;

import org.renlevel.mappdf.common.FieldMap;
import org.renlevel.mappdf.common.ProcessorInt;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class SingleProcessor implements ProcessorInt{

	private String baseQuery;
	private List<FieldMap> fieldMaps = new ArrayList<FieldMap>();

	@Override
	public void write() {
		
	}

	@Override
	public void setJdbc(NamedParameterJdbcTemplate template) {
		
	}

	
	
}
