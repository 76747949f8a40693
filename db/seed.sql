-- The plainest data to start with; loaded into both the store and the central database.

INSERT INTO site (SiteCode, SiteName, EditPrice, Status) VALUES ('02', 'Main Store', 0, 'A');
-- an older version, so that the program upgrades it on its first start
INSERT INTO `system` (SystemID, SiteCode, Version) VALUES (1, '02', '1.00');

-- every access right the program checks: each menu's " - View" and each form's own rights
INSERT INTO accesscode (AccessCode, AccessDesc)
SELECT CONCAT(f.Title, r.Suffix), CONCAT(f.Title, r.Suffix) FROM
 (SELECT 'Item' Title UNION SELECT 'Item Group' UNION SELECT 'Unit of Measure' UNION SELECT 'Supplier'
  UNION SELECT 'Customer' UNION SELECT 'Reward Card Claim' UNION SELECT 'Terms' UNION SELECT 'GC'
  UNION SELECT 'Issued Receipts' UNION SELECT 'User Account' UNION SELECT 'Access Group' UNION SELECT 'Series'
  UNION SELECT 'Site' UNION SELECT 'Purchase Order' UNION SELECT 'Receiving' UNION SELECT 'Withdrawal'
  UNION SELECT 'Repack' UNION SELECT 'Purchases' UNION SELECT 'Inventory' UNION SELECT 'Deliveries'
  UNION SELECT 'Sales - Cost' UNION SELECT 'Daily Sales' UNION SELECT 'Daily Sales 2' UNION SELECT 'Inventory - All'
  UNION SELECT 'Item Trend' UNION SELECT 'Sales Monitoring') f,
 (SELECT ' - View' Suffix UNION SELECT ' - Add' UNION SELECT ' - Edit' UNION SELECT ' - Delete'
  UNION SELECT ' - Approve' UNION SELECT ' - Print' UNION SELECT ' - Edit Approved') r;

INSERT INTO usergroup (GroupCode, GroupDesc, Status) VALUES ('ADMIN', 'Administrators', 'A');
INSERT INTO usergroupaccess (GroupCode, AccessCode, Status) SELECT 'ADMIN', AccessCode, 'A' FROM accesscode;
-- the password admin123, stored as entity.User.hashPassword stores it
INSERT INTO `user` (UserCode, UserName, Password, GroupCode, Status) VALUES ('ADMIN', 'Administrator', 'UhxYst6V1jLlS+mg7qs7lw==:7OBXWVcjXPxrm4aZ62Xdr1GdGiXzMLcQYANxYHp+H5M=', 'ADMIN', 'A');

INSERT INTO terms (TermCode, TermDesc, Status) VALUES ('CASH', 'Cash', 'A'), ('CARD', 'Card', 'A'), ('POINTS', 'Points', 'A');
INSERT INTO customer (CustomerCode, CustomerName, Wholesale, Discount, Status) VALUES ('C-0001', 'Walk-in Customer', 0, 0, 'A');
INSERT INTO itemgroup (ItemGroupCode, ItemGroupDesc, Inventory, Status) VALUES ('GEN', 'General', 1, 'A');
INSERT INTO unitofmeasure (UnitCode, UnitDesc, Status) VALUES ('PC', 'Piece', 'A');
INSERT INTO otp (OtpID) VALUES (1234);
