CREATE TABLE gl_voucher (
	pk_voucher VARCHAR(20) PRIMARY KEY,
	pk_corp VARCHAR(10),
	explanation VARCHAR(200),
	prepareddate VARCHAR(8),
	amount DECIMAL(12,2)
);
INSERT INTO gl_voucher VALUES
('V0001', '1183', '收到四川长虹电器股份有限公司货款', '20070412', 125000.00),
('V0002', '1183', '支付四川长虹彩电采购款', '20070615', 98000.00),
('V0003', '1001', '收到四川长虹电器股份有限公司货款', '20070401', 56000.00),
('V0004', '1183', '报销差旅费', '20070420', 3200.50),
('V0005', '1183', NULL, '20070505', 800.00);
