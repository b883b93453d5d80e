-- The sample memory card's arts catalogue; Videos/arts.db is made from it (see README).
CREATE TABLE subjects (id INTEGER PRIMARY KEY, subject TEXT);
CREATE TABLE videos (id INTEGER PRIMARY KEY, subject_id INTEGER, class TEXT, name TEXT, file TEXT);
INSERT INTO subjects VALUES (3, 'English Language');
INSERT INTO videos VALUES (6, 3, '1', 'Parts of speech', 'english_jss1_parts_of_speech.avi'),
    (7, 3, '2', 'Comprehension', 'english_jss2_comprehension.avi');
