-- The hplus database on MariaDB: load as root, `mariadb < src/main/resources/db/schema.sql`.
CREATE DATABASE IF NOT EXISTS hplus;
USE hplus;

-- Document storage: the servers, the cost between networks and a client's own servers.
CREATE TABLE IF NOT EXISTS DocumentServer (
	DocumentServer INT PRIMARY KEY,
	ServerAddress VARCHAR(64) NOT NULL,
	ServerPort INT NOT NULL,
	PrimaryServer INT NOT NULL DEFAULT 1
);
CREATE TABLE IF NOT EXISTS RouteTable (
	ClientNetwork VARCHAR(64) NOT NULL,
	ServerNetwork VARCHAR(64) NOT NULL,
	Cost INT NOT NULL
);
CREATE TABLE IF NOT EXISTS DocumentServerSpecific (
	Client VARCHAR(64) NOT NULL,
	ServerId INT NOT NULL
);
CREATE TABLE IF NOT EXISTS AccessReference (
	Reference VARCHAR(64) PRIMARY KEY,
	UserName VARCHAR(128) NOT NULL,
	AccessTime DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- The logged-in user's name, without the host.
CREATE OR REPLACE FUNCTION suser_name() RETURNS VARCHAR(128) NOT DETERMINISTIC
	RETURN SUBSTRING_INDEX(USER(), '@', 1);

DELIMITER //
-- The document servers, those on the client's network first.
CREATE OR REPLACE PROCEDURE DS_GetServerList(IN p_network VARCHAR(64))
BEGIN
	SELECT DocumentServer, ServerAddress, ServerPort, PrimaryServer FROM DocumentServer
	ORDER BY SUBSTRING_INDEX(ServerAddress, '.', 3) = p_network DESC, DocumentServer;
END //

-- Records a request's reference for the user and returns it.
CREATE OR REPLACE PROCEDURE DS_AccessReference(IN p_reference VARCHAR(64))
BEGIN
	INSERT INTO AccessReference (Reference, UserName) VALUES (p_reference, suser_name());
	SELECT Reference FROM AccessReference WHERE Reference = p_reference;
END //
DELIMITER ;

-- The host's zones and branches, read by the hplus stand-ins and the mail client.
CREATE TABLE IF NOT EXISTS Zone (
	Country INT NOT NULL,
	Zone INT NOT NULL,
	ZoneName VARCHAR(64) NOT NULL,
	ShortName VARCHAR(16) NOT NULL,
	PRIMARY KEY (Country, Zone)
);
CREATE TABLE IF NOT EXISTS Branch (
	Country INT NOT NULL,
	Zone INT NOT NULL,
	Branch INT NOT NULL,
	BranchName VARCHAR(64) NOT NULL,
	ShortName VARCHAR(16) NOT NULL,
	Address VARCHAR(255) NOT NULL DEFAULT '',
	PRIMARY KEY (Country, Zone, Branch)
);

-- Mail: who may write to whom.
CREATE TABLE IF NOT EXISTS Designation (
	Designation INT PRIMARY KEY,
	ShortName VARCHAR(16) NOT NULL,
	Description VARCHAR(64) NOT NULL
);
CREATE TABLE IF NOT EXISTS ControlGroup (
	Control INT PRIMARY KEY,
	Description VARCHAR(64) NOT NULL
);
-- A user's login is its HplusUser; UserType 1 regular, 2 non-regular, 3 terminated.
CREATE TABLE IF NOT EXISTS MailUser (
	HplusUser VARCHAR(64) PRIMARY KEY,
	Employee INT NOT NULL DEFAULT 0,
	Name VARCHAR(128) NOT NULL,
	UserType INT NOT NULL DEFAULT 1,
	Designation INT NOT NULL,
	Control INT NOT NULL,
	Country INT NOT NULL,
	Zone INT NOT NULL,
	Branch INT NOT NULL,
	CountryMailAccess INT NOT NULL DEFAULT 0,
	ZoneMailAccess INT NOT NULL DEFAULT 0
);
-- A group user (a shared box) is also a MailUser, so that it can log in and read its box.
CREATE TABLE IF NOT EXISTS GroupUser (
	HplusUser VARCHAR(64) PRIMARY KEY,
	Name VARCHAR(128) NOT NULL,
	Country INT NOT NULL,
	Zone INT NOT NULL,
	Branch INT NOT NULL
);
CREATE TABLE IF NOT EXISTS MailGroup (
	MailingListNum INT PRIMARY KEY,
	Description VARCHAR(64) NOT NULL
);
CREATE TABLE IF NOT EXISTS MailGroupMember (
	MailingListNum INT NOT NULL,
	HplusUser VARCHAR(64) NOT NULL,
	PRIMARY KEY (MailingListNum, HplusUser)
);

-- Mails, their recipients as addressed, and each user's copy in a box: 1 Inbox, 2 Sent,
-- 3 Drafts, 4 Trash, or a MailFolder.
CREATE TABLE IF NOT EXISTS Mail (
	MailNo INT AUTO_INCREMENT PRIMARY KEY,
	Sender VARCHAR(64) NOT NULL,
	SenderName VARCHAR(128) NOT NULL,
	Subject VARCHAR(255) NOT NULL DEFAULT '',
	Body MEDIUMTEXT NOT NULL,
	SentAt DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
	Destination VARCHAR(4000) NOT NULL DEFAULT '',
	ReplyMailNo INT NOT NULL DEFAULT 0,
	WebMail INT NOT NULL DEFAULT 0,
	WebSender VARCHAR(255) NOT NULL DEFAULT ''
);
-- Field 1 To, 2 Cc, 3 Bcc; ContactType as Contact's: 1 user, 4 branch, 5 control group,
-- 6 designation, 7 group user.
CREATE TABLE IF NOT EXISTS MailRecipient (
	MailNo INT NOT NULL,
	Seq INT NOT NULL,
	Field INT NOT NULL,
	ContactType INT NOT NULL,
	HplusUser VARCHAR(64) NOT NULL DEFAULT '',
	Country INT NOT NULL DEFAULT 0,
	Zone INT NOT NULL DEFAULT 0,
	Branch INT NOT NULL DEFAULT 0,
	Designation INT NOT NULL DEFAULT 0,
	Control INT NOT NULL DEFAULT 0,
	PRIMARY KEY (MailNo, Seq),
	FOREIGN KEY (MailNo) REFERENCES Mail (MailNo) ON DELETE CASCADE
);
CREATE TABLE IF NOT EXISTS MailFolder (
	Folder INT AUTO_INCREMENT PRIMARY KEY,
	HplusUser VARCHAR(64) NOT NULL,
	Name VARCHAR(64) NOT NULL,
	Parent INT NOT NULL DEFAULT 0,
	ContentType INT NOT NULL
) AUTO_INCREMENT = 101;
CREATE TABLE IF NOT EXISTS MailBoxItem (
	HplusUser VARCHAR(64) NOT NULL,
	MailNo INT NOT NULL,
	Box INT NOT NULL,
	IsRead INT NOT NULL DEFAULT 0,
	Starred INT NOT NULL DEFAULT 0,
	MovedAt DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (HplusUser, MailNo, Box),
	FOREIGN KEY (MailNo) REFERENCES Mail (MailNo) ON DELETE CASCADE
);
CREATE TABLE IF NOT EXISTS MailAttachment (
	MailNo INT NOT NULL,
	Serial INT NOT NULL,
	FileName VARCHAR(255) NOT NULL,
	PRIMARY KEY (MailNo, Serial),
	FOREIGN KEY (MailNo) REFERENCES Mail (MailNo) ON DELETE CASCADE
);
-- An attachment's bytes, block by block as AttachmentUploadStream writes them.
CREATE TABLE IF NOT EXISTS MailAttachmentData (
	MailNo INT NOT NULL,
	Serial INT NOT NULL,
	FileName VARCHAR(255) NOT NULL,
	Block INT NOT NULL,
	Data MEDIUMBLOB NOT NULL,
	PRIMARY KEY (MailNo, Serial, Block),
	FOREIGN KEY (MailNo) REFERENCES Mail (MailNo) ON DELETE CASCADE
);
-- A user's saved preferences, by MailPreferences' PREFERENCE_TYPE codes.
CREATE TABLE IF NOT EXISTS MailPreference (
	HplusUser VARCHAR(64) NOT NULL,
	PrefType INT NOT NULL,
	PrefValue INT NOT NULL,
	PRIMARY KEY (HplusUser, PrefType)
);
