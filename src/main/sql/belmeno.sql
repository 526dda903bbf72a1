-- The guide's bundled database: the build turns this script into the asset belmeno.sqlite
-- (sqlite3), which DBConnection copies to the app's database path on the first start.
-- Tables and columns are the ones the queries in db/PlacemarkCategoryDao.java and
-- db/LiveBoatsDAO.java read.

CREATE TABLE city (id INTEGER PRIMARY KEY, Name TEXT);

CREATE TABLE category (ID INTEGER PRIMARY KEY, Name TEXT, Icon TEXT, kind TEXT, KML TEXT, Options TEXT,
	ShowInSearchResult INTEGER NOT NULL DEFAULT 1, Owner_ID INTEGER, Usedinsmartphone INTEGER NOT NULL DEFAULT 1);

CREATE TABLE placemark (ID INTEGER PRIMARY KEY, Name TEXT, Description TEXT, KML TEXT, Options TEXT,
	Contact_Phone TEXT, Contact_Email TEXT, RestoMenuUrl TEXT, Appmapitinerary TEXT NOT NULL DEFAULT '0',
	City INTEGER, Category_id INTEGER, DoD TEXT, PlAppVisibility1 INTEGER NOT NULL DEFAULT 1, Banner TEXT,
	BookingUrl TEXT, AnnualCloseDate TEXT, DailyHourBusiness TEXT, LocalSaleUrl TEXT, LocalSaleDistance TEXT,
	SpecialKmlUri TEXT);

CREATE TABLE LiveBoats (Name TEXT, Description TEXT, Longitude TEXT, Latitude TEXT, Range TEXT, StyleUrl TEXT,
	MMSI TEXT);

CREATE TABLE boattype (ID INTEGER PRIMARY KEY, Owner_ID INTEGER, Name TEXT, Icon TEXT, Model TEXT, CoursColor TEXT);

CREATE TABLE boats (ID INTEGER PRIMARY KEY, Name TEXT, MMSI TEXT, BoatTyp INTEGER);

INSERT INTO city VALUES (1, 'Vannes');
INSERT INTO city VALUES (2, 'Arradon');
INSERT INTO city VALUES (3, '{"en":"Monks Island","fr":"Île-aux-Moines"}');

-- The root (ID 0) is the owner of the root categories; its own owner -1 is no row.
INSERT INTO category (ID, Name, Icon, kind, ShowInSearchResult, Owner_ID) VALUES
	(0, 'Pritetia Du Morbihan Island', 'icon.png', 'folder', 0, -1),
	(100, 'Restaurants', 'restaurant.png', 'folder', 1, 0),
	(101, 'Brasseries', 'restaurant_brasserie.png', 'folder', 1, 100),
	(200, '{"en":"Lodging","fr":"Hébergement"}', 'lodging_hotels.png', 'folder', 1, 0),
	(300, '{"en":"Beaches","fr":"Plages"}', 'www_vr_map_sea_beach.png', 'plcb,checkbox', 1, 0),
	(301, 'Coves', 'www_vr_map_place_sea.png', 'plcb,checkbox', 1, 300),
	(400, 'Événements', 'www_new.png', 'folder', 1, 0),
	(1215868888, 'Bookmarks', 'www_bookmarks.png', 'folder', 0, 0),
	(634536385281108772, 'Live ships', 'www_vr_map_boat.png', 'plcb,checkbox', 0, 0),
	(1374059023016, '360 degree views', 'www_vr_360.png', 'folder', 1, 0),
	(1353687397354, 'Other islands', 'www_other_islands.png', 'folder', 1, 0);

-- KML: the position and the marker's size and colour (aabbggrr); DoD 2045-06-01 takes them from
-- the JSON, another future DoD marks a special place, a past DoD a paid-only one.
INSERT INTO placemark (ID, Name, Description, KML, Options, Contact_Phone, Contact_Email, RestoMenuUrl,
	Appmapitinerary, City, Category_id, DoD, Banner, BookingUrl, AnnualCloseDate, DailyHourBusiness, SpecialKmlUri) VALUES
	(1001, 'Crêperie du Port', 'http://www.creperie.example/index.php',
		'{"pnt":{"la":"47.6510","lo":"-2.7570"},"st":{"n":{"lc":"ff0000ff","ls":1.1,"is":1.2}}}', NULL,
		'0297000001', 'contact@creperie.example', 'http://www.creperie.example/menu.html',
		'1', 1, 100, '2045-06-01', NULL, 'http://www.creperie.example/booking.html', '5/08-20/09',
		'{"mo":"12:00-14:00","tu":"12:00-14:00","we":"","th":"12:00-14:00","fr":"12:00-22:00","sa":"12:00-23:00","su":"12:00-15:00"}', NULL),
	(1002, 'Le Grand Large', 'http://www.grandlarge.example/',
		'{"pnt":{"la":"47.6420","lo":"-2.7980"},"st":{"n":{"lc":"ffff0000","ls":1.1,"is":1.2}}}', NULL,
		'{"Phone":"0297000002","Cell":"0612000002"}', NULL, 'http://www.grandlarge.example/menu.pdf',
		'0', 2, 100, '2045-06-01', 'au_rythme_des_marees', NULL, NULL, NULL, NULL),
	(1003, 'Brasserie des Îles', NULL,
		'{"pnt":{"la":"47.5960","lo":"-2.8460"},"st":{"n":{"lc":"ff00a000","ls":1.1,"is":1.2}}}', NULL,
		'["p0297000003","c0612000003"]', NULL, NULL,
		'1', 3, 101, '2045-06-01', NULL, NULL, NULL, '{"mo":"10:00-18:00","sa":"10:00-20:00"}', NULL),
	(1004, 'Golfe en vidéo', '<iframe width="420" height="315" src="http://www.youtube.com/embed/golfe01" frameborder="0"></iframe>',
		'{}', NULL, NULL, NULL, NULL, '0', 1, 101, NULL, NULL, NULL, NULL, NULL, NULL),
	(2001, 'Hôtel Miramar', 'http://www.miramar.example/',
		'{"pnt":{"la":"47.5450","lo":"-2.8900"},"st":{"n":{"lc":"ff800080","ls":1.1,"is":1.2}}}', NULL,
		NULL, 'booking@miramar.example', NULL, '1', 2, 200, '2045-06-01', 'hotel_miramar_crouesty', NULL, NULL, NULL, NULL),
	(2002, 'Ancien Hôtel', 'http://www.ancien.example/',
		'{"pnt":{"la":"47.6560","lo":"-2.7600"},"st":{"n":{"lc":"ff808080"}}}', NULL,
		'0297000004', NULL, NULL, '0', 1, 200, '2015-01-01', NULL, NULL, NULL, NULL, NULL),
	(2003, 'Manoir Remarquable', 'http://www.manoir.example/',
		'{"pnt":{"la":"47.6200","lo":"-2.8200"},"st":{"n":{"lc":"ff00ffff"}}}',
		'{"Specialicon":{"val":"www_vr_map_place_remarkable.png"},"Namecolor":{"val":"#ffc2185b"}}',
		NULL, NULL, NULL, '0', 2, 200, '2040-01-01', NULL, NULL, NULL, NULL, NULL),
	(3001, 'Plage de Conleau', NULL,
		'{"pnt":{"la":"47.6330","lo":"-2.7800"},"st":{"n":{"lc":"ff00c0ff","ls":1.1,"is":1.2}}}', NULL,
		NULL, NULL, NULL, '0', 1, 300, '2045-06-01', NULL, NULL, NULL, NULL, NULL),
	(3002, 'Crique du Moine', NULL,
		'{"pnt":{"la":"47.5950","lo":"-2.8500"},"st":{"n":{"lc":"ffc0c000","ls":1.1,"is":1.2}}}', NULL,
		NULL, NULL, NULL, '0', 3, 301, '2045-06-01', NULL, NULL, NULL, NULL, NULL),
	(3003, 'Port du Crouesty', NULL,
		'{"pnt":{"la":"47.5420","lo":"-2.8950"},"st":{"n":{"lc":"ff0000ff","ls":1.1,"is":1.2}}}', NULL,
		NULL, NULL, NULL, '0', 2, 300, '2045-06-01', NULL, NULL, NULL, NULL, 'http://www.kml-feed.example/kml/harbour.kml'),
	(3004, 'Réserve de Séné', NULL,
		'{"pnt":{"la":"47.6150","lo":"-2.7300"},"st":{"n":{"lc":"ff00ff00","ls":1.1,"is":1.2}}}', NULL,
		NULL, NULL, NULL, '0', 1, 300, '2045-06-01', NULL, NULL, NULL, NULL, 'http://www.kml-feed.example/kml/reserve.kml'),
	(5001, 'Vannes in 360', '<iframe src="http://www.placeguide.example/php/360.php?place=vannes" width="100%"></iframe>',
		'{}', NULL, NULL, NULL, NULL, '0', 1, 1374059023016, NULL, NULL, NULL, NULL, NULL, NULL);

-- Boat types under the root type 1111, and the boats of the AIS feed (matched by name or MMSI).
INSERT INTO boattype (ID, Owner_ID, Name, Icon) VALUES
	(1112, 1111, 'Ferries', 'boat_excursion.png'),
	(1113, 1111, '{"en":"Sailing ships","fr":"Voiliers"}', 'boat_sail.png'),
	(1114, 1111, 'Fishing boats', 'boat.png');

INSERT INTO boats (ID, Name, MMSI, BoatTyp) VALUES
	(1, 'Avel Mor', '227000101', 1112),
	(2, 'Sterenn Glas', '227000102', 1112),
	(3, 'Kerlann', '227000103', 1113),
	(4, 'Goeland Gris', '227000104', 1113),
	(5, 'Ile Verte', '227000105', 1114),
	(6, 'Steredenn', '227000106', 1112);
