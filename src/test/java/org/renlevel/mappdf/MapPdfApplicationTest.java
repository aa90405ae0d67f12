package org.renlevel.mappdf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Imports src/test/resources/form.txt twice for one uid into the database mappdf_test on this
 * machine's MariaDB: first as a new traveller, then as a returning one.
 */
class MapPdfApplicationTest {

	private static final String URL = "jdbc:mariadb://localhost:3306/mappdf_test";

	private final JdbcTemplate db = new JdbcTemplate(new DriverManagerDataSource(URL, "root", ""));

	private void importForm() {
		// Closing the context ends each run before the next run or the queries start.
		SpringApplication.run(MapPdfApplication.class, "--spring.datasource.url=" + URL,
				"--input.file=src/test/resources/form.txt", "--uid=U42").close();
	}

	private List<List<String>> rows(String sql) {
		return db.query(sql, (rs, n) -> {
			String[] row = new String[rs.getMetaData().getColumnCount()];
			for (int i = 0; i < row.length; i++)
				row[i] = rs.getString(i + 1);
			// Arrays.asList is used because List.of rejects null, and a NULL column comes back as
			// null.
			return Arrays.asList(row);
		});
	}

	@Test
	void importsNewThenReturningTraveller() {
		// Dropping every table makes the first import start from an empty database, so U42 arrives
		// as a new traveller; otherwise rows left by an earlier run would be found.
		db.execute("DROP TABLE IF EXISTS user, travel_info, travel_diary, itinerary_detail_temp, finance_approval,"
				+ " payment_request, private_travel, accompany_family, finance_cost_temp, finance_allowance");

		importForm();
		// the field with no FieldValue line is NULL, the unknown field name is ignored, and a line with
		// no colon or an empty value does not stop the import
		assertEquals(List.of(Arrays.asList("U42", "Smith", null, "0411111111")),
				rows("SELECT uts_id, surname, preferred_name, emergency_phone FROM user"));
		// queryForObject fails unless exactly one row exists, so this also checks that the first
		// import made one travel.
		String first = db.queryForObject("SELECT id FROM travel_info", String.class);
		assertEquals(List.of(List.of("12345678", "1500")),
				rows("SELECT uts_id, total_payment_requested FROM travel_info"));
		assertEquals(List.of(List.of(first, "Tokyo", "09:00", "17:00"), List.of(first, "Kyoto", "10:00", "12:00")),
				rows("SELECT travel_id, city, start_time, end_time FROM travel_diary ORDER BY id"));
		// the file ends on the line holding 100, with no separator after it
		assertEquals(List.of(List.of(first, "5", "20", "100")),
				rows("SELECT travel_id, days, allowance_per_day, total_allowance FROM finance_allowance"));

		importForm();
		// A returning traveller adds no second user row.
		assertEquals(List.of(List.of("U42")), rows("SELECT uts_id FROM user"));
		// MAX(id) picks the second travel only while ids grow with each insert.
		String second = db.queryForObject("SELECT MAX(id) FROM travel_info", String.class);
		assertEquals(List.of(List.of(first), List.of(second)), rows("SELECT id FROM travel_info ORDER BY id"));
		assertEquals(List.of(List.of(first), List.of(first), List.of(second), List.of(second)),
				rows("SELECT travel_id FROM travel_diary ORDER BY id"));
		assertEquals(List.of(List.of(first), List.of(second)), rows("SELECT travel_id FROM finance_allowance ORDER BY id"));
	}
}
