/*
 * Reads a text file of name/value records and stores their values in database tables through a
 * list of ManyProcessor objects. Before scanning, it counts the user rows for the configured uid,
 * and that count decides whether a user processor heads the list. The file is cut into records at
 * lines holding only dashes or whitespace. Each record goes to the first field map, in list order,
 * whose import name matches; pattern-matched processors take a row number from the name's suffix.
 * After the scan the processors are written in order, and the travel_info key is added as
 * travel_id to later processors that use a foreign key.
 */
package org.renlevel.mappdf;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.renlevel.mappdf.common.FieldMap;
import org.renlevel.mappdf.processor.ManyProcessor;
import org.renlevel.mappdf.transform.PhyRecord;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.util.StringUtils;

/**
 * Spring Boot injects the data source while building this bean and then calls run, so conn and
 * template exist before the import starts.
 */
@SpringBootApplication
public class MapPdfApplication implements CommandLineRunner {
	/**
	 * Path of the text file to import, read from the input.file property and handed to openFile by
	 * run.
	 */
	@Value("${input.file}")
	private String inputFile;
	/**
	 * Processors in the order createList builds them. doWork offers records in this order and
	 * update writes in it, so the positions of the user and travel_info processors matter.
	 */
	private List<ManyProcessor> processList;
	/**
	 * Counts records that found a field map across the whole scan; doScan logs the total once the
	 * input is read.
	 */
	private int matchcnt = 0;
	/**
	 * Set by createList from the user lookup; zero selects the list that has the user processor
	 * first.
	 */
	private int userCount = 0;

	/**
	 * The id looked up in the user table; for a new user it is added as uts_id to every user row.
	 */
	@Value("${uid}")
	private String uid;

	/**
	 * Given to each processor in update before that processor writes.
	 */
	private NamedParameterJdbcTemplate template;
	/**
	 * A single connection taken when the data source is injected. It serves only the count query
	 * in createList and is closed at the end of openFile.
	 */
	private Connection conn;

	/**
	 * Spring calls this while creating the bean, before run. The connection is therefore held from
	 * startup until openFile closes it.
	 */
	@Autowired
	private void setDataSource(DataSource ds) throws SQLException {
		conn = ds.getConnection();
		template = new NamedParameterJdbcTemplate(ds);
	}

	private static Logger log = Logger.getLogger("main");

	public static void main(String[] args) {
		// Starts Spring Boot, which injects the data source and then calls run.
		SpringApplication.run(MapPdfApplication.class, args);
	}

	/**
	 * The command-line arguments are not used; the file path comes from inputFile.
	 */
	public void run(String... args) throws Exception {
		log.info("Map ddd now running...");
		openFile(inputFile);
	}

	/**
	 * foreignKey starts at -1, meaning no key yet. Once a processor reporting useForeignKey()
	 * false has written, its common key becomes foreignKey, and each later processor that uses a
	 * foreign key gets it as travel_id on all rows before writing. travel_info is set that way in
	 * both lists, so tables after it receive its key. A foreign-key processor reached while the
	 * key is still -1 writes without travel_id.
	 */
	public void update() {
		int foreignKey = -1;
		for (ManyProcessor processor : processList) {
			processor.setJdbc(template);
			if (processor.useForeignKey()&&  foreignKey != -1)
				processor.addValuetoAllRows("travel_id", foreignKey);
			processor.write();
			// The common key is read after this processor's write, so it is the value the
			// processor holds once its rows are stored.
			if(!processor.useForeignKey())
				foreignKey =processor.getCommonKey();
		}
	}
	
	/**
	 * Runs the whole import for one file: open the reader, build the processors, scan, add the uid
	 * for a new user, write, then close the connection. A missing file makes the Scanner
	 * constructor throw FileNotFoundException before any database query runs.
	 */
	public void openFile(String fileName) throws Exception {
		File file = new File(fileName);
		Scanner reader = new Scanner(file);
		// createList also sets userCount from the user lookup, so it has to run before the
		// userCount check in this method.
		processList = this.createList();
		// The reader is closed in finally so it is released even when the scan throws.
		try {
			doScan(reader);
		} finally {
			reader.close();
		}
		// A userCount of 0 means no user row exists for this uid. In that case createList put the
		// user table first, so index 0 is that table, and it receives the uid.
		if (userCount == 0)
			processList.get(0).addValuetoAllRows("uts_id", uid);

		// update runs after the uid step so the user rows already carry uts_id when they are
		// written.
		update();
		// The connection served only the count query; every write goes through template.
		conn.close();
	}

	/**
	 * Builds one record per group of lines ended by a separator line or the end of the input, and
	 * passes each non-empty record to doWork. For example, the lines "A: 1", "B: 2", "---", "C: 3"
	 * give a record with A and B, then one with C.
	 */
	private void doScan(Scanner reader) {
		// offset rises once per outer pass, including passes that meet only a separator. With "A:
		// 1", "---", "---", "C: 3", record A gets offset 1, the pass on the second "---" uses 2,
		// and record C gets 3.
		int offset = 0;
		// hasNext is false once only whitespace remains, so trailing blank lines end the scan
		// without another pass.
		while (reader.hasNext()) {
			offset++;
			PhyRecord rec = new PhyRecord();
			rec.setOffset(offset);
			String line = reader.nextLine();
			// The inner loop consumes the separator line that ends it, so the next outer pass
			// starts on the line after that separator.
			while (notEOFandNotEOR(line)) {
				// The name is the text before the first colon and the value all the text after it,
				// so a value may itself hold colons. A line with no colon is a name with an empty
				// value.
				String[] strs = line.split(":", 2);
				rec.add(strs[0].trim(), strs.length > 1 ? strs[1].trim() : "");
				// The end of the input ends the record as a separator line does.
				line = reader.hasNextLine() ? reader.nextLine() : "";
			}
			// A pass that began on a separator line has no fields and is not offered to the
			// processors.
			if (rec.getSize() > 0) {
				doWork(rec);
			}
		}
		log.info("Matches:"+matchcnt);
	}

	/**
	 * Counts the user rows for uid, then builds the processor list. Both branches build the same
	 * nine processors with the same field maps in the same order; a zero count adds a user
	 * processor in front. Only the user and travel_info processors are set to exact name
	 * comparison, and the rest keep ManyProcessor's default matching mode.
	 */
	private List<ManyProcessor> createList() {

		List<ManyProcessor> result = new ArrayList<ManyProcessor>();

		try {
			PreparedStatement sta = conn.prepareStatement("select count(*) as num from user where uts_id=?");
			sta.setString(1, uid);
			ResultSet rs = sta.executeQuery();
			// count(*) without GROUP BY always returns exactly one row, so the result of next() is
			// not checked.
			rs.next();
			// userCount holds the number of user rows with this uts_id, and only whether it is zero
			// is used. If the query fails, the import stops rather than treat the uid as new.
			userCount = rs.getInt("num");
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// Existing user: the list starts with travel_info and holds no user processor, so no user
		// row is written.
		if (userCount > 0) {
			ManyProcessor travinfoTable = new ManyProcessor("travel_info");
			travinfoTable.setRegexMatched(false);
			// Marks travel_info as the processor whose common key update passes on as travel_id.
			travinfoTable.setUseForeignKey(false);
			FieldMap userid = new FieldMap("UTS ID Number", "uts_id");
			FieldMap travtype = new FieldMap("Travel Type", "travel_type");
			FieldMap travpurpose = new FieldMap("Purpose", "travel_purpose");
			FieldMap expout = new FieldMap("Outcome", "expected_outcome");
			FieldMap days = new FieldMap("Days Away", "total_travel_days");
			FieldMap leaveformsent = new FieldMap("Leave Form", "form_sent_supervisor");
			FieldMap privatedays = new FieldMap("Days of Private Travel", "private_travel_days");
			FieldMap totalfincost = new FieldMap("TOTAL AMOUNT APPROVED", "total_finance_cost");
			FieldMap ecoclass = new FieldMap("Economy Class", "economy_class");
			FieldMap creditholder = new FieldMap("Credit Card Holder", "credit_card_holder");
			FieldMap signature = new FieldMap("Signature Name", "traveller_signature");
			FieldMap signaturedate = new FieldMap("Signature_Date", "traveller_sign_date");
			FieldMap paymentrequest = new FieldMap("AMOUNTGRAND TOTAL Total Payments plus Total Advance",
					"total_payment_requested");
			travinfoTable.addField(userid);
			travinfoTable.addField(travtype);
			travinfoTable.addField(travpurpose);
			travinfoTable.addField(expout);
			travinfoTable.addField(days);
			travinfoTable.addField(leaveformsent);
			travinfoTable.addField(privatedays);
			travinfoTable.addField(totalfincost);
			travinfoTable.addField(ecoclass);
			travinfoTable.addField(creditholder);
			travinfoTable.addField(signature);
			travinfoTable.addField(signaturedate);
			travinfoTable.addField(paymentrequest);

			ManyProcessor diaryTable = new ManyProcessor("travel_diary");
			FieldMap date = new FieldMap("Diary Date", "date");
			FieldMap loca = new FieldMap("Location", "city");
			FieldMap premises = new FieldMap("Premesis", "premises");
			FieldMap start = new FieldMap("Start", "start_time");
			FieldMap end = new FieldMap("End", "end_time");
			FieldMap duration = new FieldMap("Duration", "duration");
			FieldMap purpose = new FieldMap("Diary Purpose", "business_purpose");
			diaryTable.addField(date);
			diaryTable.addField(loca);
			diaryTable.addField(start);
			diaryTable.addField(end);
			diaryTable.addField(premises);
			diaryTable.addField(duration);
			diaryTable.addField(purpose);

			ManyProcessor itidetTable = new ManyProcessor("itinerary_detail_temp");
			FieldMap depDate = new FieldMap("Dep Date", "departure_date");
			FieldMap loc = new FieldMap("Dep Location", "departure_location");
			FieldMap ardate = new FieldMap("ARRIVAL Date", "arrival_date");
			FieldMap ardest = new FieldMap("ARRIVAL Dest", "arrival_destination");
			FieldMap purp = new FieldMap("PURPOSE", "journey_purpose");
			FieldMap dfat = new FieldMap("DFAT", "risk_level_number");
			itidetTable.addField(depDate);
			itidetTable.addField(loc);
			itidetTable.addField(ardate);
			itidetTable.addField(ardest);
			itidetTable.addField(purp);
			itidetTable.addField(dfat);

			ManyProcessor finappTable = new ManyProcessor("finance_approval");
			FieldMap finappname = new FieldMap("FinApp_Name", "name");
			FieldMap appaudamt = new FieldMap("FinApp_AUD Amt", "amount_aud");
			FieldMap company = new FieldMap("FinApp_Co", "company");
			FieldMap orgunit = new FieldMap("FinApp_Org", "org_unit");
			FieldMap location = new FieldMap("FinApp_Loc", "location");
			FieldMap finappactivity = new FieldMap("FinApp_Act", "activity_code");
			FieldMap findate = new FieldMap("FinApp_Date", "date");
			finappTable.addField(finappname);
			finappTable.addField(appaudamt);
			finappTable.addField(company);
			finappTable.addField(orgunit);
			finappTable.addField(location);
			finappTable.addField(finappactivity);
			finappTable.addField(findate);

			ManyProcessor supplierTable = new ManyProcessor("payment_request");
			FieldMap suppname = new FieldMap("SUPPLIER NAME", "supplier_name");
			FieldMap otherdetails = new FieldMap("ADDRESSOTHER DETAILS", "other_details");
			FieldMap suppcurrency = new FieldMap("Supplier Currency", "currency");
			FieldMap suppamt = new FieldMap("Supplier Amount", "amount");
			supplierTable.addField(suppname);
			supplierTable.addField(otherdetails);
			supplierTable.addField(suppamt);
			supplierTable.addField(suppcurrency);

			ManyProcessor priTravelTable = new ManyProcessor("private_travel");

			FieldMap priTravelname = new FieldMap("Associated Private Travel", "travel_name");
			FieldMap priTravelstart = new FieldMap("PRIVATE TRAVEL Start", "start_date");
			FieldMap priTravelend = new FieldMap("Private Travel End", "end_date");
			priTravelTable.addField(priTravelname);
			priTravelTable.addField(priTravelstart);
			priTravelTable.addField(priTravelend);

			ManyProcessor accompanyTable = new ManyProcessor("accompany_family");
			FieldMap familyName = new FieldMap("Family Name", "name");
			FieldMap relaShip = new FieldMap("Relationship", "relationship");
			FieldMap familyStart = new FieldMap("Family Start", "start_date");
			FieldMap familyEnd = new FieldMap("Family End", "end_date");
			accompanyTable.addField(familyName);
			accompanyTable.addField(relaShip);
			accompanyTable.addField(familyStart);
			accompanyTable.addField(familyEnd);

			ManyProcessor finCostTable = new ManyProcessor("finance_cost_temp");

			FieldMap ctgcode = new FieldMap("Category", "category_code");
			FieldMap domesticAcc = new FieldMap("Domestic", "domestic_account");
			FieldMap internationalAcc = new FieldMap("International", "international_account");
			FieldMap orgactivity = new FieldMap("Org Activity", "org_activty");
			FieldMap foreigncurrency = new FieldMap("Currency", "foreign_currency");
			FieldMap amountaud = new FieldMap("Amt_AUD", "amount_aud");
			finCostTable.addField(ctgcode);
			finCostTable.addField(domesticAcc);
			finCostTable.addField(internationalAcc);
			finCostTable.addField(orgactivity);
			finCostTable.addField(foreigncurrency);
			finCostTable.addField(amountaud);

			ManyProcessor finAllowanceTable = new ManyProcessor("finance_allowance");
			FieldMap allwDays = new FieldMap("Allowance4Days", "days");
			FieldMap allwPerday = new FieldMap("$20_Int", "allowance_per_day");
			FieldMap allwTotal = new FieldMap("Allowance4Amt", "total_allowance");
			finAllowanceTable.addField(allwDays);
			finAllowanceTable.addField(allwPerday);
			finAllowanceTable.addField(allwTotal);
			result.add(travinfoTable);
			result.add(diaryTable);
			result.add(itidetTable);
			result.add(finappTable);
			result.add(supplierTable);
			result.add(priTravelTable);
			result.add(accompanyTable);
			result.add(finCostTable);
			result.add(finAllowanceTable);
		} else {
			// New user: this processor is added first, so openFile finds it at index 0 when adding
			// uts_id.
			ManyProcessor usrTable = new ManyProcessor("user");
			usrTable.setRegexMatched(false);
			FieldMap usertype = new FieldMap("Traveller's Details", "user_type");
			FieldMap lastname = new FieldMap("Surname on Passport", "surname");
			FieldMap firstname = new FieldMap("First Name on Passport", "first_name");
			FieldMap prefername = new FieldMap("Preferred Name", "preferred_name");
			FieldMap phone = new FieldMap("Phone", "phone");
			FieldMap faculty = new FieldMap("Faculty / Division", "faculty");
			FieldMap travelco = new FieldMap("Travel Coordinator", "travel_coordinator");
			FieldMap coordinatorphone = new FieldMap("Coordinator Phone", "coordinator_phone");
			FieldMap emailaddr = new FieldMap("Email Address", "travelling_email");
			FieldMap travelphone = new FieldMap("Travel Phone", "travelling_phone");
			FieldMap emgcontactname = new FieldMap("Emergency Name", "emergency_contact_name");
			FieldMap emgrelation = new FieldMap("Emergency Relationship", "emergency_relationship");
			FieldMap emgphone = new FieldMap("Emergency Phone", "emergency_phone");
			FieldMap emgaddr = new FieldMap("Emergency Address", "emergency_address");
			FieldMap emgemail = new FieldMap("Emergency Email", "emergency_email");
			usrTable.addField(usertype);
			usrTable.addField(lastname);
			usrTable.addField(firstname);
			usrTable.addField(prefername);
			usrTable.addField(emgphone);
			usrTable.addField(phone);
			usrTable.addField(faculty);
			usrTable.addField(travelco);
			usrTable.addField(coordinatorphone);
			usrTable.addField(emailaddr);
			usrTable.addField(travelphone);
			usrTable.addField(emgcontactname);
			usrTable.addField(emgrelation);
			usrTable.addField(emgaddr);
			usrTable.addField(emgemail);

			ManyProcessor travinfoTable = new ManyProcessor("travel_info");
			travinfoTable.setRegexMatched(false);
			travinfoTable.setUseForeignKey(false);
			FieldMap userid = new FieldMap("UTS ID Number", "uts_id");
			FieldMap travtype = new FieldMap("Travel Type", "travel_type");
			FieldMap travpurpose = new FieldMap("Purpose", "travel_purpose");
			FieldMap expout = new FieldMap("Outcome", "expected_outcome");
			FieldMap days = new FieldMap("Days Away", "total_travel_days");
			FieldMap leaveformsent = new FieldMap("Leave Form", "form_sent_supervisor");
			FieldMap privatedays = new FieldMap("Days of Private Travel", "private_travel_days");
			FieldMap totalfincost = new FieldMap("TOTAL AMOUNT APPROVED", "total_finance_cost");
			FieldMap ecoclass = new FieldMap("Economy Class", "economy_class");
			FieldMap creditholder = new FieldMap("Credit Card Holder", "credit_card_holder");
			FieldMap signature = new FieldMap("Signature Name", "traveller_signature");
			FieldMap signaturedate = new FieldMap("Signature_Date", "traveller_sign_date");
			FieldMap paymentrequest = new FieldMap("AMOUNTGRAND TOTAL Total Payments plus Total Advance",
					"total_payment_requested");
			travinfoTable.addField(userid);
			travinfoTable.addField(travtype);
			travinfoTable.addField(travpurpose);
			travinfoTable.addField(expout);
			travinfoTable.addField(days);
			travinfoTable.addField(leaveformsent);
			travinfoTable.addField(privatedays);
			travinfoTable.addField(totalfincost);
			travinfoTable.addField(ecoclass);
			travinfoTable.addField(creditholder);
			travinfoTable.addField(signature);
			travinfoTable.addField(signaturedate);
			travinfoTable.addField(paymentrequest);

			ManyProcessor diaryTable = new ManyProcessor("travel_diary");
			FieldMap date = new FieldMap("Diary Date", "date");
			FieldMap loca = new FieldMap("Location", "city");
			FieldMap premises = new FieldMap("Premesis", "premises");
			FieldMap start = new FieldMap("Start", "start_time");
			FieldMap end = new FieldMap("End", "end_time");
			FieldMap duration = new FieldMap("Duration", "duration");
			FieldMap purpose = new FieldMap("Diary Purpose", "business_purpose");
			diaryTable.addField(date);
			diaryTable.addField(loca);
			diaryTable.addField(start);
			diaryTable.addField(end);
			diaryTable.addField(premises);
			diaryTable.addField(duration);
			diaryTable.addField(purpose);

			ManyProcessor itidetTable = new ManyProcessor("itinerary_detail_temp");
			FieldMap depDate = new FieldMap("Dep Date", "departure_date");
			FieldMap loc = new FieldMap("Dep Location", "departure_location");
			FieldMap ardate = new FieldMap("ARRIVAL Date", "arrival_date");
			FieldMap ardest = new FieldMap("ARRIVAL Dest", "arrival_destination");
			FieldMap purp = new FieldMap("PURPOSE", "journey_purpose");
			FieldMap dfat = new FieldMap("DFAT", "risk_level_number");
			itidetTable.addField(depDate);
			itidetTable.addField(loc);
			itidetTable.addField(ardate);
			itidetTable.addField(ardest);
			itidetTable.addField(purp);
			itidetTable.addField(dfat);

			ManyProcessor finappTable = new ManyProcessor("finance_approval");
			FieldMap finappname = new FieldMap("FinApp_Name", "name");
			FieldMap appaudamt = new FieldMap("FinApp_AUD Amt", "amount_aud");
			FieldMap company = new FieldMap("FinApp_Co", "company");
			FieldMap orgunit = new FieldMap("FinApp_Org", "org_unit");
			FieldMap location = new FieldMap("FinApp_Loc", "location");
			FieldMap finappactivity = new FieldMap("FinApp_Act", "activity_code");
			FieldMap findate = new FieldMap("FinApp_Date", "date");
			finappTable.addField(finappname);
			finappTable.addField(appaudamt);
			finappTable.addField(company);
			finappTable.addField(orgunit);
			finappTable.addField(location);
			finappTable.addField(finappactivity);
			finappTable.addField(findate);

			ManyProcessor supplierTable = new ManyProcessor("payment_request");
			FieldMap suppname = new FieldMap("SUPPLIER NAME", "supplier_name");
			FieldMap otherdetails = new FieldMap("ADDRESSOTHER DETAILS", "other_details");
			FieldMap suppcurrency = new FieldMap("Supplier Currency", "currency");
			FieldMap suppamt = new FieldMap("Supplier Amount", "amount");
			supplierTable.addField(suppname);
			supplierTable.addField(otherdetails);
			supplierTable.addField(suppamt);
			supplierTable.addField(suppcurrency);

			ManyProcessor priTravelTable = new ManyProcessor("private_travel");

			FieldMap priTravelname = new FieldMap("Associated Private Travel", "travel_name");
			FieldMap priTravelstart = new FieldMap("PRIVATE TRAVEL Start", "start_date");
			FieldMap priTravelend = new FieldMap("Private Travel End", "end_date");
			priTravelTable.addField(priTravelname);
			priTravelTable.addField(priTravelstart);
			priTravelTable.addField(priTravelend);

			ManyProcessor accompanyTable = new ManyProcessor("accompany_family");
			FieldMap familyName = new FieldMap("Family Name", "name");
			FieldMap relaShip = new FieldMap("Relationship", "relationship");
			FieldMap familyStart = new FieldMap("Family Start", "start_date");
			FieldMap familyEnd = new FieldMap("Family End", "end_date");
			accompanyTable.addField(familyName);
			accompanyTable.addField(relaShip);
			accompanyTable.addField(familyStart);
			accompanyTable.addField(familyEnd);

			ManyProcessor finCostTable = new ManyProcessor("finance_cost_temp");

			FieldMap ctgcode = new FieldMap("Category", "category_code");
			FieldMap domesticAcc = new FieldMap("Domestic", "domestic_account");
			FieldMap internationalAcc = new FieldMap("International", "international_account");
			FieldMap orgactivity = new FieldMap("Org Activity", "org_activty");
			FieldMap foreigncurrency = new FieldMap("Currency", "foreign_currency");
			FieldMap amountaud = new FieldMap("Amt_AUD", "amount_aud");
			finCostTable.addField(ctgcode);
			finCostTable.addField(domesticAcc);
			finCostTable.addField(internationalAcc);
			finCostTable.addField(orgactivity);
			finCostTable.addField(foreigncurrency);
			finCostTable.addField(amountaud);

			ManyProcessor finAllowanceTable = new ManyProcessor("finance_allowance");
			FieldMap allwDays = new FieldMap("Allowance4Days", "days");
			FieldMap allwPerday = new FieldMap("$20_Int", "allowance_per_day");
			FieldMap allwTotal = new FieldMap("Allowance4Amt", "total_allowance");
			finAllowanceTable.addField(allwDays);
			finAllowanceTable.addField(allwPerday);
			finAllowanceTable.addField(allwTotal);
			result.add(usrTable);
			result.add(travinfoTable);
			result.add(diaryTable);
			result.add(itidetTable);
			result.add(finappTable);
			result.add(supplierTable);
			result.add(priTravelTable);
			result.add(accompanyTable);
			result.add(finCostTable);
			result.add(finAllowanceTable);
		}

		return result;

	}

	/**
	 * Offers the record to each processor in list order and, within a processor, to each field map
	 * in the order added. The processor decides whether names are tested by pattern or by exact
	 * text. A record that matches nothing is dropped silently and leaves matchcnt unchanged.
	 */
	private void doWork(PhyRecord rec) {
		for (ManyProcessor mp : processList) {
			for (FieldMap map : mp.getFieldMaps()) {
				boolean matches;
				if (mp.isRegexMatched()) {
					matches = findFieldfromRegexp(mp, map, rec);
				} else {
					matches = findFieldfromCompare(mp, map, rec);
				}
				// a record is handled by the first field that matches it
				if (matches)
					return;
			}

		}

	}

	/**
	 * Tests one field map against the record's field name as a row-numbered name. On a match it
	 * gives the value to the processor at the row taken from the suffix.
	 */
	private boolean findFieldfromRegexp(ManyProcessor mp, FieldMap map, PhyRecord rec) {
		// The field name must be the import name followed by one or more row suffixes, each being
		// letters from "row", underscores or whitespace and then exactly one digit, matched
		// case-insensitively. For example "Diary Date Row 3" matches the "Diary Date" map, and
		// group 1 holds the last suffix, " Row 3". The import name is matched literally, so the "$"
		// in "$20_Int" is plain text.
		Pattern p = Pattern.compile(Pattern.quote(map.getImpName()) + "([rowROW_\\s]+\\d)+", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(rec.getFieldName());
		if (m.matches()) {
			matchcnt++;
			// groupCount is the number of groups in the pattern, always 1 here, not the number of
			// suffixes matched.
			log.info("grout cnt = " + m.groupCount());
			log.info("find:" + m.group(0));
			// Each suffix ends in one digit, so only rows 1 to 9 can be named. "Diary Date Row 12"
			// fails to match, "Diary Date_1" goes to row 1, and "Diary Date Row 1 Row 2" goes to
			// row 2 because group 1 keeps the last repeat.
			int rowNum = getRowNum(m.group(1));
			mp.processField(rowNum, map, rec.getFieldValue());
			return true;
		} else
			return false;
	}

	/**
	 * Compares exact, case-sensitive text after leading whitespace is dropped, with no row suffix
	 * allowed, and puts every match in row 1. For example, " Phone" matches "Phone" but "Phone Row
	 * 2" and "phone" do not.
	 */
	private boolean findFieldfromCompare(ManyProcessor mp, FieldMap map, PhyRecord rec) {
		if (StringUtils.trimLeadingWhitespace(rec.getFieldName()).equals(map.getImpName())) {
			matchcnt++;
			log.info("find:" + map.getImpName());
			mp.processField(1, map, rec.getFieldValue());
			return true;
		} else
			return false;
	}

	private boolean notEOFandNotEOR(String line) {
		// The current line continues the record only if it holds something besides dashes and
		// whitespace. For example "-----" or "   " ends the record, as does the end of the input.
		if (!StringUtils.isEmpty(line.replaceAll("-", "").trim()))
			return true;
		else
			return false;
	}

	/**
	 * Reads the row from the last character of a suffix: " Row 3" gives 3. A null or empty suffix
	 * gives row 1. The caller's pattern ends every suffix in one digit, so parseInt receives a
	 * single digit.
	 */
	private int getRowNum(String rowText) {

		if (!StringUtils.hasLength(rowText))
			return 1;
		else {
			int len = rowText.length();
			return Integer.parseInt(rowText.substring(len - 1));
		}

	}

}
