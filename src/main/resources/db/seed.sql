-- A small seed that lets the programs start: `mariadb < src/main/resources/db/seed.sql`.
USE hplus;

CREATE USER IF NOT EXISTS 'hplus'@'%' IDENTIFIED BY 'hplus';
GRANT ALL PRIVILEGES ON hplus.* TO 'hplus'@'%';

-- The document server that the README starts on this machine.
INSERT IGNORE INTO DocumentServer VALUES (1, '127.0.0.1', 7500, 1);
