/*
 * Creates, configures and resets the SQLite schema for transport contexts, queued events, event
 * metadata and event payloads. onConfigure turns on foreign keys, onCreate runs each CREATE
 * statement in array order, and a version change in either direction drops the tables and creates
 * them again.
 */
package transport;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The transport events database: contexts, queued events and their metadata. */
public final class TransportFactory extends SQLiteOpenHelper {
    /**
     * The constructor takes its own version argument, so this value has effect only where callers
     * pass it.
     */
    public static final int VERSION = 7;

    /**
     * Parent tables come before the tables that reference them. The unique index allows one
     * context per backend name and priority. The composite key on event_payloads lets one event
     * have several payload rows, each with a distinct sequence number.
     */
    private static final String[] CREATE = {
        "CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL,"
                + " next_request_ms INTEGER NOT NULL, extras BLOB)",
        "CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL, transport_name TEXT NOT NULL,"
                + " timestamp_ms INTEGER NOT NULL, uptime_ms INTEGER NOT NULL, payload BLOB NOT NULL, code INTEGER,"
                + " num_attempts INTEGER NOT NULL, payload_encoding TEXT, inline BOOLEAN NOT NULL DEFAULT 1,"
                + " FOREIGN KEY (context_id) REFERENCES transport_contexts(_id) ON DELETE CASCADE)",
        "CREATE TABLE event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL, name TEXT NOT NULL,"
                + " value TEXT NOT NULL, FOREIGN KEY (event_id) REFERENCES events(_id) ON DELETE CASCADE)",
        "CREATE TABLE event_payloads (sequence_num INTEGER NOT NULL, event_id INTEGER NOT NULL, bytes BLOB NOT NULL,"
                + " FOREIGN KEY (event_id) REFERENCES events(_id) ON DELETE CASCADE, PRIMARY KEY (sequence_num, event_id))",
        "CREATE INDEX events_backend_id on events(context_id)",
        "CREATE UNIQUE INDEX contexts_backend_priority on transport_contexts(backend_name, priority)",
    };

    public TransportFactory(int version, Context context, String databaseName) {
        super(context, databaseName, null, version);
    }

    /**
     * SQLiteOpenHelper calls this on each open, before onCreate or onUpgrade.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        // Without this, SQLite ignores the ON DELETE CASCADE clauses. With it, deleting a context
        // removes its events, and deleting an event removes its metadata and payload rows.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String statement : CREATE) {
            db.execSQL(statement);
        }
    }

    /** Queued events are only a cache of unsent logs, so a schema change starts over. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables that reference others are dropped first, so no table is dropped while rows
        // elsewhere still point to it under the enabled foreign keys.
        db.execSQL("DROP TABLE IF EXISTS event_payloads");
        db.execSQL("DROP TABLE IF EXISTS event_metadata");
        db.execSQL("DROP TABLE IF EXISTS events");
        db.execSQL("DROP TABLE IF EXISTS transport_contexts");
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade takes the same path, so any version change discards every queued event.
        onUpgrade(db, oldVersion, newVersion);
    }
}
