-- Oracle's TABS view (the connected user's own tables) for an H2 database, run on connect by an
-- H2 URL: jdbc:h2:<database>;INIT=RUNSCRIPT FROM 'samples/utils/tabs.sql'. CleanDB lists the
-- tables it offers to drop from it.
CREATE VIEW IF NOT EXISTS TABS AS SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES
  WHERE TABLE_SCHEMA = CURRENT_SCHEMA AND TABLE_TYPE = 'BASE TABLE';
