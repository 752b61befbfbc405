-- Sample data: one visit with three prescriptions (two in warehouse 202401290919222322) and the
-- printers of that warehouse for tenant T001. Loaded by services.sh; can be loaded again.
REPLACE INTO out_admission (outpatient_no, phone) VALUES ('MZ20241201001', '13800000001');

REPLACE INTO out_prescription (prescription_no, outpatient_no, outbound_warehouse, patient_source, patient_name, sex, age, print_count) VALUES
('CF202412010001', 'MZ20241201001', '202401290919222322', '门诊', '张三', '男', 45, 0),
('CF202412010002', 'MZ20241201001', '202401290919222322', '门诊', '张三', '男', 45, 0),
('CF202412010003', 'MZ20241201001', '2024042515142937970', '门诊', '张三', '男', 45, 0);

REPLACE INTO out_prescription_drug (id, prescription_no, drug_name, manufacturer, frequency, single_dose, dose_unit, drug_usage, specification, quantity, quantity_unit, drug_price_amount, total_drug_amount) VALUES
(1, 'CF202412010001', '阿莫西林胶囊', '华北制药', '一日三次', '0.5', 'g', '口服', '0.25g*24粒', 2, '盒', 3.1450, 6.29),
(2, 'CF202412010001', '布洛芬缓释胶囊', '中美史克', '一日两次', '0.3', 'g', '口服', '0.3g*20粒', 1, '盒', 15.5000, 15.50),
(3, 'CF202412010002', '复方甘草片', '北京双鹤', '一日三次', '3', '片', '口服', '100片', 1, '瓶', 8.0000, 8.00),
(4, 'CF202412010002', '维生素C片', '东北制药', '一日一次', '0.1', 'g', '口服', '0.1g*100片', 2, '瓶', 2.5000, 5.00),
(5, 'CF202412010003', '氯雷他定片', '先灵葆雅', '一日一次', '10', 'mg', '口服', '10mg*6片', 1, '盒', 18.8000, 18.80);

REPLACE INTO sys_param (name, `value`, tenant) VALUES
('pharmacy_print_relation', '{"202401290919222322":{"2":960238952,"3":960238953,"4":960238954}}', 'T001');
