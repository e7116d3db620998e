-- Replacement for the app's PHP server (its seed data), written from the app's calls alone.
-- Ids follow the insert order (1, 2, ...). Users (user / password, level, principle):
--   1 admin / admin123 (1 admin)   2 spg1 / spg123 (2 SPG)   3 tl1 / tl123 (3 TL)   4 md1 / md123 (4 MD)
--   5 koo1 / koo123 (5 KOO)        6 prin1 / prin123 (6 principle)   all of principle 1, active;
--   7 spg2 / spg123 (2, principle 1) SUSPENDED;   8 spgb / spgb123 (2, principle 2), active.
-- Outlets (id, lat, lng): 1 Indomaret Medan Merdeka -6.175392 106.827153, 2 Alfamart Menteng -6.195410 106.830215,
--   3 Hypermart Thamrin -6.193525 106.823090 (Jakarta Pusat); 4 Indomaret Kemang -6.260690 106.813770 (Jakarta Selatan);
--   5 Alfamart Dago -6.891480 107.610657, 6 Toko Sari Braga -6.917464 107.609096 (Bandung);
--   7 Indomaret Tunjungan -7.262607 112.740348 (Surabaya).
INSERT INTO setting(maintenance, skey, enddate, toleransi, lock_gps) VALUES ('no', 'ABSEN-2030', '2030-12-31 11:59:59', 100, 50);
INSERT INTO principle(kode, nama) VALUES ('ARM', 'PT Aromatic Indonesia'), ('SSH', 'PT Sumber Sehat'), ('NSF', 'PT Nusantara Food');
INSERT INTO users(usr, pss, nama, email, nohp, id_principle, level, status, gcm_id) VALUES
	('admin', 'admin123', 'Admin Pusat', 'admin@absen.example', '081200000001', 1, '1', 'aktif', ''),
	('spg1', 'spg123', 'Sri Wahyuni', 'spg1@absen.example', '081200000002', 1, '2', 'aktif', 'gcm-seed-spg1'),
	('tl1', 'tl123', 'Teguh Laksono', 'tl1@absen.example', '081200000003', 1, '3', 'aktif', ''),
	('md1', 'md123', 'Made Dharma', 'md1@absen.example', '081200000004', 1, '4', 'aktif', 'gcm-seed-md1'),
	('koo1', 'koo123', 'Kurniawan', 'koo1@absen.example', '081200000005', 1, '5', 'aktif', ''),
	('prin1', 'prin123', 'Prinsipal Aromatic', 'prin1@absen.example', '081200000006', 1, '6', 'aktif', ''),
	('spg2', 'spg123', 'Siti Suspend', 'spg2@absen.example', '081200000007', 1, '2', 'suspend', 'gcm-seed-spg2'),
	('spgb', 'spgb123', 'Bunga Lestari', 'spgb@absen.example', '081200000008', 2, '2', 'aktif', 'gcm-seed-spgb');
INSERT INTO propinsi(nama) VALUES ('DKI Jakarta'), ('Jawa Barat'), ('Jawa Timur');
INSERT INTO area(nama, id_propinsi) VALUES ('Jakarta Pusat', 1), ('Jakarta Selatan', 1), ('Bandung', 2), ('Bogor', 2), ('Surabaya', 3);
INSERT INTO account(nama, id_principle, status) VALUES ('Indomaret', 1, 'all'), ('Alfamart', 1, 'survey1'),
	('Toko Kelontong', 1, 'survey2'), ('Hypermart', 1, 'all'), ('Indomaret', 2, 'all');
INSERT INTO outlet(kode, nama, id_area, id_account, lat, lolat) VALUES
	('OUT001', 'Indomaret Medan Merdeka', 1, 1, -6.175392, 106.827153),
	('OUT002', 'Alfamart Menteng', 1, 2, -6.195410, 106.830215),
	('OUT003', 'Hypermart Thamrin', 1, 4, -6.193525, 106.823090),
	('OUT004', 'Indomaret Kemang', 2, 1, -6.260690, 106.813770),
	('OUT005', 'Alfamart Dago', 3, 2, -6.891480, 107.610657),
	('OUT006', 'Toko Sari Braga', 3, 3, -6.917464, 107.609096),
	('OUT007', 'Indomaret Tunjungan', 5, 1, -7.262607, 112.740348);
INSERT INTO product(kode, nama, id_principle) VALUES ('ARM-12', 'Minyak Angin Aromatic 12 ml', 1),
	('ARM-30', 'Minyak Angin Aromatic 30 ml', 1), ('ARM-BL', 'Balsem Aromatic 20 g', 1), ('SSH-01', 'Jamu Sehat Sachet', 2);
INSERT INTO brand(nama, id_principle) VALUES ('Minyak Angin Aromatic', 1), ('Minyak Kayu Putih Segar', 1),
	('Balsem Otot Hangat', 1), ('Jamu Sehat', 2);
INSERT INTO periode(nama, id_principle, tgl1, tgl2) VALUES ('Periode 2026', 1, '2026-01-01', '2026-12-31');
INSERT INTO intenary(id_user, id_outlet, goals, id_periode) VALUES (2, 1, 4, 1), (2, 2, 2, 1), (4, 5, 3, 1);
