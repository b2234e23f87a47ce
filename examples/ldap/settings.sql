-- The README's LDAP try: run after the database script (it ends with SHUTDOWN like it). The
-- primary organisation logs on against the directory of directory.ldif, served on localhost port
-- 10389; change LDAPHOST, LDAPPORT and the rest to point at another directory. LDAPBINDPASSWORD
-- is stored encrypted (here: app-secret). Logons must be members of LDAPGROUP, directly or
-- through nested groups.
INSERT INTO Configuration (IpOrg, ConfigTypeCode, ConfigCode, ConfigData) VALUES (1, 'SYSTEM', 'AUTHTYPE', 'LDAP');
INSERT INTO Configuration (IpOrg, ConfigTypeCode, ConfigCode, ConfigData) VALUES (1, 'SYSTEM', 'LDAPHOST', 'localhost');
INSERT INTO Configuration (IpOrg, ConfigTypeCode, ConfigCode, ConfigData) VALUES (1, 'SYSTEM', 'LDAPPORT', '10389');
INSERT INTO Configuration (IpOrg, ConfigTypeCode, ConfigCode, ConfigData) VALUES (1, 'SYSTEM', 'LDAPBASEDN', 'dc=example,dc=org');
INSERT INTO Configuration (IpOrg, ConfigTypeCode, ConfigCode, ConfigData) VALUES (1, 'SYSTEM', 'LDAPBINDUSER', 'cn=app,dc=example,dc=org');
INSERT INTO Configuration (IpOrg, ConfigTypeCode, ConfigCode, ConfigData) VALUES (1, 'SYSTEM', 'LDAPBINDPASSWORD', 'rd48c5ehcZhl3gCHcGIpaQGYz6fPECClNTTMCERuKk0=');
INSERT INTO Configuration (IpOrg, ConfigTypeCode, ConfigCode, ConfigData) VALUES (1, 'SYSTEM', 'LDAPSEARCHATTRIBUTE', 'uid');
INSERT INTO Configuration (IpOrg, ConfigTypeCode, ConfigCode, ConfigData) VALUES (1, 'SYSTEM', 'LDAPEMAILATTRIBUTE', 'mail');
INSERT INTO Configuration (IpOrg, ConfigTypeCode, ConfigCode, ConfigData) VALUES (1, 'SYSTEM', 'LDAPGROUP', 'cn=staff,ou=groups,dc=example,dc=org');

-- The directory's users in the application: Person.PrivateKeyId LDAP, staff of the organisation.
-- A user is found by PrivateURL (the entry's DN, or the uid that a posix group lists) or else by
-- the login, which is the entry's mail. dave is in the directory but not an application user.
INSERT INTO OrgRole (IpOrg, RoleCode, MandatoryFlag, DefaultFlag, GuestFlag) VALUES (1, 'USER', FALSE, FALSE, FALSE);
INSERT INTO Person (IpPerson, FirstName, LastName, FullName, Status, PrivateKeyId, PrivateURL) VALUES (201, 'Alice', 'Archer', 'Alice Archer', 'ACTIVE', 'LDAP', 'uid=alice,ou=people,dc=example,dc=org');
INSERT INTO Person (IpPerson, FirstName, LastName, FullName, Status, PrivateKeyId, PrivateURL) VALUES (202, 'Bob', 'Baker', 'Bob Baker', 'ACTIVE', 'LDAP', NULL);
INSERT INTO Person (IpPerson, FirstName, LastName, FullName, Status, PrivateKeyId, PrivateURL) VALUES (203, 'Carol', 'Cooper', 'Carol Cooper', 'ACTIVE', 'LDAP', 'carol');
INSERT INTO IpClass (EmailRight, EmailLeft, IpId, StartDate, EndDate) VALUES ('example.org', 'alice', 201, DATE '2000-01-01', DATE '9999-12-31');
INSERT INTO IpClass (EmailRight, EmailLeft, IpId, StartDate, EndDate) VALUES ('example.org', 'bob', 202, DATE '2000-01-01', DATE '9999-12-31');
INSERT INTO IpClass (EmailRight, EmailLeft, IpId, StartDate, EndDate) VALUES ('example.org', 'carol', 203, DATE '2000-01-01', DATE '9999-12-31');
INSERT INTO IpRltshp (IpParent, IpChild, RltshpTypeCode, StartDate) VALUES (1, 201, 'STAFFMEMBER', DATE '2000-01-01');
INSERT INTO IpRltshp (IpParent, IpChild, RltshpTypeCode, StartDate) VALUES (1, 202, 'STAFFMEMBER', DATE '2000-01-01');
INSERT INTO IpRltshp (IpParent, IpChild, RltshpTypeCode, StartDate) VALUES (1, 203, 'STAFFMEMBER', DATE '2000-01-01');
INSERT INTO StaffMemberRole (IpAccessOrg, IpEmployer, RoleCode, IpEmployee, StartDate, EndDate) VALUES (1, 1, 'USER', 201, DATE '2000-01-01', NULL);
INSERT INTO StaffMemberRole (IpAccessOrg, IpEmployer, RoleCode, IpEmployee, StartDate, EndDate) VALUES (1, 1, 'USER', 202, DATE '2000-01-01', NULL);
INSERT INTO StaffMemberRole (IpAccessOrg, IpEmployer, RoleCode, IpEmployee, StartDate, EndDate) VALUES (1, 1, 'USER', 203, DATE '2000-01-01', NULL);

SHUTDOWN;
