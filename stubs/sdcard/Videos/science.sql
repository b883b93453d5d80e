-- The sample memory card's science catalogue; Videos/science.db is made from it (see README).
CREATE TABLE subjects (id INTEGER PRIMARY KEY, subject TEXT);
CREATE TABLE videos (id INTEGER PRIMARY KEY, subject_id INTEGER, class TEXT, name TEXT, file TEXT);
INSERT INTO subjects VALUES (1, 'Mathematics'), (2, 'Basic Science');
INSERT INTO videos VALUES (1, 1, '1', 'Whole numbers', 'maths_jss1_whole_numbers.avi'),
    (2, 1, '1', 'Fractions', 'maths_jss1_fractions.avi'),
    (3, 1, '2', 'Algebraic expressions', 'maths_jss2_algebra.avi'),
    (4, 1, '3', 'Simple equations', 'maths_jss3_equations.avi'),
    (5, 2, '1', 'Living things', 'science_jss1_living_things.avi');
