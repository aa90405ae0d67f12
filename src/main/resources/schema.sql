-- Tables that MapPdfApplication.createList writes; the columns are the export names of its FieldMaps.
-- IF NOT EXISTS keeps the rows of earlier runs, so a returning traveller's user row stays.
CREATE TABLE IF NOT EXISTS user (
	id INT AUTO_INCREMENT PRIMARY KEY,
	uts_id TEXT,
	user_type TEXT,
	surname TEXT,
	first_name TEXT,
	preferred_name TEXT,
	phone TEXT,
	faculty TEXT,
	travel_coordinator TEXT,
	coordinator_phone TEXT,
	travelling_email TEXT,
	travelling_phone TEXT,
	emergency_contact_name TEXT,
	emergency_relationship TEXT,
	emergency_phone TEXT,
	emergency_address TEXT,
	emergency_email TEXT
);

CREATE TABLE IF NOT EXISTS travel_info (
	id INT AUTO_INCREMENT PRIMARY KEY,
	uts_id TEXT,
	travel_type TEXT,
	travel_purpose TEXT,
	expected_outcome TEXT,
	total_travel_days TEXT,
	form_sent_supervisor TEXT,
	private_travel_days TEXT,
	total_finance_cost TEXT,
	economy_class TEXT,
	credit_card_holder TEXT,
	traveller_signature TEXT,
	traveller_sign_date TEXT,
	total_payment_requested TEXT
);

CREATE TABLE IF NOT EXISTS travel_diary (
	id INT AUTO_INCREMENT PRIMARY KEY,
	travel_id INT,
	`date` TEXT,
	city TEXT,
	start_time TEXT,
	end_time TEXT,
	premises TEXT,
	duration TEXT,
	business_purpose TEXT
);

CREATE TABLE IF NOT EXISTS itinerary_detail_temp (
	id INT AUTO_INCREMENT PRIMARY KEY,
	travel_id INT,
	departure_date TEXT,
	departure_location TEXT,
	arrival_date TEXT,
	arrival_destination TEXT,
	journey_purpose TEXT,
	risk_level_number TEXT
);

CREATE TABLE IF NOT EXISTS finance_approval (
	id INT AUTO_INCREMENT PRIMARY KEY,
	travel_id INT,
	name TEXT,
	amount_aud TEXT,
	company TEXT,
	org_unit TEXT,
	location TEXT,
	activity_code TEXT,
	`date` TEXT
);

CREATE TABLE IF NOT EXISTS payment_request (
	id INT AUTO_INCREMENT PRIMARY KEY,
	travel_id INT,
	supplier_name TEXT,
	other_details TEXT,
	amount TEXT,
	currency TEXT
);

CREATE TABLE IF NOT EXISTS private_travel (
	id INT AUTO_INCREMENT PRIMARY KEY,
	travel_id INT,
	travel_name TEXT,
	start_date TEXT,
	end_date TEXT
);

CREATE TABLE IF NOT EXISTS accompany_family (
	id INT AUTO_INCREMENT PRIMARY KEY,
	travel_id INT,
	name TEXT,
	relationship TEXT,
	start_date TEXT,
	end_date TEXT
);

CREATE TABLE IF NOT EXISTS finance_cost_temp (
	id INT AUTO_INCREMENT PRIMARY KEY,
	travel_id INT,
	category_code TEXT,
	domestic_account TEXT,
	international_account TEXT,
	org_activty TEXT,
	foreign_currency TEXT,
	amount_aud TEXT
);

CREATE TABLE IF NOT EXISTS finance_allowance (
	id INT AUTO_INCREMENT PRIMARY KEY,
	travel_id INT,
	days TEXT,
	allowance_per_day TEXT,
	total_allowance TEXT
);
