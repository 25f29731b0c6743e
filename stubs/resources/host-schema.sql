-- Plain stand-in for the platform's own tables that this module reads, created only if absent.
CREATE TABLE IF NOT EXISTS bos_user (id BIGINT PRIMARY KEY, usertype VARCHAR(20), phone VARCHAR(30), orgid BIGINT);
CREATE TABLE IF NOT EXISTS bos_user_app (userid BIGINT, appnum VARCHAR(50), PRIMARY KEY (userid, appnum));
CREATE TABLE IF NOT EXISTS t_frame_oppushmsg (fid VARCHAR(36) PRIMARY KEY, fbizapp VARCHAR(50), frepeat BOOLEAN,
    fenable BOOLEAN, ftype VARCHAR(20), fnotifytype VARCHAR(20), fmodifytime TIMESTAMP);
