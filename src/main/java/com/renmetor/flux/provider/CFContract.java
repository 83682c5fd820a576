/*
 * Declares the SQLite schema and the content URIs for a content provider, with one nested final
 * class per table. Each table class keeps a Columns enum that pairs a column name with its SQL
 * type, plus a projection array and static helpers: createTable builds the DDL from the enum,
 * onUpgrade alters or recreates the table depending on oldVersion, getInsertSql builds a
 * parameterised INSERT, and bindValues fills that statement from a ContentValues. getInsertSql and
 * bindValues are meant to be used together on the same SQLiteStatement, so their column orders
 * must stay in step. The only shared state is baseUri, from which every table's contentUri is
 * derived.
 */
package com.renmetor.flux.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

/**
 * Abstract and given only a private constructor, so it cannot be instantiated or subclassed from
 * outside; the nested table classes can still extend it because nesting gives them access to that
 * constructor.
 */
public abstract class CFContract {

    /**
     * Root of every URI in this contract; each nested contentUri appends one path segment to it,
     * and the build methods append further segments to those.
     */
    public final static Uri baseUri;

    static {
        // Runs during CFContract's class initialisation. Each nested class extends CFContract, so
        // Java initialises this class first, and baseUri is set before any nested contentUri reads
        // it.
        baseUri = Uri.parse("content://com.renmetor.sportsauvergne.provider");
    }

    /**
     * Reached only through the super() calls in the nested classes, which is allowed because they
     * are declared inside this class.
     */
    private CFContract() {

    }


    /**
     * Schema and insert helpers for the "page" table; like its sibling classes it is final and
     * holds only static members.
     */
    public static final class Page extends com.renmetor.flux.provider.CFContract {

        /**
         * Each constant carries its SQL column name and declared type. createTable reads both,
         * while projection, getInsertSql and bindValues read only the name, so renaming a column
         * means editing the string here.
         */
        public static enum Columns {
            _ID("_id", "integer"),
            UID("uid", "integer"),
            TITRE("titre", "text"),
            PRIMARY_IMAGE_NAME("primaryImageName", "text"),
            SECONDARY_IMAGE_NAME("secondaryImageName", "text"),
            INDEX_PAGE("indexPage", "text"),
            OAS_PAGE("oasPage", "text"),
            /**
             * The stored column name is "pusEnable", which differs from the push column name in
             * Section, so queries on the page table must take the name from this enum rather than
             * reuse Section's.
             */
            PUSH_ENABLE("pusEnable", "integer"),
            PPS_TAG("ppsTag", "text"),
            COLOR("color", "text"),
            COLOR_TRANSPARENT("colorTransparent", "text");

            /**
             * Set once in the constructor and read through the getters; the constant's Java name
             * itself never reaches SQL.
             */
            private final String columnName;
            private final String columnType;

            Columns(String name, String type) {
                columnName = name;
                columnType = type;
            }

            public String getColumnName() {
                return columnName;
            }

            public String getColumnType() {
                return columnType;
            }
        }

        private static final String tag = Page.class.getSimpleName();

        /**
         * Built by string concatenation of baseUri and "/page", so it is baseUri with one extra
         * path segment.
         */
        public static final Uri contentUri = Uri.parse(baseUri + "/page");

        /**
         * Lists every column in enum order with _id first, so a cursor opened with this projection
         * has _id at index 0 and colorTransparent at index 10.
         */
        public static final String[] projection = {
                Columns._ID.getColumnName(),
                Columns.UID.getColumnName(),
                Columns.TITRE.getColumnName(),
                Columns.PRIMARY_IMAGE_NAME.getColumnName(),
                Columns.SECONDARY_IMAGE_NAME.getColumnName(),
                Columns.INDEX_PAGE.getColumnName(),
                Columns.OAS_PAGE.getColumnName(),
                Columns.PUSH_ENABLE.getColumnName(),
                Columns.PPS_TAG.getColumnName(),
                Columns.COLOR.getColumnName(),
                Columns.COLOR_TRANSPARENT.getColumnName()
        };

        /**
         * Creates the table and its uid index on an empty database. Running it while the table
         * exists makes execSQL throw, so it is called directly only on a fresh database or after a
         * DROP.
         */
        public static void createTable(SQLiteDatabase db) {
            StringBuilder query = new StringBuilder("CREATE TABLE ").append("page").append(" (");
            // Every column line, including the last one, ends with ", ", which is what allows the
            // PRIMARY KEY table constraint to follow without separate comma handling.
            query.append(Columns._ID.getColumnName() + " " + Columns._ID.getColumnType()).append(", ");
            query.append(Columns.UID.getColumnName() + " " + Columns.UID.getColumnType()).append(", ");
            query.append(Columns.TITRE.getColumnName() + " " + Columns.TITRE.getColumnType()).append(", ");
            query.append(Columns.PRIMARY_IMAGE_NAME.getColumnName() + " " + Columns.PRIMARY_IMAGE_NAME.getColumnType()).append(", ");
            query.append(Columns.SECONDARY_IMAGE_NAME.getColumnName() + " " + Columns.SECONDARY_IMAGE_NAME.getColumnType()).append(", ");
            query.append(Columns.INDEX_PAGE.getColumnName() + " " + Columns.INDEX_PAGE.getColumnType()).append(", ");
            query.append(Columns.OAS_PAGE.getColumnName() + " " + Columns.OAS_PAGE.getColumnType()).append(", ");
            query.append(Columns.PUSH_ENABLE.getColumnName() + " " + Columns.PUSH_ENABLE.getColumnType()).append(", ");
            query.append(Columns.PPS_TAG.getColumnName() + " " + Columns.PPS_TAG.getColumnType()).append(", ");
            query.append(Columns.COLOR.getColumnName() + " " + Columns.COLOR.getColumnType()).append(", ");
            query.append(Columns.COLOR_TRANSPARENT.getColumnName() + " " + Columns.COLOR_TRANSPARENT.getColumnType()).append(", ");
            // A single-column primary key on a column declared integer makes _id an alias of the
            // SQLite rowid, so rows inserted without _id, as getInsertSql does, receive an
            // automatically assigned id.
            query.append("PRIMARY KEY (" + Columns._ID.getColumnName()).append("));");
            db.execSQL(query.toString());
            // Index names are global in a SQLite database, so this statement fails if page_uid
            // already exists; dropping the table also drops its indexes, so a drop followed by
            // createTable can run again.
            db.execSQL("CREATE INDEX page_uid" + " on " + "page" + "(" + Columns.UID.getColumnName() + ");");
        }

        /**
         * Adds the columns that later schemas introduced instead of dropping data. It expects a
         * page table shaped like the one the given oldVersion created, because ALTER TABLE ADD
         * COLUMN fails with a duplicate-column SQLiteException if a column is already present.
         */
        public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Equal versions do nothing. A lower newVersion also passes this check, but since both
            // branches test only oldVersion, an oldVersion of 8 or more adds nothing.
            if (oldVersion != newVersion) {
                // ppsTag is added only for databases older than 6; existing rows get NULL in the
                // new column because no default is given.
                if( oldVersion < 6 ) {
                    db.execSQL("ALTER TABLE " + "page" + " ADD COLUMN " +
                            Columns.PPS_TAG.getColumnName() + " " + Columns.PPS_TAG.getColumnType());
                }
                // Branches are cumulative. With oldVersion 5 both run and add ppsTag, color and
                // colorTransparent; with 7 only color and colorTransparent are added; with 8 or
                // more nothing changes.
                if( oldVersion < 8 ) {
                    db.execSQL("ALTER TABLE " + "page" + " ADD COLUMN " +
                            Columns.COLOR.getColumnName() + " " + Columns.COLOR.getColumnType());
                    db.execSQL("ALTER TABLE " + "page" + " ADD COLUMN " +
                            Columns.COLOR_TRANSPARENT.getColumnName() + " " + Columns.COLOR_TRANSPARENT.getColumnType());
                }
            }
        }

        /**
         * Lists ten columns, leaving out _id so SQLite assigns it; the order here is the binding
         * order that bindValues follows.
         */
        static String getInsertSql() {
            StringBuilder query = new StringBuilder("INSERT INTO ").append("page").append(" ( ");
            query.append(Columns.UID.getColumnName()).append(", ");
            query.append(Columns.TITRE.getColumnName()).append(", ");
            query.append(Columns.PRIMARY_IMAGE_NAME.getColumnName()).append(", ");
            query.append(Columns.SECONDARY_IMAGE_NAME.getColumnName()).append(", ");
            query.append(Columns.INDEX_PAGE.getColumnName()).append(", ");
            query.append(Columns.OAS_PAGE.getColumnName()).append(", ");
            query.append(Columns.PUSH_ENABLE.getColumnName()).append(", ");
            query.append(Columns.PPS_TAG.getColumnName()).append(", ");
            query.append(Columns.COLOR.getColumnName()).append(", ");
            query.append(Columns.COLOR_TRANSPARENT.getColumnName());
            query.append(" ) ");
            query.append("VALUES ");
            // Ten placeholders, one per listed column; adding a column means editing the list,
            // this string and bindValues together.
            query.append("(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            return query.toString();
        }

        /**
         * Binds a ContentValues into a statement compiled from getInsertSql, one value per
         * placeholder in the same column order. Strings fall back to an empty string, while
         * numeric keys must be present.
         */
        static void bindValues(SQLiteStatement statement, ContentValues values) {
            // SQLite parameter indices start at 1, and each bind post-increments, so after the
            // last bind index has reached 11.
            int index = 1;
            // getAsLong returns a boxed Long, and bindLong takes a primitive long, so a missing
            // uid key unboxes null and throws NullPointerException before anything is inserted.
            statement.bindLong(index++, values.getAsLong(Columns.UID.getColumnName()));
            String titre = values.getAsString(Columns.TITRE.getColumnName());
            // A null title is replaced with an empty string, so bindValues does not write NULL
            // into the text columns of this table.
            statement.bindString(index++, titre == null ? "" : titre);
            String primaryImageName = values.getAsString(Columns.PRIMARY_IMAGE_NAME.getColumnName());
            statement.bindString(index++, primaryImageName == null ? "" : primaryImageName);
            String secondaryImageName = values.getAsString(Columns.SECONDARY_IMAGE_NAME.getColumnName());
            statement.bindString(index++, secondaryImageName == null ? "" : secondaryImageName);
            // indexPage is declared text but bound as a long; SQLite's text affinity stores the
            // number in its text form, and a missing key throws on unboxing.
            statement.bindLong(index++, values.getAsLong(Columns.INDEX_PAGE.getColumnName()));
            String oas_page = values.getAsString(Columns.OAS_PAGE.getColumnName());
            statement.bindString(index++, oas_page == null ? "" : oas_page);
            // getAsInteger is widened to long for binding; as with the other numeric keys, an
            // absent pusEnable value throws NullPointerException.
            statement.bindLong(index++, values.getAsInteger(Columns.PUSH_ENABLE.getColumnName()));

            String ppsTag = values.getAsString(Columns.PPS_TAG.getColumnName());
            statement.bindString(index++, ppsTag == null ? "" : ppsTag);

            // color and colorTransparent are the last two placeholders, matching the tail of
            // getInsertSql; swapping these two bind lines would store each value in the other
            // column.
            String color = values.getAsString(Columns.COLOR.getColumnName());
            statement.bindString(index++, color == null ? "" : color);
            String colorTransparent = values.getAsString(Columns.COLOR_TRANSPARENT.getColumnName());
            statement.bindString(index++, colorTransparent == null ? "" : colorTransparent);
        }

        /**
         * Only blocks instantiation; the class is used through its static members.
         */
        private Page() {
            super();
        }

    }

    /**
     * Schema and insert helpers for the "section" table, with two indexes and a version-dependent
     * upgrade path.
     */
    public static final class Section extends com.renmetor.flux.provider.CFContract {

        public static enum Columns {
            _ID("_id", "integer"),
            UID("uid", "integer"),
            /**
             * Holds a page uid value; createTable indexes it separately so lookups by this column
             * need not scan the table.
             */
            UID_PAGE("uid_page", "integer"),
            TITRE("titre", "text"),
            INDEX_SECTION("indexSection", "integer"),
            /**
             * Stored as an integer and read with getAsLong in bindValues, so every inserted
             * section needs some numeric value here or the bind throws.
             */
            UID_SECTION_PARENT("uid_section_parent", "integer"),
            SELECTED("selected", "integer"),
            /**
             * Named "push_enable" here, unlike the page table's "pusEnable".
             */
            PUSH_ENABLE("push_enable", "integer"),
            PPS_TAG("ppsTag", "text"),
            COLOR("color", "text"),
            COLOR_TRANSPARENT("colorTransparent", "text");

            private final String columnName;
            private final String columnType;

            Columns(String name, String type) {
                columnName = name;
                columnType = type;
            }

            public String getColumnName() {
                return columnName;
            }

            public String getColumnType() {
                return columnType;
            }
        }

        /**
         * Not read in this class; the log calls elsewhere in the file use their own table's tag.
         */
        private static final String tag = Section.class.getSimpleName();

        /**
         * Resolves to baseUri followed by "/section".
         */
        public static final Uri contentUri = Uri.parse(baseUri + "/section");

        /**
         * Enum order with _id first, so a cursor from this projection has selected at index 6.
         */
        public static final String[] projection = {
                Columns._ID.getColumnName(),
                Columns.UID.getColumnName(),
                Columns.UID_PAGE.getColumnName(),
                Columns.TITRE.getColumnName(),
                Columns.INDEX_SECTION.getColumnName(),
                Columns.UID_SECTION_PARENT.getColumnName(),
                Columns.SELECTED.getColumnName(),
                Columns.PUSH_ENABLE.getColumnName(),
                Columns.PPS_TAG.getColumnName(),
                Columns.COLOR.getColumnName(),
                Columns.COLOR_TRANSPARENT.getColumnName()
        };

        /**
         * Same pattern as Page.createTable, with one column default and two secondary indexes.
         */
        public static void createTable(SQLiteDatabase db) {
            StringBuilder query = new StringBuilder("CREATE TABLE ").append("section").append(" (");
            query.append(Columns._ID.getColumnName() + " " + Columns._ID.getColumnType()).append(", ");
            query.append(Columns.UID.getColumnName() + " " + Columns.UID.getColumnType()).append(", ");
            query.append(Columns.UID_PAGE.getColumnName() + " " + Columns.UID_PAGE.getColumnType()).append(", ");
            query.append(Columns.TITRE.getColumnName() + " " + Columns.TITRE.getColumnType()).append(", ");
            query.append(Columns.INDEX_SECTION.getColumnName() + " " + Columns.INDEX_SECTION.getColumnType()).append(", ");
            query.append(Columns.UID_SECTION_PARENT.getColumnName() + " " + Columns.UID_SECTION_PARENT.getColumnType()).append(", ");
            // The DEFAULT 1 applies only to inserts that leave selected out. getInsertSql lists
            // selected, so rows written through bindValues take their value from the ContentValues
            // instead.
            query.append(Columns.SELECTED.getColumnName() + " " + Columns.SELECTED.getColumnType() + " DEFAULT 1 ").append(", ");
            query.append(Columns.PUSH_ENABLE.getColumnName() + " " + Columns.PUSH_ENABLE.getColumnType()).append(", ");
            query.append(Columns.PPS_TAG.getColumnName() + " " + Columns.PPS_TAG.getColumnType()).append(", ");
            query.append(Columns.COLOR.getColumnName() + " " + Columns.COLOR.getColumnType()).append(", ");
            query.append(Columns.COLOR_TRANSPARENT.getColumnName() + " " + Columns.COLOR_TRANSPARENT.getColumnType()).append(", ");
            query.append("PRIMARY KEY (" + Columns._ID.getColumnName()).append("));");
            db.execSQL(query.toString());
            // Both indexes are created after the table statement, because CREATE INDEX needs the
            // table to exist; dropping the table removes them again.
            db.execSQL("CREATE INDEX section_uid" + " on " + "section" + "(" + Columns.UID.getColumnName() + ");");
            db.execSQL("CREATE INDEX section_uid_page" + " on " + "section" + "(" + Columns.UID_PAGE.getColumnName() + ");");
        }

        /**
         * Adds columns in place rather than recreating the table, so existing sections survive an
         * upgrade.
         */
        public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion != newVersion) {
                // For oldVersion 5 or less, push_enable and ppsTag are added with no default, so
                // existing rows hold NULL in both; these two statements are not wrapped in a try,
                // so a duplicate column here propagates the SQLiteException.
                if( oldVersion < 6 ) {
                    db.execSQL("ALTER TABLE " + "section" + " ADD COLUMN " +
                            Columns.PUSH_ENABLE.getColumnName() + " " + Columns.PUSH_ENABLE.getColumnType());
                    db.execSQL("ALTER TABLE " + "section" + " ADD COLUMN " +
                            Columns.PPS_TAG.getColumnName() + " " + Columns.PPS_TAG.getColumnType());
                }
                // oldVersion 9 or less adds the color columns. Both statements share one try, so
                // if the first ALTER throws, the second is skipped and the exception is discarded
                // without being logged or rethrown.
                if( oldVersion < 10 ) {
                    try {
                        db.execSQL("ALTER TABLE " + "section" + " ADD COLUMN " +
                                Columns.COLOR.getColumnName() + " " + Columns.COLOR.getColumnType());
                        db.execSQL("ALTER TABLE " + "section" + " ADD COLUMN " +
                                Columns.COLOR_TRANSPARENT.getColumnName() + " " + Columns.COLOR_TRANSPARENT.getColumnType());
                    }
                    catch(SQLiteException e) {}
                }
            }
        }

        /**
         * Ten columns in the order uid, uid_page, titre, indexSection, uid_section_parent,
         * selected, push_enable, ppsTag, color, colorTransparent; _id is left to SQLite.
         */
        static String getInsertSql() {
            StringBuilder query = new StringBuilder("INSERT INTO ").append("section").append(" ( ");
            query.append(Columns.UID.getColumnName()).append(", ");
            query.append(Columns.UID_PAGE.getColumnName()).append(", ");
            query.append(Columns.TITRE.getColumnName()).append(", ");
            query.append(Columns.INDEX_SECTION.getColumnName()).append(", ");
            query.append(Columns.UID_SECTION_PARENT.getColumnName()).append(", ");
            query.append(Columns.SELECTED.getColumnName()).append(", ");
            query.append(Columns.PUSH_ENABLE.getColumnName()).append(", ");
            query.append(Columns.PPS_TAG.getColumnName()).append(", ");
            query.append(Columns.COLOR.getColumnName()).append(", ");
            query.append(Columns.COLOR_TRANSPARENT.getColumnName());
            query.append(" ) ");
            query.append("VALUES ");
            query.append("(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            return query.toString();
        }

        /**
         * Binds six numeric values and four strings into the ten placeholders. Each getAsLong or
         * getAsInteger result is unboxed, so any missing numeric key aborts the bind with
         * NullPointerException.
         */
        static void bindValues(SQLiteStatement statement, ContentValues values) {
            int index = 1;
            statement.bindLong(index++, values.getAsLong(Columns.UID.getColumnName()));
            statement.bindLong(index++, values.getAsLong(Columns.UID_PAGE.getColumnName()));
            String titre = values.getAsString(Columns.TITRE.getColumnName());
            statement.bindString(index++, titre == null ? "" : titre);
            statement.bindLong(index++, values.getAsLong(Columns.INDEX_SECTION.getColumnName()));
            statement.bindLong(index++, values.getAsLong(Columns.UID_SECTION_PARENT.getColumnName()));
            // Because selected is always bound here, the caller must supply it; the column default
            // is not applied to these inserts.
            statement.bindLong(index++, values.getAsLong(Columns.SELECTED.getColumnName()));
            // Read as an Integer and widened, unlike the other numeric columns, which are read as
            // Long.
            statement.bindLong(index++, values.getAsInteger(Columns.PUSH_ENABLE.getColumnName()));
            String ppsTag = values.getAsString(Columns.PPS_TAG.getColumnName());
            // ppsTag and the two color values fall back to an empty string when absent.
            statement.bindString(index++, ppsTag == null ? "" : ppsTag);

            String color = values.getAsString(Columns.COLOR.getColumnName());
            statement.bindString(index++, color == null ? "" : color);
            String colorTransparent = values.getAsString(Columns.COLOR_TRANSPARENT.getColumnName());
            statement.bindString(index++, colorTransparent == null ? "" : colorTransparent);
        }

        /**
         * Blocks instantiation through the accessible private CFContract constructor.
         */
        private Section() {
            super();
        }

    }

    /**
     * Schema and insert helpers for the "commentaire" table.
     */
    public static final class Commentaire extends com.renmetor.flux.provider.CFContract {

        public static enum Columns {
            _ID("_id", "integer"),
            UID("uid", "integer"),
            /**
             * Stored as an integer and read with getAsLong, so the caller provides a numeric
             * value; its unit is not fixed anywhere in this class.
             */
            DATE_PUBLICATION("date_publication", "integer"),
            UTILISATEUR("utilisateur", "text"),
            CONTENU("contenu", "text"),
            UID_ARTICLE("uid_article", "integer");

            private final String columnName;
            private final String columnType;

            Columns(String name, String type) {
                columnName = name;
                columnType = type;
            }

            public String getColumnName() {
                return columnName;
            }

            public String getColumnType() {
                return columnType;
            }
        }

        /**
         * Used as the log tag for the data-loss message in onUpgrade.
         */
        private static final String tag = Commentaire.class.getSimpleName();

        /**
         * Resolves to baseUri followed by "/commentaire".
         */
        public static final Uri contentUri = Uri.parse(baseUri + "/commentaire");

        public static final String[] projection = {
                Columns._ID.getColumnName(),
                Columns.UID.getColumnName(),
                Columns.DATE_PUBLICATION.getColumnName(),
                Columns.UTILISATEUR.getColumnName(),
                Columns.CONTENU.getColumnName(),
                Columns.UID_ARTICLE.getColumnName()
        };

        /**
         * Builds CREATE TABLE commentaire (_id integer, uid integer, date_publication integer,
         * utilisateur text, contenu text, uid_article integer, PRIMARY KEY (_id)); and then
         * indexes uid.
         */
        public static void createTable(SQLiteDatabase db) {
            StringBuilder query = new StringBuilder("CREATE TABLE ").append("commentaire").append(" (");
            query.append(Columns._ID.getColumnName() + " " + Columns._ID.getColumnType()).append(", ");
            query.append(Columns.UID.getColumnName() + " " + Columns.UID.getColumnType()).append(", ");
            query.append(Columns.DATE_PUBLICATION.getColumnName() + " " + Columns.DATE_PUBLICATION.getColumnType()).append(", ");
            query.append(Columns.UTILISATEUR.getColumnName() + " " + Columns.UTILISATEUR.getColumnType()).append(", ");
            query.append(Columns.CONTENU.getColumnName() + " " + Columns.CONTENU.getColumnType()).append(", ");
            query.append(Columns.UID_ARTICLE.getColumnName() + " " + Columns.UID_ARTICLE.getColumnType()).append(", ");
            query.append("PRIMARY KEY (" + Columns._ID.getColumnName()).append("));");
            db.execSQL(query.toString());
            // Only uid is indexed; uid_article has no index in this schema.
            db.execSQL("CREATE INDEX commentaire_uid" + " on " + "commentaire" + "(" + Columns.UID.getColumnName() + ");");
        }

        /**
         * Acts only when oldVersion is below 1. It then logs, drops the table and recreates it
         * empty, and for any oldVersion of 1 or more it leaves the table untouched.
         */
        public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 1) {
                Log.i(tag, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                // IF EXISTS keeps the drop from failing when the table was never created; dropping
                // also removes commentaire_uid, so createTable can recreate that index.
                db.execSQL("DROP TABLE IF EXISTS " + "commentaire" + ";");
                createTable(db);
            }
        }

        /**
         * Five columns, _id omitted, produce INSERT INTO commentaire ( uid, date_publication,
         * utilisateur, contenu, uid_article ) VALUES (?, ?, ?, ?, ?).
         */
        static String getInsertSql() {
            StringBuilder query = new StringBuilder("INSERT INTO ").append("commentaire").append(" ( ");
            query.append(Columns.UID.getColumnName()).append(", ");
            query.append(Columns.DATE_PUBLICATION.getColumnName()).append(", ");
            query.append(Columns.UTILISATEUR.getColumnName()).append(", ");
            query.append(Columns.CONTENU.getColumnName()).append(", ");
            query.append(Columns.UID_ARTICLE.getColumnName());
            query.append(" ) ");
            query.append("VALUES ");
            query.append("(?, ?, ?, ?, ?)");
            return query.toString();
        }

        /**
         * Binds uid at 1, date_publication at 2, utilisateur at 3, contenu at 4 and uid_article at
         * 5, matching the five placeholders; the three numeric keys are required.
         */
        static void bindValues(SQLiteStatement statement, ContentValues values) {
            int index = 1;
            statement.bindLong(index++, values.getAsLong(Columns.UID.getColumnName()));
            statement.bindLong(index++, values.getAsLong(Columns.DATE_PUBLICATION.getColumnName()));
            // Missing user or content text is stored as an empty string rather than NULL.
            String utilisateur = values.getAsString(Columns.UTILISATEUR.getColumnName());
            statement.bindString(index++, utilisateur == null ? "" : utilisateur);
            String contenu = values.getAsString(Columns.CONTENU.getColumnName());
            statement.bindString(index++, contenu == null ? "" : contenu);
            statement.bindLong(index++, values.getAsLong(Columns.UID_ARTICLE.getColumnName()));
        }

        /**
         * Blocks instantiation.
         */
        private Commentaire() {
            super();
        }

    }

    /**
     * Schema and insert helpers for the "commune" table, the only table here with real columns.
     */
    public static final class Commune extends com.renmetor.flux.provider.CFContract {

        public static enum Columns {
            _ID("_id", "integer"),
            /**
             * A separate integer identifier from _id: _id is assigned by SQLite, while id comes
             * from the ContentValues and is the indexed column.
             */
            ID("id", "integer"),
            NOM("nom", "text"),
            CODE_POSTAL("codePostal", "text"),
            INSEE("insee", "text"),
            /**
             * Declared integer and bound with bindLong from getAsLong, like the longitude below; a
             * missing key throws on unboxing.
             */
            LATITUDE("latitude", "integer"),
            LONGITUDE("longitude", "integer"),
            /**
             * The four trigonometric columns are real and bound with bindDouble. They are read
             * from the ContentValues as given and are not computed in this class, and a missing
             * key throws NullPointerException on unboxing.
             */
            COSLAT("coslat", "real"),
            SINLAT("sinlat", "real"),
            COSLNG("coslng", "real"),
            SINLNG("sinlng", "real"),
            /**
             * Stored as an integer and bound from getAsLong, so the caller must supply it on every
             * insert.
             */
            FAVORIS("favoris", "integer");

            private final String columnName;
            private final String columnType;

            Columns(String name, String type) {
                columnName = name;
                columnType = type;
            }

            public String getColumnName() {
                return columnName;
            }

            public String getColumnType() {
                return columnType;
            }
        }

        /**
         * Not read in this class; onUpgrade here writes no log.
         */
        private static final String tag = Commune.class.getSimpleName();

        /**
         * Resolves to baseUri followed by "/commune".
         */
        public static final Uri contentUri = Uri.parse(baseUri + "/commune");

        /**
         * Appends one segment to contentUri, giving baseUri + "/commune/article"; each call builds
         * a new Uri.
         */
        public static Uri buildArticleUri() {
            return contentUri.buildUpon().appendPath("article").build();
        }

        /**
         * Enum order with _id first; favoris sits at cursor index 11.
         */
        public static final String[] projection = {
                Columns._ID.getColumnName(),
                Columns.ID.getColumnName(),
                Columns.NOM.getColumnName(),
                Columns.CODE_POSTAL.getColumnName(),
                Columns.INSEE.getColumnName(),
                Columns.LATITUDE.getColumnName(),
                Columns.LONGITUDE.getColumnName(),
                Columns.COSLAT.getColumnName(),
                Columns.SINLAT.getColumnName(),
                Columns.COSLNG.getColumnName(),
                Columns.SINLNG.getColumnName(),
                Columns.FAVORIS.getColumnName()
        };

        /**
         * Creates twelve columns and an index on id rather than on _id.
         */
        public static void createTable(SQLiteDatabase db) {
            StringBuilder query = new StringBuilder("CREATE TABLE ").append("commune").append(" (");
            query.append(Columns._ID.getColumnName() + " " + Columns._ID.getColumnType()).append(", ");
            query.append(Columns.ID.getColumnName() + " " + Columns.ID.getColumnType()).append(", ");
            query.append(Columns.NOM.getColumnName() + " " + Columns.NOM.getColumnType()).append(", ");
            query.append(Columns.CODE_POSTAL.getColumnName() + " " + Columns.CODE_POSTAL.getColumnType()).append(", ");
            query.append(Columns.INSEE.getColumnName() + " " + Columns.INSEE.getColumnType()).append(", ");
            query.append(Columns.LATITUDE.getColumnName() + " " + Columns.LATITUDE.getColumnType()).append(", ");
            query.append(Columns.LONGITUDE.getColumnName() + " " + Columns.LONGITUDE.getColumnType()).append(", ");
            query.append(Columns.COSLAT.getColumnName() + " " + Columns.COSLAT.getColumnType()).append(", ");
            query.append(Columns.SINLAT.getColumnName() + " " + Columns.SINLAT.getColumnType()).append(", ");
            query.append(Columns.COSLNG.getColumnName() + " " + Columns.COSLNG.getColumnType()).append(", ");
            query.append(Columns.SINLNG.getColumnName() + " " + Columns.SINLNG.getColumnType()).append(", ");
            query.append(Columns.FAVORIS.getColumnName() + " " + Columns.FAVORIS.getColumnType()).append(", ");
            query.append("PRIMARY KEY (" + Columns._ID.getColumnName()).append("));");
            db.execSQL(query.toString());
            // The index is named commune_id and covers the id column.
            db.execSQL("CREATE INDEX commune_id" + " on " + "commune" + "(" + Columns.ID.getColumnName() + ");");
        }

        /**
         * Acts only for oldVersion below 1, dropping and recreating the table without logging; for
         * other versions the table is left as it is.
         */
        public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 1) {
                db.execSQL("DROP TABLE IF EXISTS " + "commune" + ";");
                createTable(db);
            }
        }

        /**
         * Eleven columns, _id omitted, so the VALUES list has eleven placeholders.
         */
        static String getInsertSql() {
            StringBuilder query = new StringBuilder("INSERT INTO ").append("commune").append(" ( ");
            query.append(Columns.ID.getColumnName()).append(", ");
            query.append(Columns.NOM.getColumnName()).append(", ");
            query.append(Columns.CODE_POSTAL.getColumnName()).append(", ");
            query.append(Columns.INSEE.getColumnName()).append(", ");
            query.append(Columns.LATITUDE.getColumnName()).append(", ");
            query.append(Columns.LONGITUDE.getColumnName()).append(", ");
            query.append(Columns.COSLAT.getColumnName()).append(", ");
            query.append(Columns.SINLAT.getColumnName()).append(", ");
            query.append(Columns.COSLNG.getColumnName()).append(", ");
            query.append(Columns.SINLNG.getColumnName()).append(", ");
            query.append(Columns.FAVORIS.getColumnName());
            query.append(" ) ");
            query.append("VALUES ");
            query.append("(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            return query.toString();
        }

        /**
         * Binds one long, three strings, two longs, four doubles and one long, in the order of
         * getInsertSql. Only the three strings have an empty-string fallback; every numeric key
         * must be present.
         */
        static void bindValues(SQLiteStatement statement, ContentValues values) {
            int index = 1;
            statement.bindLong(index++, values.getAsLong(Columns.ID.getColumnName()));
            String nom = values.getAsString(Columns.NOM.getColumnName());
            statement.bindString(index++, nom == null ? "" : nom);
            String codePostal = values.getAsString(Columns.CODE_POSTAL.getColumnName());
            statement.bindString(index++, codePostal == null ? "" : codePostal);
            String insee = values.getAsString(Columns.INSEE.getColumnName());
            statement.bindString(index++, insee == null ? "" : insee);
            statement.bindLong(index++, values.getAsLong(Columns.LATITUDE.getColumnName()));
            statement.bindLong(index++, values.getAsLong(Columns.LONGITUDE.getColumnName()));
            statement.bindDouble(index++, values.getAsDouble(Columns.COSLAT.getColumnName()));
            statement.bindDouble(index++, values.getAsDouble(Columns.SINLAT.getColumnName()));
            statement.bindDouble(index++, values.getAsDouble(Columns.COSLNG.getColumnName()));
            statement.bindDouble(index++, values.getAsDouble(Columns.SINLNG.getColumnName()));
            statement.bindLong(index++, values.getAsLong(Columns.FAVORIS.getColumnName()));
        }

        /**
         * Blocks instantiation.
         */
        private Commune() {
            super();
        }

    }

    /**
     * Schema, insert helpers and derived query URIs for the "article" table.
     */
    public static final class Article extends com.renmetor.flux.provider.CFContract {

        public static enum Columns {
            _ID("_id", "integer"),
            UID("uid", "integer"),
            DATE_PUBLICATION("date_publication", "integer"),
            TITRE("titre", "text"),
            CHAPO("chapo", "text"),
            CONTENU("contenu", "text"),
            IMAGE_URL("image_url", "text"),
            NB_COMMENTAIRES("nb_commentaires", "integer"),
            SHARE_URL("share_url", "text"),
            SHARE_TEXT("share_text", "text"),
            LU("lu", "integer"),
            TYPE("type", "integer"),
            /**
             * Shares the column name "oasPage" with the page table.
             */
            OAS_PAGE("oasPage", "text"),
            CODE_INSEE_COMMUNE("code_insee_commune","text");

            private final String columnName;
            private final String columnType;

            Columns(String name, String type) {
                columnName = name;
                columnType = type;
            }

            public String getColumnName() {
                return columnName;
            }

            public String getColumnType() {
                return columnType;
            }
        }

        /**
         * Used as the log tag for the data-loss message in onUpgrade.
         */
        private static final String tag = Article.class.getSimpleName();

        /**
         * Resolves to baseUri followed by "/article"; all the build methods below extend this Uri.
         */
        public static final Uri contentUri = Uri.parse(baseUri + "/article");

        /**
         * Follows enum order, where lu and type come before oasPage, while createTable declares
         * oasPage first. Cursor positions therefore follow this array, not the table's column
         * order.
         */
        public static final String[] projection = {
                Columns._ID.getColumnName(),
                Columns.UID.getColumnName(),
                Columns.DATE_PUBLICATION.getColumnName(),
                Columns.TITRE.getColumnName(),
                Columns.CHAPO.getColumnName(),
                Columns.CONTENU.getColumnName(),
                Columns.IMAGE_URL.getColumnName(),
                Columns.NB_COMMENTAIRES.getColumnName(),
                Columns.SHARE_URL.getColumnName(),
                Columns.SHARE_TEXT.getColumnName(),
                Columns.LU.getColumnName(),
                Columns.TYPE.getColumnName(),
                Columns.OAS_PAGE.getColumnName(),
                Columns.CODE_INSEE_COMMUNE.getColumnName()
        };

        /**
         * Produces baseUri + "/article/sectionArticle/section".
         */
        public static Uri buildSectionArticleUri() {
            return contentUri.buildUpon().appendPath("sectionArticle").appendPath("section").build();
        }

        /**
         * Same path as buildSectionArticleUri with "/photos" appended.
         */
        public static Uri buildSectionArticlePhotosUri() {
            return contentUri.buildUpon().appendPath("sectionArticle").appendPath("section").appendPath("photos").build();
        }

        /**
         * Same path as buildSectionArticleUri with "/photos_sa" appended.
         */
        public static Uri buildSectionArticlePhotosSaUri() {
            return contentUri.buildUpon().appendPath("sectionArticle").appendPath("section").appendPath("photos_sa").build();
        }

        /**
         * Produces baseUri + "/article/" followed by the segment exactly as spelled in the
         * appendPath argument.
         */
        public static Uri buildUidsArticlesUri() {
            return contentUri.buildUpon().appendPath("uids_aricles").build();
        }

        /**
         * Produces baseUri + "/article/section/breaking_news".
         */
        public static Uri buildBreakingNewsUri() {
            return contentUri.buildUpon().appendPath("section").appendPath("breaking_news").build();
        }

        /**
         * Produces baseUri + "/article/section/breaking_news_sa".
         */
        public static Uri buildBreakingNewsSaUri() {
            return contentUri.buildUpon().appendPath("section").appendPath("breaking_news_sa").build();
        }

        /**
         * Extends the breaking-news path with "/commune".
         */
        public static Uri buildBreakingNewsCommuneUri() {
            return contentUri.buildUpon().appendPath("section").appendPath("breaking_news").appendPath("commune").build();
        }

        /**
         * Produces baseUri + "/article/section", which is also the prefix of the breaking-news
         * URIs.
         */
        public static Uri buildSectionUri() {
            return contentUri.buildUpon().appendPath("section").build();
        }

        /**
         * Produces baseUri + "/article/a_la_une".
         */
        public static Uri buildALaUneUri() {
            return contentUri.buildUpon().appendPath("a_la_une").build();
        }

        /**
         * Produces baseUri + "/article/image", which differs from Image.contentUri, a direct child
         * of baseUri.
         */
        public static Uri buildImageUri() {
            return contentUri.buildUpon().appendPath("image").build();
        }

        /**
         * Blocks instantiation.
         */
        private Article() {
            super();
        }

        /**
         * Declares oasPage before lu and type, unlike the enum. Every insert and projection names
         * its columns, so this ordering has no effect on reads or writes.
         */
        public static void createTable(SQLiteDatabase db) {
            StringBuilder query = new StringBuilder("CREATE TABLE ").append("article").append(" (");
            query.append(Columns._ID.getColumnName() + " " + Columns._ID.getColumnType()).append(", ");
            query.append(Columns.UID.getColumnName() + " " + Columns.UID.getColumnType()).append(", ");
            query.append(Columns.DATE_PUBLICATION.getColumnName() + " " + Columns.DATE_PUBLICATION.getColumnType()).append(", ");
            query.append(Columns.TITRE.getColumnName() + " " + Columns.TITRE.getColumnType()).append(", ");
            query.append(Columns.CHAPO.getColumnName() + " " + Columns.CHAPO.getColumnType()).append(", ");
            query.append(Columns.CONTENU.getColumnName() + " " + Columns.CONTENU.getColumnType()).append(", ");
            query.append(Columns.IMAGE_URL.getColumnName() + " " + Columns.IMAGE_URL.getColumnType()).append(", ");
            query.append(Columns.NB_COMMENTAIRES.getColumnName() + " " + Columns.NB_COMMENTAIRES.getColumnType()).append(", ");
            query.append(Columns.SHARE_URL.getColumnName() + " " + Columns.SHARE_URL.getColumnType()).append(", ");
            query.append(Columns.SHARE_TEXT.getColumnName() + " " + Columns.SHARE_TEXT.getColumnType()).append(", ");
            query.append(Columns.OAS_PAGE.getColumnName() + " " + Columns.OAS_PAGE.getColumnType()).append(", ");
            query.append(Columns.LU.getColumnName() + " " + Columns.LU.getColumnType()).append(", ");
            query.append(Columns.TYPE.getColumnName() + " " + Columns.TYPE.getColumnType()).append(", ");
            query.append(Columns.CODE_INSEE_COMMUNE.getColumnName() + " " + Columns.CODE_INSEE_COMMUNE.getColumnType()).append(", ");
            query.append("PRIMARY KEY (" + Columns._ID.getColumnName()).append("));");
            db.execSQL(query.toString());
            // Two indexes, one on uid and one on date_publication; like the others, their names
            // must not already exist when createTable runs.
            db.execSQL("CREATE INDEX article_uid" + " on " + "article" + "(" + Columns.UID.getColumnName() + ");");
            db.execSQL("CREATE INDEX article_date_publication" + " on " + "article" + "(" + Columns.DATE_PUBLICATION.getColumnName() + ");");
        }

        /**
         * Acts only for oldVersion below 1, logging and then dropping and recreating the table
         * empty; for other versions it does nothing.
         */
        public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 1) {
                Log.i(tag, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                db.execSQL("DROP TABLE IF EXISTS " + "article" + ";");
                createTable(db);
            }
        }

        /**
         * Thirteen columns in the order uid, date_publication, titre, chapo, contenu, image_url,
         * nb_commentaires, share_url, share_text, oasPage, lu, type, code_insee_commune.
         */
        static String getInsertSql() {
            StringBuilder query = new StringBuilder("INSERT INTO ").append("article").append(" ( ");
            query.append(Columns.UID.getColumnName()).append(", ");
            query.append(Columns.DATE_PUBLICATION.getColumnName()).append(", ");
            query.append(Columns.TITRE.getColumnName()).append(", ");
            query.append(Columns.CHAPO.getColumnName()).append(", ");
            query.append(Columns.CONTENU.getColumnName()).append(", ");
            query.append(Columns.IMAGE_URL.getColumnName()).append(", ");
            query.append(Columns.NB_COMMENTAIRES.getColumnName()).append(", ");
            query.append(Columns.SHARE_URL.getColumnName()).append(", ");
            query.append(Columns.SHARE_TEXT.getColumnName()).append(", ");
            query.append(Columns.OAS_PAGE.getColumnName()).append(", ");
            query.append(Columns.LU.getColumnName()).append(", ");
            query.append(Columns.TYPE.getColumnName()).append(", ");
            query.append(Columns.CODE_INSEE_COMMUNE.getColumnName());
            query.append(" ) ");
            query.append("VALUES ");
            // Thirteen placeholders; the missing space before the last one makes no difference to
            // SQL parsing.
            query.append("(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)");
            return query.toString();
        }

        /**
         * Binds the thirteen values in getInsertSql order. The string fields fall back to an empty
         * string, while uid, date_publication, nb_commentaires, lu and type must be present.
         */
        static void bindValues(SQLiteStatement statement, ContentValues values) {
            int index = 1;
            statement.bindLong(index++, values.getAsLong(Columns.UID.getColumnName()));
            statement.bindLong(index++, values.getAsLong(Columns.DATE_PUBLICATION.getColumnName()));
            String titre = values.getAsString(Columns.TITRE.getColumnName());
            statement.bindString(index++, titre == null ? "" : titre);
            String chapo = values.getAsString(Columns.CHAPO.getColumnName());
            statement.bindString(index++, chapo == null ? "" : chapo);
            String contenu = values.getAsString(Columns.CONTENU.getColumnName());
            statement.bindString(index++, contenu == null ? "" : contenu);
            String image_url = values.getAsString(Columns.IMAGE_URL.getColumnName());
            statement.bindString(index++, image_url == null ? "" : image_url);
            // nb_commentaires is required; an absent count unboxes null and throws.
            statement.bindLong(index++, values.getAsLong(Columns.NB_COMMENTAIRES.getColumnName()));
            String share_url = values.getAsString(Columns.SHARE_URL.getColumnName());
            statement.bindString(index++, share_url == null ? "" : share_url);
            String share_text = values.getAsString(Columns.SHARE_TEXT.getColumnName());
            statement.bindString(index++, share_text == null ? "" : share_text);
            String oas_page = values.getAsString(Columns.OAS_PAGE.getColumnName());
            statement.bindString(index++, oas_page == null ? "" : oas_page);
            // The Boolean from getAsBoolean is stored as 1 or 0. An absent key unboxes null in the
            // condition and throws NullPointerException.
            statement.bindLong(index++, values.getAsBoolean(Columns.LU.getColumnName()) ? 1 : 0);
            statement.bindLong(index++, values.getAsLong(Columns.TYPE.getColumnName()));
            String code_insee_commune = values.getAsString(Columns.CODE_INSEE_COMMUNE.getColumnName());
            // This is the thirteenth bind, after which index equals 14.
            statement.bindString(index++, code_insee_commune == null ? "" : code_insee_commune);
        }

    }

    /**
     * Schema and insert helpers for the "articleConnexe" table, which pairs two article uid values
     * per row.
     */
    public static final class ArticleConnexe extends com.renmetor.flux.provider.CFContract {

        public static enum Columns {
            _ID("_id", "integer"),
            UID_ARTICLE("uid_article", "integer"),
            UID_ARTICLE_CONNEXE("uid_article_connexe", "integer");

            private final String columnName;
            private final String columnType;

            Columns(String name, String type) {
                columnName = name;
                columnType = type;
            }

            public String getColumnName() {
                return columnName;
            }

            public String getColumnType() {
                return columnType;
            }
        }

        private static final String tag = ArticleConnexe.class.getSimpleName();

        /**
         * Resolves to baseUri followed by "/articleConnexe".
         */
        public static final Uri contentUri = Uri.parse(baseUri + "/articleConnexe");

        /**
         * Produces baseUri + "/articleConnexe/article".
         */
        public static Uri buildArticleUri() {
            return contentUri.buildUpon().appendPath("article").build();
        }

        public static final String[] projection = {
                Columns._ID.getColumnName(),
                Columns.UID_ARTICLE.getColumnName(),
                Columns.UID_ARTICLE_CONNEXE.getColumnName()
        };

        /**
         * Builds CREATE TABLE articleConnexe (_id integer, uid_article integer,
         * uid_article_connexe integer, PRIMARY KEY (_id)); followed by one index.
         */
        public static void createTable(SQLiteDatabase db) {
            StringBuilder query = new StringBuilder("CREATE TABLE ").append("articleConnexe").append(" (");
            query.append(Columns._ID.getColumnName() + " " + Columns._ID.getColumnType()).append(", ");
            query.append(Columns.UID_ARTICLE.getColumnName() + " " + Columns.UID_ARTICLE.getColumnType()).append(", ");
            query.append(Columns.UID_ARTICLE_CONNEXE.getColumnName() + " " + Columns.UID_ARTICLE_CONNEXE.getColumnType()).append(", ");
            query.append("PRIMARY KEY (" + Columns._ID.getColumnName()).append("));");
            db.execSQL(query.toString());
            // Only uid_article is indexed, so lookups by uid_article_connexe scan the table.
            db.execSQL("CREATE INDEX articleConnexe_uid_article" + " on " + "articleConnexe" + "(" + Columns.UID_ARTICLE.getColumnName() + ");");
        }

        /**
         * Drops and recreates the table with a log message only when oldVersion is below 1.
         */
        public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 1) {
                Log.i(tag, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                db.execSQL("DROP TABLE IF EXISTS " + "articleConnexe" + ";");
                createTable(db);
            }
        }

        /**
         * Produces INSERT INTO articleConnexe ( uid_article, uid_article_connexe ) VALUES (?, ?).
         */
        static String getInsertSql() {
            StringBuilder query = new StringBuilder("INSERT INTO ").append("articleConnexe").append(" ( ");
            query.append(Columns.UID_ARTICLE.getColumnName()).append(", ");
            query.append(Columns.UID_ARTICLE_CONNEXE.getColumnName());
            query.append(" ) ");
            query.append("VALUES ");
            query.append("(?, ?)");
            return query.toString();
        }

        /**
         * Both values are required longs; a missing one throws before anything is inserted.
         * Nothing here stops the same pair from being inserted twice, since only _id is a key.
         */
        static void bindValues(SQLiteStatement statement, ContentValues values) {
            int index = 1;
            statement.bindLong(index++, values.getAsLong(Columns.UID_ARTICLE.getColumnName()));
            statement.bindLong(index++, values.getAsLong(Columns.UID_ARTICLE_CONNEXE.getColumnName()));
        }

        /**
         * Blocks instantiation.
         */
        private ArticleConnexe() {
            super();
        }

    }

    /**
     * Schema and insert helpers for the "sectionArticle" table, with one section uid and one
     * article uid per row.
     */
    public static final class SectionArticle extends com.renmetor.flux.provider.CFContract {

        public static enum Columns {
            _ID("_id", "integer"),
            UID_SECTION("uid_section", "integer"),
            UID_ARTICLE("uid_article", "integer");

            private final String columnName;
            private final String columnType;

            Columns(String name, String type) {
                columnName = name;
                columnType = type;
            }

            public String getColumnName() {
                return columnName;
            }

            public String getColumnType() {
                return columnType;
            }
        }

        private static final String tag = SectionArticle.class.getSimpleName();

        /**
         * Resolves to baseUri followed by "/sectionArticle", separate from Article's URIs that
         * contain a sectionArticle segment.
         */
        public static final Uri contentUri = Uri.parse(baseUri + "/sectionArticle");

        public static final String[] projection = {
                Columns._ID.getColumnName(),
                Columns.UID_SECTION.getColumnName(),
                Columns.UID_ARTICLE.getColumnName()
        };

        /**
         * Three columns, with _id as the rowid alias.
         */
        public static void createTable(SQLiteDatabase db) {
            StringBuilder query = new StringBuilder("CREATE TABLE ").append("sectionArticle").append(" (");
            query.append(Columns._ID.getColumnName() + " " + Columns._ID.getColumnType()).append(", ");
            query.append(Columns.UID_SECTION.getColumnName() + " " + Columns.UID_SECTION.getColumnType()).append(", ");
            query.append(Columns.UID_ARTICLE.getColumnName() + " " + Columns.UID_ARTICLE.getColumnType()).append(", ");
            query.append("PRIMARY KEY (" + Columns._ID.getColumnName()).append("));");
            db.execSQL(query.toString());
            // Indexed by uid_section only; uid_article has no index here.
            db.execSQL("CREATE INDEX sectionArticle_uid_section" + " on " + "sectionArticle" + "(" + Columns.UID_SECTION.getColumnName() + ");");
        }

        /**
         * Drops and recreates the table with a log message only when oldVersion is below 1.
         */
        public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 1) {
                Log.i(tag, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                db.execSQL("DROP TABLE IF EXISTS " + "sectionArticle" + ";");
                createTable(db);
            }
        }

        /**
         * Produces INSERT INTO sectionArticle ( uid_section, uid_article ) VALUES (?, ?).
         */
        static String getInsertSql() {
            StringBuilder query = new StringBuilder("INSERT INTO ").append("sectionArticle").append(" ( ");
            query.append(Columns.UID_SECTION.getColumnName()).append(", ");
            query.append(Columns.UID_ARTICLE.getColumnName());
            query.append(" ) ");
            query.append("VALUES ");
            query.append("(?, ?)");
            return query.toString();
        }

        /**
         * Both keys are required longs. Duplicate pairs are accepted, because no unique constraint
         * covers these columns.
         */
        static void bindValues(SQLiteStatement statement, ContentValues values) {
            int index = 1;
            statement.bindLong(index++, values.getAsLong(Columns.UID_SECTION.getColumnName()));
            statement.bindLong(index++, values.getAsLong(Columns.UID_ARTICLE.getColumnName()));
        }

        /**
         * Blocks instantiation.
         */
        private SectionArticle() {
            super();
        }

    }

    /**
     * Schema and insert helpers for the "image" table.
     */
    public static final class Image extends com.renmetor.flux.provider.CFContract {

        public static enum Columns {
            _ID("_id", "integer"),
            /**
             * The constant INDEX stores its values in a column named "index_image", so SQL must
             * use getColumnName rather than the constant's name.
             */
            INDEX("index_image", "integer"),
            UID_ARTICLE("uid_article", "integer"),
            LEGENDE("legende", "text"),
            URL("url", "text");

            private final String columnName;
            private final String columnType;

            Columns(String name, String type) {
                columnName = name;
                columnType = type;
            }

            public String getColumnName() {
                return columnName;
            }

            public String getColumnType() {
                return columnType;
            }
        }

        /**
         * Not read in this class.
         */
        private static final String tag = Image.class.getSimpleName();

        /**
         * Resolves to baseUri followed by "/image".
         */
        public static final Uri contentUri = Uri.parse(baseUri + "/image");

        public static final String[] projection = {
                Columns._ID.getColumnName(),
                Columns.INDEX.getColumnName(),
                Columns.UID_ARTICLE.getColumnName(),
                Columns.LEGENDE.getColumnName(),
                Columns.URL.getColumnName()
        };

        /**
         * Creates five columns and no secondary index, so queries by uid_article scan the table.
         */
        public static void createTable(SQLiteDatabase db) {
            StringBuilder query = new StringBuilder("CREATE TABLE ").append("image").append(" (");
            query.append(Columns._ID.getColumnName() + " " + Columns._ID.getColumnType()).append(", ");
            query.append(Columns.INDEX.getColumnName() + " " + Columns.INDEX.getColumnType()).append(", ");
            query.append(Columns.UID_ARTICLE.getColumnName() + " " + Columns.UID_ARTICLE.getColumnType()).append(", ");
            query.append(Columns.LEGENDE.getColumnName() + " " + Columns.LEGENDE.getColumnType()).append(", ");
            query.append(Columns.URL.getColumnName() + " " + Columns.URL.getColumnType()).append(", ");
            query.append("PRIMARY KEY (" + Columns._ID.getColumnName()).append("));");
            db.execSQL(query.toString());
        }

        /**
         * Drops and recreates the table without logging, only when oldVersion is below 1.
         */
        public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 1) {
                db.execSQL("DROP TABLE IF EXISTS " + "image" + ";");
                createTable(db);
            }
        }

        /**
         * Four columns, _id omitted: index_image, uid_article, legende, url.
         */
        static String getInsertSql() {
            StringBuilder query = new StringBuilder("INSERT INTO ").append("image").append(" ( ");
            query.append(Columns.INDEX.getColumnName()).append(", ");
            query.append(Columns.UID_ARTICLE.getColumnName()).append(", ");
            query.append(Columns.LEGENDE.getColumnName()).append(", ");
            query.append(Columns.URL.getColumnName());
            query.append(" ) ");
            query.append("VALUES ");
            query.append("(?, ?, ?, ?)");
            return query.toString();
        }

        /**
         * The two numeric keys are required; the caption and url fall back to an empty string when
         * absent.
         */
        static void bindValues(SQLiteStatement statement, ContentValues values) {
            int index = 1;
            statement.bindLong(index++, values.getAsLong(Columns.INDEX.getColumnName()));
            statement.bindLong(index++, values.getAsLong(Columns.UID_ARTICLE.getColumnName()));
            String legende = values.getAsString(Columns.LEGENDE.getColumnName());
            statement.bindString(index++, legende == null ? "" : legende);
            String url = values.getAsString(Columns.URL.getColumnName());
            statement.bindString(index++, url == null ? "" : url);
        }

        /**
         * Blocks instantiation.
         */
        private Image() {
            super();
        }

    }

    /**
     * Schema and insert helpers for the "miseEnForme" table.
     */
    public static final class MiseEnForme extends com.renmetor.flux.provider.CFContract {

        public static enum Columns {
            _ID("_id", "integer"),
            /**
             * Declared text and bound as a single string; this class does not parse its contents.
             */
            UIDS_SECTIONS("uids_sections", "text"),
            UID_ARTICLE("uid_article", "integer"),
            /**
             * Stored as an integer and bound with getAsLong, so it must be present on insert.
             */
            MISE_EN_FORME("mise_en_forme","integer");

            private final String columnName;
            private final String columnType;

            Columns(String name, String type) {
                columnName = name;
                columnType = type;
            }

            public String getColumnName() {
                return columnName;
            }

            public String getColumnType() {
                return columnType;
            }
        }

        /**
         * Not read in this class.
         */
        private static final String tag = MiseEnForme.class.getSimpleName();

        /**
         * Resolves to baseUri followed by "/miseEnForme".
         */
        public static final Uri contentUri = Uri.parse(baseUri + "/miseEnForme");

        public static final String[] projection = {
                Columns._ID.getColumnName(),
                Columns.UIDS_SECTIONS.getColumnName(),
                Columns.UID_ARTICLE.getColumnName(),
                Columns.MISE_EN_FORME.getColumnName()
        };

        /**
         * Creates four columns and no secondary index.
         */
        public static void createTable(SQLiteDatabase db) {
            StringBuilder query = new StringBuilder("CREATE TABLE ").append("miseEnForme").append(" (");
            query.append(Columns._ID.getColumnName() + " " + Columns._ID.getColumnType()).append(", ");
            query.append(Columns.UIDS_SECTIONS.getColumnName() + " " + Columns.UIDS_SECTIONS.getColumnType()).append(", ");
            query.append(Columns.UID_ARTICLE.getColumnName() + " " + Columns.UID_ARTICLE.getColumnType()).append(", ");
            query.append(Columns.MISE_EN_FORME.getColumnName() + " " + Columns.MISE_EN_FORME.getColumnType()).append(", ");
            query.append("PRIMARY KEY (" + Columns._ID.getColumnName()).append("));");
            db.execSQL(query.toString());
        }

        /**
         * Drops and recreates the table without logging, only when oldVersion is below 1.
         */
        public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 1) {
                db.execSQL("DROP TABLE IF EXISTS " + "miseEnForme" + ";");
                createTable(db);
            }
        }

        /**
         * Produces INSERT INTO miseEnForme ( uids_sections, uid_article, mise_en_forme ) VALUES
         * (?, ?, ?).
         */
        static String getInsertSql() {
            StringBuilder query = new StringBuilder("INSERT INTO ").append("miseEnForme").append(" ( ");
            query.append(Columns.UIDS_SECTIONS.getColumnName()).append(", ");
            query.append(Columns.UID_ARTICLE.getColumnName()).append(", ");
            query.append(Columns.MISE_EN_FORME.getColumnName());
            query.append(" ) ");
            query.append("VALUES ");
            query.append("(?, ?, ?)");
            return query.toString();
        }

        /**
         * The string is bound first, with an empty-string fallback, and then the two required
         * longs, matching the column order of getInsertSql.
         */
        static void bindValues(SQLiteStatement statement, ContentValues values) {
            int index = 1;
            String uids_sections = values.getAsString(Columns.UIDS_SECTIONS.getColumnName());
            statement.bindString(index++, uids_sections == null ? "" : uids_sections);
            statement.bindLong(index++, values.getAsLong(Columns.UID_ARTICLE.getColumnName()));
            statement.bindLong(index++, values.getAsLong(Columns.MISE_EN_FORME.getColumnName()));
        }

        /**
         * Blocks instantiation.
         */
        private MiseEnForme() {
            super();
        }

    }

    /**
     * Schema and insert helpers for the "video" table, which onUpgrade rebuilds on every version
     * change.
     */
    public static final class Video extends com.renmetor.flux.provider.CFContract {

        public static enum Columns {
            _ID("_id", "integer"),
            UID("uid", "integer"),
            /**
             * Column names in this table are camelCase, for example datePublication and shareURL,
             * unlike the snake_case names of the article table.
             */
            DATE_PUBLICATION("datePublication", "integer"),
            TITRE("titre", "text"),
            DESCRIPTION("description", "text"),
            CREDIT("credit", "text"),
            COMMUNE("commune", "text"),
            MINIATURE("miniature", "text"),
            URL_VIDEO("urlVideo", "text"),
            VIDEO_REFERENCE_ID("videoReferenceId", "text"),
            VIDEO_ID("videoId", "text"),
            SHARE_URL("shareURL", "text"),
            SHARE_TEXT("shareText", "text");

            private final String columnName;
            private final String columnType;

            Columns(String name, String type) {
                columnName = name;
                columnType = type;
            }

            public String getColumnName() {
                return columnName;
            }

            public String getColumnType() {
                return columnType;
            }
        }

        private static final String tag = Page.class.getSimpleName();

        /**
         * Resolves to baseUri followed by "/video".
         */
        public static final Uri contentUri = Uri.parse(baseUri + "/video");

        public static final String[] projection = {
                Columns._ID.getColumnName(),
                Columns.UID.getColumnName(),
                Columns.DATE_PUBLICATION.getColumnName(),
                Columns.TITRE.getColumnName(),
                Columns.DESCRIPTION.getColumnName(),
                Columns.CREDIT.getColumnName(),
                Columns.COMMUNE.getColumnName(),
                Columns.MINIATURE.getColumnName(),
                Columns.URL_VIDEO.getColumnName(),
                Columns.VIDEO_REFERENCE_ID.getColumnName(),
                Columns.VIDEO_ID.getColumnName(),
                Columns.SHARE_URL.getColumnName(),
                Columns.SHARE_TEXT.getColumnName()
        };

        /**
         * Creates thirteen columns and a uid index; as in the other tables, the last column's
         * trailing ", " is followed by the PRIMARY KEY constraint.
         */
        public static void createTable(SQLiteDatabase db) {
            StringBuilder query = new StringBuilder("CREATE TABLE ").append("video").append(" (");
            query.append(Columns._ID.getColumnName() + " " + Columns._ID.getColumnType()).append(", ");
            query.append(Columns.UID.getColumnName() + " " + Columns.UID.getColumnType()).append(", ");
            query.append(Columns.DATE_PUBLICATION.getColumnName() + " " + Columns.DATE_PUBLICATION.getColumnType()).append(", ");
            query.append(Columns.TITRE.getColumnName() + " " + Columns.TITRE.getColumnType()).append(", ");
            query.append(Columns.DESCRIPTION.getColumnName() + " " + Columns.DESCRIPTION.getColumnType()).append(", ");
            query.append(Columns.CREDIT.getColumnName() + " " + Columns.CREDIT.getColumnType()).append(", ");
            query.append(Columns.COMMUNE.getColumnName() + " " + Columns.COMMUNE.getColumnType()).append(", ");
            query.append(Columns.MINIATURE.getColumnName() + " " + Columns.MINIATURE.getColumnType()).append(", ");
            query.append(Columns.URL_VIDEO.getColumnName() + " " + Columns.URL_VIDEO.getColumnType()).append(", ");
            query.append(Columns.VIDEO_REFERENCE_ID.getColumnName() + " " + Columns.VIDEO_REFERENCE_ID.getColumnType()).append(", ");
            query.append(Columns.VIDEO_ID.getColumnName() + " " + Columns.VIDEO_ID.getColumnType()).append(", ");
            query.append(Columns.SHARE_URL.getColumnName() + " " + Columns.SHARE_URL.getColumnType()).append(", ");
            query.append(Columns.SHARE_TEXT.getColumnName() + " " + Columns.SHARE_TEXT.getColumnType()).append(", ");

            query.append("PRIMARY KEY (" + Columns._ID.getColumnName()).append("));");
            db.execSQL(query.toString());
            db.execSQL("CREATE INDEX video_uid" + " on " + "video" + "(" + Columns.UID.getColumnName() + ");");
        }

        /**
         * Any difference between the versions, upward or downward, drops the table and recreates
         * it empty, so cached videos do not survive an upgrade; no log line is written.
         */
        public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion != newVersion) {
                db.execSQL("DROP TABLE IF EXISTS " + "video" + ";");
                createTable(db);
            }
        }

        /**
         * Twelve columns, _id omitted; the VALUES list has twelve placeholders to match.
         */
        static String getInsertSql() {
            StringBuilder query = new StringBuilder("INSERT INTO ").append("video").append(" ( ");
            query.append(Columns.UID.getColumnName()).append(", ");
            query.append(Columns.DATE_PUBLICATION.getColumnName()).append(", ");
            query.append(Columns.TITRE.getColumnName()).append(", ");
            query.append(Columns.DESCRIPTION.getColumnName()).append(", ");
            query.append(Columns.CREDIT.getColumnName()).append(", ");
            query.append(Columns.COMMUNE.getColumnName()).append(", ");
            query.append(Columns.MINIATURE.getColumnName()).append(", ");
            query.append(Columns.URL_VIDEO.getColumnName()).append(", ");

            query.append(Columns.VIDEO_REFERENCE_ID.getColumnName()).append(", ");
            query.append(Columns.VIDEO_ID.getColumnName()).append(", ");

            query.append(Columns.SHARE_URL.getColumnName()).append(", ");
            query.append(Columns.SHARE_TEXT.getColumnName());
            query.append(" ) ");
            query.append("VALUES ");
            query.append("(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            return query.toString();
        }

        /**
         * Binds uid and datePublication as required longs, then ten strings, each with an
         * empty-string fallback, in getInsertSql order.
         */
        static void bindValues(SQLiteStatement statement, ContentValues values) {
            int index = 1;
            statement.bindLong(index++, values.getAsLong(Columns.UID.getColumnName()));
            statement.bindLong(index++, values.getAsLong(Columns.DATE_PUBLICATION.getColumnName()));

            String titre = values.getAsString(Columns.TITRE.getColumnName());
            statement.bindString(index++, titre == null ? "" : titre);

            String description = values.getAsString(Columns.DESCRIPTION.getColumnName());
            statement.bindString(index++, description == null ? "" : description);

            String credit = values.getAsString(Columns.CREDIT.getColumnName());
            statement.bindString(index++, credit == null ? "" : credit);

            String commune = values.getAsString(Columns.COMMUNE.getColumnName());
            statement.bindString(index++, commune == null ? "" : commune);

            String miniature = values.getAsString(Columns.MINIATURE.getColumnName());
            statement.bindString(index++, miniature == null ? "" : miniature);

            String urlVideo = values.getAsString(Columns.URL_VIDEO.getColumnName());
            statement.bindString(index++, urlVideo == null ? "" : urlVideo);

            String videoReferenceId = values.getAsString(Columns.VIDEO_REFERENCE_ID.getColumnName());
            statement.bindString(index++, videoReferenceId == null ? "" : videoReferenceId);

            String videoId = values.getAsString(Columns.VIDEO_ID.getColumnName());
            statement.bindString(index++, videoId == null ? "" : videoId);

            String shareUrl = values.getAsString(Columns.SHARE_URL.getColumnName());
            statement.bindString(index++, shareUrl == null ? "" : shareUrl);
            String shareText = values.getAsString(Columns.SHARE_TEXT.getColumnName());
            statement.bindString(index++, shareText == null ? "" : shareText);
        }

        /**
         * Protected, but since the class is final it is reachable only from code nested in
         * CFContract; the implicit super() call reaches the private CFContract constructor through
         * nesting.
         */
        protected Video() {
        }

    }

    /**
     * Schema and insert helpers for the "publireportage" table, with one article uid, a position
     * and an expiration value per row.
     */
    public static final class PubliReportage extends com.renmetor.flux.provider.CFContract {

        public static enum Columns {
            _ID("_id", "integer"),
            UID_ARTICLE("uid_article", "integer"),
            /**
             * Both position and date_expiration are integers, bound from getAsLong in bindValues.
             */
            POSITION("position","integer"),
            DATE_EXPIRATION("date_expiration","integer");

            private final String columnName;
            private final String columnType;

            Columns(String name, String type) {
                columnName = name;
                columnType = type;
            }

            public String getColumnName() {
                return columnName;
            }

            public String getColumnType() {
                return columnType;
            }
        }

        private static final String tag = MiseEnForme.class.getSimpleName();

        /**
         * Resolves to baseUri followed by "/publireportage".
         */
        public static final Uri contentUri = Uri.parse(baseUri + "/publireportage");

        public static final String[] projection = {
                Columns._ID.getColumnName(),
                Columns.UID_ARTICLE.getColumnName(),
                Columns.POSITION.getColumnName(),
                Columns.DATE_EXPIRATION.getColumnName()
        };

        /**
         * Produces baseUri + "/publireportage/article/section".
         */
        public static Uri buildSectionUri() {
            return contentUri.buildUpon().appendPath("article").appendPath("section").build();
        }

        /**
         * Produces baseUri + "/publireportage/article/commune".
         */
        public static Uri buildCommuneUri() {
            return contentUri.buildUpon().appendPath("article").appendPath("commune").build();
        }

        /**
         * Creates four columns and no secondary index.
         */
        public static void createTable(SQLiteDatabase db) {
            StringBuilder query = new StringBuilder("CREATE TABLE ").append("publireportage").append(" (");
            query.append(Columns._ID.getColumnName() + " " + Columns._ID.getColumnType()).append(", ");
            query.append(Columns.UID_ARTICLE.getColumnName() + " " + Columns.UID_ARTICLE.getColumnType()).append(", ");
            query.append(Columns.POSITION.getColumnName() + " " + Columns.POSITION.getColumnType()).append(", ");
            query.append(Columns.DATE_EXPIRATION.getColumnName() + " " + Columns.DATE_EXPIRATION.getColumnType()).append(", ");
            query.append("PRIMARY KEY (" + Columns._ID.getColumnName()).append("));");
            db.execSQL(query.toString());
        }

        /**
         * Recreates the table for any oldVersion below 9: for example, 8 drops and rebuilds it
         * empty, while 9 or more leaves it untouched. IF EXISTS lets this also cover databases
         * where the table was never created.
         */
        public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 9) {
                db.execSQL("DROP TABLE IF EXISTS " + "publireportage" + ";");
                createTable(db);
            }
        }

        /**
         * Produces INSERT INTO publireportage ( uid_article, position, date_expiration ) VALUES
         * (?, ?, ?).
         */
        static String getInsertSql() {
            StringBuilder query = new StringBuilder("INSERT INTO ").append("publireportage").append(" ( ");
            query.append(Columns.UID_ARTICLE.getColumnName()).append(", ");
            query.append(Columns.POSITION.getColumnName()).append(", ");
            query.append(Columns.DATE_EXPIRATION.getColumnName());
            query.append(" ) ");
            query.append("VALUES ");
            query.append("(?, ?, ?)");
            return query.toString();
        }

        /**
         * All three values are required longs; a missing key throws NullPointerException before
         * the statement runs.
         */
        static void bindValues(SQLiteStatement statement, ContentValues values) {
            int index = 1;
            statement.bindLong(index++, values.getAsLong(Columns.UID_ARTICLE.getColumnName()));
            statement.bindLong(index++, values.getAsLong(Columns.POSITION.getColumnName()));
            statement.bindLong(index++, values.getAsLong(Columns.DATE_EXPIRATION.getColumnName()));
        }

        /**
         * Like Video's constructor, it relies on the implicit super() call to the private
         * CFContract constructor, which is allowed because the class is nested.
         */
        protected PubliReportage() {
        }

    }
}
