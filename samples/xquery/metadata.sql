-- Order metadata read by the position rewrite rules (ReWritePositionRules). One row per XML path:
-- xml_path is matched with LIKE '%<path>', the other four columns become the parameters of the
-- multisteporder / singlesteporder function (dxv path; state; context; A or N for alphabetic or
-- numeric order).
CREATE TABLE IF NOT EXISTS XML_METADATA(XML_PATH VARCHAR(200), DXV_PATH VARCHAR(200),
  METADATA VARCHAR(40), CONTEXT VARCHAR(200), AORN VARCHAR(1));
DELETE FROM XML_METADATA;
INSERT INTO XML_METADATA VALUES('/SOURCE/library/book', '/library/book', 'fully', '/library', 'A');
INSERT INTO XML_METADATA VALUES('/SOURCE/library/book/price', '/library/book/price', 'partially', '/library:/library/book', 'N');
