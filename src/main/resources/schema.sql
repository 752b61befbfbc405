CREATE TABLE IF NOT EXISTS out_admission (
    outpatient_no VARCHAR(64) PRIMARY KEY,
    phone VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS out_prescription (
    prescription_no VARCHAR(64) PRIMARY KEY,
    outpatient_no VARCHAR(64) NOT NULL,
    outbound_warehouse VARCHAR(64),
    patient_source VARCHAR(32),
    patient_name VARCHAR(64),
    sex VARCHAR(8),
    age INT,
    print_count INT NOT NULL DEFAULT 0,
    KEY idx_outpatient_no (outpatient_no)
);

CREATE TABLE IF NOT EXISTS out_prescription_drug (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    prescription_no VARCHAR(64) NOT NULL,
    drug_name VARCHAR(128),
    manufacturer VARCHAR(128),
    frequency VARCHAR(32),
    single_dose VARCHAR(16),
    dose_unit VARCHAR(16),
    drug_usage VARCHAR(32),
    specification VARCHAR(64),
    quantity INT,
    quantity_unit VARCHAR(16),
    drug_price_amount DECIMAL(12, 4),
    total_drug_amount DECIMAL(12, 2),
    KEY idx_prescription_no (prescription_no)
);

CREATE TABLE IF NOT EXISTS sys_param (
    name VARCHAR(64) NOT NULL,
    `value` TEXT,
    tenant VARCHAR(64) NOT NULL,
    PRIMARY KEY (name, tenant)
);
