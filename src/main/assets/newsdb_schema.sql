-- Schema of newsdb.sqlite, the database that DBHelper copies from assets and DBBaseClient uses.
-- Rebuild: rm -f newsdb.sqlite && sqlite3 newsdb.sqlite < newsdb_schema.sql
-- user_version matches the version DBBaseClient passes to DBHelper, so SQLiteOpenHelper opens the
-- copied file without calling onCreate or onUpgrade.
PRAGMA user_version = 3;

-- A feed as last stored; title and link both hold the feed's key.
CREATE TABLE Channel (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    title TEXT UNIQUE,
    link TEXT,
    description TEXT,
    language TEXT,
    lastBuildDate TEXT,
    image TEXT,
    copyright TEXT,
    pubDate TEXT,
    category TEXT,
    generator TEXT,
    atom TEXT,
    atom10 TEXT
);

-- An article of a stored feed; the same article may belong to several feeds.
CREATE TABLE Item (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    title TEXT,
    link TEXT,
    description TEXT,
    pubDate TEXT,
    guid TEXT,
    enclosure TEXT,
    creator TEXT,
    thumbnail TEXT,
    origLink TEXT,
    author TEXT,
    category TEXT,
    comments TEXT,
    content TEXT,
    live INTEGER,
    id TEXT,
    channelLink TEXT,
    UNIQUE (link, channelLink)
);

CREATE TABLE Image (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    title TEXT,
    link TEXT,
    caption TEXT,
    itemLink TEXT,
    UNIQUE (itemLink, link)
);

CREATE TABLE Video (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    title TEXT,
    link TEXT,
    caption TEXT,
    itemLink TEXT,
    UNIQUE (itemLink, link)
);

CREATE TABLE Favorite (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    title TEXT,
    link TEXT UNIQUE,
    description TEXT,
    pubDate TEXT,
    guid TEXT,
    enclosure TEXT,
    creator TEXT,
    thumbnail TEXT,
    origLink TEXT,
    author TEXT,
    category TEXT,
    comments TEXT,
    content TEXT,
    live INTEGER,
    id TEXT,
    rssKey TEXT
);

CREATE TABLE History (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    title TEXT,
    link TEXT UNIQUE,
    description TEXT,
    pubDate TEXT,
    guid TEXT,
    enclosure TEXT,
    creator TEXT,
    thumbnail TEXT,
    origLink TEXT,
    author TEXT,
    category TEXT,
    comments TEXT,
    content TEXT,
    live INTEGER,
    id TEXT
);

CREATE TABLE SearchHistory (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    searchQuery TEXT UNIQUE
);
