-- Sample users, app assignments, an opt-out, a notice's content rows, and a sync marker from which
-- the first run fetches; MERGE keeps the script safe to run again on a kept database.
MERGE INTO bos_user (id, usertype, phone, orgid) KEY (id) VALUES (1, '1', '13800000001', 100), (2, '1', '13800000002', 100),
    (3, '2', '13800000003', 200), (4, '3', '13800000004', 200);
MERGE INTO bos_user_app (userid, appnum) KEY (userid, appnum) VALUES (1, 'fi'), (2, 'fi'), (3, 'hr');
MERGE INTO msg_productpush_notrecv (userid) KEY (userid) VALUES (2);
MERGE INTO msg_notice_content_lang (id, notice_id, localeid, content) KEY (id) VALUES
    (1, 500, 'zh_CN', '系统将于今晚升级。'), (2, 500, 'en_US', 'The system is upgraded tonight.');
MERGE INTO t_frame_oppushmsg (fid, fmodifytime) KEY (fid) VALUES ('1', TIMESTAMP '2026-11-30 00:00:00');
