/*
 * Processors take a JDBC template via setJdbc, then persist their data with write.
 */
package org.renlevel.mappdf.common;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public interface ProcessorInt {
	
	public void setJdbc(NamedParameterJdbcTemplate template);

	public void write();
}
