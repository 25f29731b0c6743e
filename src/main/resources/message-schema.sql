-- Tables of the message module, created only if absent.
CREATE TABLE IF NOT EXISTS msg_notice_content_lang (id BIGINT PRIMARY KEY, notice_id BIGINT, localeid VARCHAR(20), content VARCHAR);
CREATE TABLE IF NOT EXISTS msg_productpush_record (messageid VARCHAR(64) PRIMARY KEY, localid VARCHAR(64), sendtime TIMESTAMP);
CREATE TABLE IF NOT EXISTS msg_productpush_notrecv (userid BIGINT PRIMARY KEY);
