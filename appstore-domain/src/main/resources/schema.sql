-- PostgreSQL schema of the application store, with the rows the code looks up by fixed key.
-- Create the database first, e.g.: createdb -O appstore appstore; then: psql -f schema.sql appstore

CREATE TABLE users (
    id int8 PRIMARY KEY,
    username varchar(255) UNIQUE,
    passwordHash varchar(255),
    salt varchar(255),
    iterations int4 NOT NULL
);

CREATE TABLE KeyReference (
    id int8 PRIMARY KEY,
    name varchar(255),
    keyNo int4 NOT NULL,
    keyVersion int2,
    keyType varchar(255)
);

CREATE TABLE Administrator (
    id int8 PRIMARY KEY,
    version int8 NOT NULL,
    email varchar(255),
    user_id int8 NOT NULL UNIQUE REFERENCES users
);

CREATE TABLE ApplicationProvider (
    id int8 PRIMARY KEY,
    version int8 NOT NULL,
    email varchar(255),
    name varchar(255),
    countryIsoCode varchar(255),
    industrySectorNaicsNr varchar(255),
    linkedInUrl varchar(255),
    phone varchar(255),
    homepage varchar(255),
    addressName varchar(255),
    addressStreet varchar(255),
    addressZipCity varchar(255),
    addressCountry varchar(255),
    registrationStatus varchar(255),
    registrationConfirmedOn int8,
    user_id int8 NOT NULL UNIQUE REFERENCES users
);

CREATE TABLE CardIssuer (
    id int8 PRIMARY KEY,
    version int8 NOT NULL,
    email varchar(255),
    company varchar(255),
    numberOfCards varchar(255),
    countryIsoCode varchar(255),
    industrySectorNaicsNr varchar(255),
    linkedInUrl varchar(255),
    phone varchar(255),
    homepage varchar(255),
    addressName varchar(255),
    addressStreet varchar(255),
    addressZipCity varchar(255),
    addressCountry varchar(255),
    registrationStatus varchar(255),
    registrationConfirmedOn int8,
    ndefUrlToken varchar(255),
    cardName varchar(255),
    logo bytea,
    cardType varchar(255),
    ev1MasterKeyRef_id int8 REFERENCES KeyReference,
    damAuthKeyRef_id int8 REFERENCES KeyReference,
    damMacKeyRef_id int8 REFERENCES KeyReference,
    damEncKeyRef_id int8 REFERENCES KeyReference,
    availableCardSpaceInBytes int4,
    numberOfSharedSlots int4,
    quotaLimitOfSharedSlot int4,
    hasSharedSlotApproval boolean NOT NULL,
    user_id int8 NOT NULL UNIQUE REFERENCES users
);

CREATE TABLE Application (
    id int8 PRIMARY KEY,
    version int8 NOT NULL,
    applicationProvider_id int8 REFERENCES ApplicationProvider,
    appProviderName varchar(255),
    appName varchar(255),
    description varchar(255),
    appProviderPersoEndpointUrl varchar(255),
    appProviderDeleteEndpointUrl varchar(255),
    preferredAid int4,
    numberOfKeys int4 NOT NULL,
    quotaLimit int4 NOT NULL,
    dfName varchar(255),
    isoFileId varchar(255),
    logo bytea,
    androidAppPackageName varchar(255),
    areShortFileIdsSupported boolean NOT NULL,
    unpublishedOn int8,
    applicationMasterKey_id int8 REFERENCES KeyReference
);

CREATE TABLE ApprovedApplication (
    id int8 PRIMARY KEY,
    application_id int8 NOT NULL REFERENCES Application,
    cardIssuer_id int8 NOT NULL REFERENCES CardIssuer,
    aid int4 NOT NULL,
    approvalOn int8,
    revocationOn int8,
    approvalType varchar(255)
);

CREATE TABLE ApplicationInstallation (
    id int8 PRIMARY KEY,
    application_id int8 REFERENCES Application,
    cardIssuer_id int8 REFERENCES CardIssuer,
    installedOn int8
);

CREATE TABLE DedicatedSlot (
    id int8 PRIMARY KEY,
    cardIssuer_id int8 NOT NULL REFERENCES CardIssuer,
    damSlotNo int2,
    quotaLimit int4 NOT NULL,
    application_id int8 REFERENCES Application
);

CREATE TABLE ReportLog (
    id int8 PRIMARY KEY,
    receiver_id int8,
    sentTimestamp int8,
    reportMonth int4,
    reportYear int4,
    type varchar(255)
);

CREATE TABLE SendEmailQueueEntry (
    id int8 PRIMARY KEY,
    emailAddress varchar(255),
    subject varchar(255),
    message text,
    insertedOn int8 NOT NULL,
    textFileAttachmentContent text,
    textFileAttachmentFileName varchar(255),
    textFileAttachmentDescription varchar(255)
);

-- Ids of the entities, one row per entity table, created on first use.
CREATE TABLE SEQUENCE_STORE (
    sequence_name varchar(255) PRIMARY KEY,
    next_val int8
);

-- Settings read once at start, one row per key of SystemPropertyKeyEnum.
CREATE TABLE systemproperty (
    key varchar(255) PRIMARY KEY,
    value varchar(1024)
);

INSERT INTO systemproperty (key, value) VALUES
    ('SMTP_HOST', 'localhost'),
    ('SMTP_PORT', '3025'),
    ('SMTP_USE_TLS', 'false'),
    ('FROM_EMAIL_ADDRESS', 'store@localhost'),
    ('FROM_EMAIL_NAME', 'Application store'),
    ('STORE_DEPLOYMENT_NAME', 'store'),
    ('STORE_SERVER_NAME', 'localhost'),
    ('STORE_SERVER_PORT', '8080'),
    ('DAM_SLOT_QUOTA_LIMITS', '256, 512, 1024, 2048'),
    ('KSONE_CONFIG_CHANGABLE', 'true'),
    ('KSONE_PICC_MKEY_CHANGABLE', 'true'),
    ('KSONE_READ_DIR_WITHOUT_PICC_MKEY_AUTH', 'true'),
    ('KSONE_CREATE_DELETE_APP_WITHOUT_PICC_MKEY_AUTH', 'false'),
    ('KSTWO_APP_CRYPTO_METHOD', 'AES');

-- The default keys that new card issuers and applications get; the names are aliases in the key store.
INSERT INTO KeyReference (id, name, keyNo, keyVersion, keyType) VALUES
    (1, 'ev1-master-key', 0, 0, 'AES'),
    (2, 'dam-auth-key', 16, 0, 'AES'),
    (3, 'dam-mac-key', 17, 0, 'AES'),
    (4, 'dam-enc-key', 18, 0, 'AES'),
    (5, 'application-master-key', 0, 0, 'AES');
