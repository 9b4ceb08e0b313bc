-- Rows the server needs to start: none. Hibernate adds the ID_GEN row COMP_ID on the first new
-- component, and the component import adds it after an upgrade.
\set ON_ERROR_STOP on
