-- Replacement for the app's PHP server (its database), written from the app's calls alone.
-- Read by phpserver.PhpServer into a fresh in-memory H2 database; seed.sql fills it.
CREATE TABLE setting(id INT AUTO_INCREMENT PRIMARY KEY, maintenance VARCHAR(10), skey VARCHAR(60),
	enddate TIMESTAMP, toleransi INT, lock_gps INT);
CREATE TABLE principle(id INT AUTO_INCREMENT PRIMARY KEY, kode VARCHAR(20), nama VARCHAR(100));
-- level: 1 admin, 2 SPG, 3 TL, 4 MD, 5 KOO, 6 principle; status: aktif or suspend
CREATE TABLE users(id INT AUTO_INCREMENT PRIMARY KEY, usr VARCHAR(50) UNIQUE, pss VARCHAR(100),
	nama VARCHAR(100), email VARCHAR(100), nohp VARCHAR(30), id_principle INT REFERENCES principle,
	level VARCHAR(2), status VARCHAR(10), img_url VARCHAR(200) DEFAULT '',
	dev_name VARCHAR(100), operator VARCHAR(100), gcm_id VARCHAR(300) DEFAULT '');
CREATE TABLE propinsi(id INT AUTO_INCREMENT PRIMARY KEY, nama VARCHAR(100));
CREATE TABLE area(id INT AUTO_INCREMENT PRIMARY KEY, nama VARCHAR(100), id_propinsi INT REFERENCES propinsi);
-- store accounts (chains); status tells which survey offers them: survey1, survey2 or all
CREATE TABLE account(id INT AUTO_INCREMENT PRIMARY KEY, nama VARCHAR(100), id_principle INT, status VARCHAR(10));
CREATE TABLE outlet(id INT AUTO_INCREMENT PRIMARY KEY, kode VARCHAR(20), nama VARCHAR(100),
	id_area INT REFERENCES area, id_account INT REFERENCES account, lat DOUBLE, lolat DOUBLE);
CREATE TABLE product(id INT AUTO_INCREMENT PRIMARY KEY, kode VARCHAR(20), nama VARCHAR(100), id_principle INT);
CREATE TABLE brand(id INT AUTO_INCREMENT PRIMARY KEY, nama VARCHAR(100), id_principle INT);
CREATE TABLE periode(id INT AUTO_INCREMENT PRIMARY KEY, nama VARCHAR(100), id_principle INT, tgl1 DATE, tgl2 DATE);
CREATE TABLE intenary(id INT AUTO_INCREMENT PRIMARY KEY, id_user INT REFERENCES users,
	id_outlet INT REFERENCES outlet, goals INT, id_periode INT REFERENCES periode ON DELETE CASCADE);
-- a visit: check-in point and time, check-out point and time (null while open)
CREATE TABLE visit(id INT AUTO_INCREMENT PRIMARY KEY, id_user INT NOT NULL REFERENCES users,
	id_outlet INT NOT NULL REFERENCES outlet, lat DOUBLE, lolat DOUBLE, t_in TIMESTAMP NOT NULL,
	lat_out DOUBLE, lolat_out DOUBLE, t_out TIMESTAMP);
CREATE TABLE tracking(id INT AUTO_INCREMENT PRIMARY KEY, id_user INT NOT NULL REFERENCES users, lat DOUBLE,
	lolat DOUBLE, provider VARCHAR(20), waktu TIMESTAMP);
-- stock reports: flag oos, SO, SA, FS (qlt) or SISO (si, so, date_si, date_so)
CREATE TABLE stock(id INT AUTO_INCREMENT PRIMARY KEY, id_principle INT, id_outlet INT, id_product INT,
	tgl_kosong VARCHAR(20), id_user INT, ket VARCHAR(200), qlt VARCHAR(20), si VARCHAR(20),
	so VARCHAR(20), date_si VARCHAR(20), date_so VARCHAR(20), flag VARCHAR(10), created TIMESTAMP);
-- new outlets (NOO) from the surveys; photos as the Base64 text the app sends
CREATE TABLE noo(id INT AUTO_INCREMENT PRIMARY KEY, id_user INT REFERENCES users, survey VARCHAR(2),
	kota VARCHAR(100), provinsi VARCHAR(100), namatoko VARCHAR(100), alamat VARCHAR(200), nomer VARCHAR(30),
	brand1 VARCHAR(20), brand2 VARCHAR(20), account VARCHAR(20), lat DOUBLE, lolat DOUBLE,
	foto1 CLOB, foto2 CLOB, foto3 CLOB, created TIMESTAMP);
-- broadcast messages (gcm/send.php), one row per receiving user
CREATE TABLE message(id INT AUTO_INCREMENT PRIMARY KEY, id_user INT REFERENCES users, gcm_id VARCHAR(300),
	judul VARCHAR(200), msg VARCHAR(2000), created TIMESTAMP);
