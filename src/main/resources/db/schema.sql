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
