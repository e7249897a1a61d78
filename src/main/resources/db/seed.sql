-- A small seed that lets the programs start: `mariadb < src/main/resources/db/seed.sql`.
-- Logins: alice, bob, carol, dave and the group user frontdesk, each with its name as password.
USE hplus;

CREATE USER IF NOT EXISTS 'alice'@'%' IDENTIFIED BY 'alice';
CREATE USER IF NOT EXISTS 'bob'@'%' IDENTIFIED BY 'bob';
CREATE USER IF NOT EXISTS 'carol'@'%' IDENTIFIED BY 'carol';
CREATE USER IF NOT EXISTS 'dave'@'%' IDENTIFIED BY 'dave';
CREATE USER IF NOT EXISTS 'frontdesk'@'%' IDENTIFIED BY 'frontdesk';
GRANT ALL PRIVILEGES ON hplus.* TO 'alice'@'%', 'bob'@'%', 'carol'@'%', 'dave'@'%', 'frontdesk'@'%';

-- The document server that the README starts on this machine.
INSERT IGNORE INTO DocumentServer VALUES (1, '127.0.0.1', 7500, 1);

INSERT IGNORE INTO Zone VALUES (1, 1, 'Dhaka', 'DHK'), (1, 2, 'Chittagong', 'CTG'), (2, 1, 'Kolkata', 'KOL');
INSERT IGNORE INTO Branch VALUES
	(1, 1, 1, 'Motijheel', 'MTJ', '12 Motijheel C/A, Dhaka'),
	(1, 1, 2, 'Gulshan', 'GUL', '45 Gulshan Avenue, Dhaka'),
	(1, 2, 1, 'Agrabad', 'AGR', '7 Agrabad C/A, Chittagong'),
	(2, 1, 1, 'Park Street', 'PKS', '3 Park Street, Kolkata');
INSERT IGNORE INTO Designation VALUES (1, 'MGR', 'Manager'), (2, 'OFF', 'Officer'), (3, 'CLK', 'Clerk');
INSERT IGNORE INTO ControlGroup VALUES (1, 'Operations'), (2, 'Accounts');
INSERT IGNORE INTO MailUser VALUES
	('alice', 1001, 'Alice Rahman', 1, 1, 1, 1, 1, 1, 1, 0),
	('bob', 1002, 'Bob Hossain', 1, 2, 1, 1, 1, 1, 0, 1),
	('carol', 1003, 'Carol Das', 1, 2, 2, 1, 1, 2, 0, 0),
	('dave', 1004, 'Dave Karim', 1, 3, 2, 1, 2, 1, 0, 0),
	('frontdesk', 0, 'Front Desk', 2, 3, 1, 1, 1, 1, 0, 0);
INSERT IGNORE INTO GroupUser VALUES ('frontdesk', 'Front Desk', 1, 1, 1);
INSERT IGNORE INTO MailGroup VALUES (1, 'Dhaka Staff');
INSERT IGNORE INTO MailGroupMember VALUES (1, 'alice'), (1, 'bob'), (1, 'carol');
