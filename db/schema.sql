-- One schema for both the store database and the central database.

CREATE TABLE `accesscode` (
  AccessCode VARCHAR(100) NOT NULL,
  AccessDesc VARCHAR(100),
  CreatedDate DATETIME,
  UpdatedDate DATETIME,
  PRIMARY KEY (AccessCode)
);

CREATE TABLE `booklet` (
  BookletNo VARCHAR(100) NOT NULL,
  DocumentType CHAR(1),
  Value DOUBLE,
  ExpiryDate DATE,
  Status CHAR(1),
  CreatedDate DATETIME,
  UpdatedDate DATETIME,
  PRIMARY KEY (BookletNo)
);

CREATE TABLE `bookletdetail` (
  BookletDetailID INT NOT NULL AUTO_INCREMENT,
  BookletNo VARCHAR(100),
  GcNo INT,
  WithdrawalNo VARCHAR(100),
  CustomerCode VARCHAR(100),
  ClaimedDate DATETIME,
  CreatedDate DATETIME,
  UpdatedDate DATETIME,
  PRIMARY KEY (BookletDetailID)
);

CREATE TABLE `customer` (
  CustomerCode VARCHAR(100) NOT NULL,
  CustomerName VARCHAR(100),
  Wholesale TINYINT(1),
  Discount FLOAT,
  Status CHAR(1),
  CreatedDate DATETIME,
  UpdatedDate DATETIME,
  PRIMARY KEY (CustomerCode)
);

CREATE TABLE `item` (
  ItemCode VARCHAR(100) NOT NULL,
  ItemDesc VARCHAR(100),
  ItemSpecs VARCHAR(100),
  ItemGroupCode VARCHAR(100),
  BuyUnit VARCHAR(100),
  Cost DOUBLE,
  SellingPrice DOUBLE,
  CardPrice DOUBLE,
  Discount DOUBLE,
  MinimumQty DOUBLE,
  Status CHAR(1),
  CreatedDate DATETIME,
  UpdatedDate DATETIME,
  PRIMARY KEY (ItemCode)
);

CREATE TABLE `itemgroup` (
  ItemGroupCode VARCHAR(100) NOT NULL,
  ItemGroupDesc VARCHAR(100),
  Inventory TINYINT(1) NOT NULL DEFAULT 0,
  Status CHAR(1),
  CreatedDate DATETIME,
  UpdatedDate DATETIME,
  PRIMARY KEY (ItemGroupCode)
);

CREATE TABLE `unitofmeasure` (
  UnitCode VARCHAR(100) NOT NULL,
  UnitDesc VARCHAR(100),
  Status CHAR(1),
  CreatedDate DATETIME,
  UpdatedDate DATETIME,
  PRIMARY KEY (UnitCode)
);

CREATE TABLE `promo` (
  PromoID INT NOT NULL AUTO_INCREMENT,
  PromoCode VARCHAR(100),
  ItemCode VARCHAR(100),
  Percent FLOAT,
  Price DOUBLE,
  EndDate DATE,
  Status CHAR(1),
  CreatedDate DATETIME,
  UpdatedDate DATETIME,
  PRIMARY KEY (PromoID)
);

CREATE TABLE `receivingsummary` (
  ReceivingNo VARCHAR(100) NOT NULL,
  SiteCode VARCHAR(100),
  SupplierCode VARCHAR(100),
  ReceivingDate DATE,
  DocumentNo VARCHAR(100),
  Status CHAR(1),
  Sent TINYINT(1) NOT NULL DEFAULT 0,
  PreparedBy VARCHAR(100),
  ApprovedBy VARCHAR(100),
  ApprovedDate DATETIME,
  CreatedDate DATETIME,
  UpdatedDate DATETIME,
  PRIMARY KEY (ReceivingNo)
);

CREATE TABLE `receiving` (
  ReceivingID INT NOT NULL AUTO_INCREMENT,
  ReceivingNo VARCHAR(100),
  ItemCode VARCHAR(100),
  ReceivedQuantity DOUBLE,
  Price DOUBLE,
  CreatedDate DATETIME,
  UpdatedDate DATETIME,
  PRIMARY KEY (ReceivingID)
);

CREATE TABLE `purchasesummary` (
  PurchaseNo VARCHAR(100) NOT NULL,
  SiteCode VARCHAR(100),
  SupplierCode VARCHAR(100),
  PurchaseDate DATE,
  Status CHAR(1),
  PreparedBy VARCHAR(100),
  ApprovedBy VARCHAR(100),
  ApprovedDate DATETIME,
  CreatedDate DATETIME,
  UpdatedDate DATETIME,
  PRIMARY KEY (PurchaseNo)
);

CREATE TABLE `purchase` (
  PurchaseID INT NOT NULL AUTO_INCREMENT,
  PurchaseNo VARCHAR(100),
  ItemCode VARCHAR(100),
  Quantity DOUBLE,
  Price DOUBLE,
  CreatedDate DATETIME,
  UpdatedDate DATETIME,
  PRIMARY KEY (PurchaseID)
);

CREATE TABLE `series` (
  Prefix VARCHAR(100) NOT NULL,
  LastNumber INT,
  CreatedDate DATETIME,
  UpdatedDate DATETIME,
  PRIMARY KEY (Prefix)
);

CREATE TABLE `site` (
  SiteCode VARCHAR(100) NOT NULL,
  SiteName VARCHAR(100),
  EditPrice TINYINT(1) NOT NULL DEFAULT 0,
  Status CHAR(1),
  CreatedDate DATETIME,
  UpdatedDate DATETIME,
  PRIMARY KEY (SiteCode)
);

CREATE TABLE `supplier` (
  SupplierCode VARCHAR(100) NOT NULL,
  SupplierName VARCHAR(100),
  Status CHAR(1),
  CreatedDate DATETIME,
  UpdatedDate DATETIME,
  PRIMARY KEY (SupplierCode)
);

CREATE TABLE `terms` (
  TermCode VARCHAR(100) NOT NULL,
  TermDesc VARCHAR(100),
  Status CHAR(1),
  CreatedDate DATETIME,
  UpdatedDate DATETIME,
  PRIMARY KEY (TermCode)
);

CREATE TABLE `user` (
  UserCode VARCHAR(100) NOT NULL,
  UserName VARCHAR(100),
  Password VARCHAR(100),
  GroupCode VARCHAR(100),
  Status CHAR(1),
  CreatedDate DATETIME,
  UpdatedDate DATETIME,
  PRIMARY KEY (UserCode)
);

CREATE TABLE `usergroup` (
  GroupCode VARCHAR(100) NOT NULL,
  GroupDesc VARCHAR(100),
  Status CHAR(1),
  CreatedDate DATETIME,
  UpdatedDate DATETIME,
  PRIMARY KEY (GroupCode)
);

CREATE TABLE `usergroupaccess` (
  UsergroupAccessID INT NOT NULL AUTO_INCREMENT,
  GroupCode VARCHAR(100),
  AccessCode VARCHAR(100),
  Status CHAR(1),
  CreatedDate DATETIME,
  UpdatedDate DATETIME,
  PRIMARY KEY (UsergroupAccessID)
);

CREATE TABLE `system` (
  SystemID INT NOT NULL AUTO_INCREMENT,
  SiteCode VARCHAR(100),
  Version VARCHAR(100),
  CreatedDate DATETIME,
  UpdatedDate DATETIME,
  PRIMARY KEY (SystemID)
);

CREATE TABLE `withdrawalsummary` (
  WithdrawalNo VARCHAR(100) NOT NULL,
  SiteCode VARCHAR(100),
  CustomerCode VARCHAR(100),
  TermCode VARCHAR(100),
  DeliveryDate DATE,
  DocumentNo VARCHAR(100),
  DocumentDate DATE,
  Cash DOUBLE,
  GcNo VARCHAR(100),
  GcAmount DOUBLE,
  Ewt TINYINT(1),
  Status CHAR(1),
  Type CHAR(1),
  Sent TINYINT(1) NOT NULL DEFAULT 0,
  PreparedBy VARCHAR(100),
  ApprovedBy VARCHAR(100),
  ApprovedDate DATETIME,
  CreatedDate DATETIME,
  UpdatedDate DATETIME,
  PRIMARY KEY (WithdrawalNo)
);

CREATE TABLE `withdrawal` (
  WithdrawalID INT NOT NULL AUTO_INCREMENT,
  WithdrawalNo VARCHAR(100),
  ItemCode VARCHAR(100),
  Seq INT,
  ReleasedQuantity DOUBLE,
  ReceivedQuantity DOUBLE,
  Price DOUBLE,
  Discount DOUBLE,
  PromoPercentage FLOAT,
  ReceiptNo VARCHAR(100),
  ReturnNo VARCHAR(100),
  CreatedDate DATETIME,
  UpdatedDate DATETIME,
  PRIMARY KEY (WithdrawalID)
);

CREATE TABLE `payment` (
  PaymentID INT NOT NULL AUTO_INCREMENT,
  PaymentNo VARCHAR(100),
  WithdrawalID INT,
  Amount DOUBLE,
  CreatedDate DATETIME,
  UpdatedDate DATETIME,
  PRIMARY KEY (PaymentID)
);

CREATE TABLE `paymentsummary` (
  PaymentNo VARCHAR(100) NOT NULL,
  PaymentDate DATE,
  CreatedDate DATETIME,
  UpdatedDate DATETIME,
  PRIMARY KEY (PaymentNo)
);

CREATE TABLE `returnsummary` (
  ReturnNo VARCHAR(100) NOT NULL,
  ReturnDate DATE,
  CreatedDate DATETIME,
  UpdatedDate DATETIME,
  PRIMARY KEY (ReturnNo)
);

CREATE TABLE `otp` (
  OtpID INT NOT NULL,
  PRIMARY KEY (OtpID)
);
