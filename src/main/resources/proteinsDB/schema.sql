-- The proteins database: run as the MariaDB root, e.g. `mariadb < src/main/resources/proteinsDB/schema.sql`.
CREATE DATABASE IF NOT EXISTS proteins;
CREATE USER IF NOT EXISTS 'proteins'@'localhost' IDENTIFIED BY 'proteins';
CREATE USER IF NOT EXISTS 'proteins'@'127.0.0.1' IDENTIFIED BY 'proteins';
GRANT ALL PRIVILEGES ON proteins.* TO 'proteins'@'localhost';
GRANT ALL PRIVILEGES ON proteins.* TO 'proteins'@'127.0.0.1';
USE proteins;
-- a protein chain's ID (as in the data objects' "_id") and its integer ID
CREATE TABLE IF NOT EXISTS proteinChain (
    intId INT NOT NULL PRIMARY KEY,
    gesamtId VARCHAR(64) NOT NULL UNIQUE
);
