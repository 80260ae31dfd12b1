-- The stand-in navigation database that NavDataServer builds and serves as nav.db (see
-- stubs/java/com/jalsadex/stubs/NavDataServer.java). Plain SQLite; statements end with ";".
-- Positions and bearings are written here in degrees and turned into radians at the end, as the
-- app reads them. Elevations and distances are in feet, frequencies in MHz.

-- SELECT * over airports joined to airport_coms reads columns by position: keep these orders.
CREATE TABLE airports (dbid INTEGER PRIMARY KEY, identifier TEXT, lat REAL, lon REAL,
  elevation INTEGER, type INTEGER, name TEXT, location TEXT);
-- type: index into the app's COM_RADIO_TYPE (0 FSS, 1 Cntr, 2 App, 3 Dep, 4 App/Dep, 5 CTAF,
-- 6 Twr, 7 Gnd, 8 RDO, 9 Unicom, 10 Clnc Del, 11 ATIS, 12 ASOS, 13 AWOS, ... 22 none).
CREATE TABLE airport_coms (airport INTEGER, type INTEGER, name TEXT, frequency REAL);
-- type: index into NAVAID_TYPE_STRING (1 VOR, 2 VORTAC, 3 TACAN, 4 VOR/DME, 5 NDB, 7 NDB/DME,
-- 9 DME).
CREATE TABLE navaids (id INTEGER PRIMARY KEY, identifier TEXT, lat REAL, lon REAL, type INTEGER,
  frequency REAL, name TEXT);
-- Flags are 1 or 0; type: index into FIXES_TYPE_STRING (1 at NDB, 2 visual, 3 intersection).
CREATE TABLE fixes (identifier TEXT, lat REAL, lon REAL, low INTEGER, high INTEGER,
  rnav INTEGER, terminal INTEGER, offroute INTEGER, named INTEGER, type INTEGER);
CREATE TABLE metadata (title TEXT, effective TEXT);
-- runway: the runway's number within its airport, shared by its two ends.
CREATE TABLE runways (airport INTEGER, runway INTEGER, length INTEGER, width INTEGER,
  usable INTEGER, surface TEXT, pcn TEXT);
CREATE TABLE runway_ends (airport INTEGER, runway INTEGER, identifier TEXT, heading REAL,
  lat REAL, lon REAL, elevation INTEGER, slope REAL, tdz_elevation INTEGER,
  disp_threshold INTEGER, disp_threshold_elev INTEGER, landing_dist INTEGER,
  takeoff_dist INTEGER, rht INTEGER);

INSERT INTO metadata VALUES ('Stand-in Nav Data 2501', '2025-01-23');

INSERT INTO airports VALUES
  (1, 'KGRR', 42.8808, -85.5228, 794, 1, 'GERALD R FORD INTL', 'GRAND RAPIDS, MI'),
  (2, 'KTVC', 44.7414, -85.5822, 624, 1, 'CHERRY CAPITAL', 'TRAVERSE CITY, MI'),
  (3, 'KLAN', 42.7787, -84.5874, 861, 1, 'CAPITAL REGION INTL', 'LANSING, MI'),
  (4, 'KAZO', 42.2350, -85.5521, 874, 1, 'KALAMAZOO/BATTLE CREEK INTL', 'KALAMAZOO, MI'),
  (5, 'KMKG', 43.1695, -86.2382, 629, 1, 'MUSKEGON COUNTY', 'MUSKEGON, MI'),
  (6, 'KBIV', 42.7429, -86.1074, 698, 1, 'WEST MICHIGAN RGNL', 'HOLLAND, MI');

INSERT INTO airport_coms VALUES
  (1, 11, 'ATIS', 127.1), (1, 10, 'CLNC DEL', 119.5), (1, 7, 'GND', 121.8), (1, 6, 'TWR', 118.4),
  (1, 2, 'GRAND RAPIDS APP', 128.4), (1, 3, 'GRAND RAPIDS DEP', 124.6),
  (1, 1, 'CHICAGO CENTER', 133.75), (1, 9, 'UNICOM', 122.95),
  (2, 11, 'ATIS', 132.725), (2, 6, 'TWR', 124.2), (2, 7, 'GND', 121.8),
  (2, 1, 'MINNEAPOLIS CENTER', 127.45),
  (3, 11, 'ATIS', 119.45), (3, 6, 'TWR', 119.9), (3, 7, 'GND', 121.7),
  (3, 4, 'LANSING APP/DEP', 120.5), (3, 0, 'LANSING RADIO', 122.2),
  (4, 11, 'ATIS', 127.25), (4, 6, 'TWR', 118.3), (4, 7, 'GND', 121.9),
  (4, 2, 'KALAMAZOO APP', 119.2),
  (5, 12, 'ASOS', 125.75), (5, 6, 'TWR', 118.45), (5, 7, 'GND', 121.6),
  (6, 5, 'CTAF', 123.0), (6, 9, 'UNICOM', 123.0), (6, 13, 'AWOS', 119.025);

INSERT INTO navaids VALUES
  (1, 'GRR', 42.7870, -85.4958, 4, 110.2, 'GRAND RAPIDS'),
  (2, 'PMM', 42.4658, -86.1057, 4, 112.1, 'PULLMAN'),
  (3, 'TVC', 44.6681, -85.5506, 2, 114.6, 'TRAVERSE CITY'),
  (4, 'LAN', 42.7143, -84.5865, 2, 110.8, 'LANSING'),
  (5, 'MKG', 43.1693, -86.0397, 2, 115.2, 'MUSKEGON'),
  (6, 'ELX', 42.1443, -86.1222, 1, 116.6, 'KEELER'),
  (7, 'MTC', 42.6133, -82.8361, 3, 109.8, 'SELFRIDGE'),
  (8, 'RQB', 43.7222, -85.5042, 5, 0.272, 'BIG RAPIDS'),
  (9, 'HLM', 42.7962, -86.1614, 7, 0.335, 'PARK TOWNSHIP'),
  (10, 'AZO', 42.2366, -85.5540, 9, 109.4, 'KALAMAZOO');

INSERT INTO fixes VALUES
  ('HUNTR', 42.9500, -85.3000, 1, 0, 0, 0, 0, 1, 3),
  ('BURRS', 42.6000, -85.7500, 1, 0, 1, 0, 0, 1, 3),
  ('KNOBS', 44.0000, -85.0000, 0, 1, 1, 0, 0, 1, 3),
  ('JAVAN', 42.8830, -85.7200, 0, 0, 1, 1, 0, 1, 0),
  ('RQB', 43.7222, -85.5042, 1, 0, 0, 0, 0, 0, 1),
  ('VPMKG', 43.2500, -86.3000, 0, 0, 0, 0, 1, 1, 2);

INSERT INTO runways VALUES
  (1, 1, 10000, 150, 10000, 'CONC', '70/R/B/W/T'),
  (1, 2, 8501, 150, 8501, 'ASPH', '60/F/A/W/T'),
  (2, 1, 6501, 150, 6501, 'ASPH', '50/F/B/X/T'),
  (2, 2, 5107, 150, 5107, 'ASPH', '40/F/B/X/T'),
  (3, 1, 8506, 150, 8506, 'ASPH', '60/F/A/W/T'),
  (4, 1, 6502, 150, 6502, 'ASPH', '50/F/B/X/T'),
  (5, 1, 6501, 150, 6501, 'ASPH', '50/F/B/X/T'),
  (6, 1, 6002, 100, 6002, 'ASPH', '35/F/B/X/T');

INSERT INTO runway_ends VALUES
  (1, 1, '08R', 85.0, 42.881004, -85.536133, 776, 0.15, 776, 0, NULL, 10000, 10000, 0),
  (1, 1, '26L', 265.0, 42.883393, -85.498867, 791, -0.15, 791, 0, NULL, 10000, 10000, 0),
  (1, 2, '17', 175.0, 42.890607, -85.529886, 788, -0.08, 788, 0, NULL, 8501, 8501, 0),
  (1, 2, '35', 355.0, 42.867393, -85.527115, 781, 0.08, 781, 500, 781, 8001, 8501, 1),
  (2, 1, '10', 100.0, 44.741047, -85.591354, 616, 0.12, 616, 0, NULL, 6501, 6501, 0),
  (2, 1, '28', 280.0, 44.737952, -85.566647, 624, -0.12, 624, 0, NULL, 6501, 6501, 0),
  (2, 2, '18', 180.0, 44.750999, -85.585000, 620, -0.20, 620, 0, NULL, 5107, 5107, 0),
  (2, 2, '36', 0.0, 44.737001, -85.585000, 610, 0.20, 610, 0, NULL, 5107, 5107, 1),
  (3, 1, '10R', 96.0, 42.779218, -84.601796, 855, 0.07, 855, 0, NULL, 8506, 8506, 0),
  (3, 1, '28L', 276.0, 42.776780, -84.570204, 861, -0.07, 861, 0, NULL, 8506, 8506, 0),
  (4, 1, '17', 170.0, 42.244276, -85.553590, 871, 0.05, 871, 0, NULL, 6502, 6502, 0),
  (4, 1, '35', 350.0, 42.226724, -85.549410, 874, -0.05, 874, 300, 874, 6202, 6502, 0),
  (5, 1, '06', 60.0, 43.164544, -86.248579, 622, 0.11, 622, 0, NULL, 6501, 6501, 0),
  (5, 1, '24', 240.0, 43.173455, -86.227419, 629, -0.11, 629, 0, NULL, 6501, 6501, 1),
  (6, 1, '08', 80.0, 42.741471, -86.118431, 696, 0.03, 696, 0, NULL, 6002, 6002, 0),
  (6, 1, '26', 260.0, 42.744328, -86.096369, 698, -0.03, 698, 0, NULL, 6002, 6002, 0);

-- Degrees to radians.
UPDATE airports SET lat = lat * 0.017453292519943295, lon = lon * 0.017453292519943295;
UPDATE navaids SET lat = lat * 0.017453292519943295, lon = lon * 0.017453292519943295;
UPDATE fixes SET lat = lat * 0.017453292519943295, lon = lon * 0.017453292519943295;
UPDATE runway_ends SET lat = lat * 0.017453292519943295, lon = lon * 0.017453292519943295,
  heading = heading * 0.017453292519943295;
