/*
 * Migrates the bookmarks database from version 20 to 21. It rebuilds the bookmarks table with a
 * single BLOB state column and copies the old rows across. It then folds each bookmark's rows from
 * the states table into one MessagePack byte array. Each state Bundle is first reshaped by
 * convertStructure into a nested map. That map is then packed by convertToStorytellingStateBytes,
 * which calls serializeMap recursively for nested maps. Foreign keys are switched off for the
 * whole run and switched back on in finally, even when the migration throws.
 */
package com.raltalor.purple.android.app.purple.bookmarks.migrations

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration
import android.content.ContentValues
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import com.raltalor.purple.android.commons.util.Utils
import mu.KLogging
import org.msgpack.core.MessagePack
import java.io.ByteArrayOutputStream

@Suppress("ClassName")
class Migration_21_ByteState : Migration(20, 21) {

    companion object : KLogging()

    override fun migrate(db: SupportSQLiteDatabase) {
        try {
            // Foreign keys stay off during the rename and the recreate, so rows that reference
            // bookmarks are not checked while the table is swapped.
            db.execSQL("PRAGMA foreign_keys=OFF;")

            db.execSQL("ALTER TABLE bookmarks RENAME TO bookmarks_old2;")
            db.execSQL("create table bookmarks\n" +
                    "(\n" +
                    "\tcontent_id VARCHAR,\n" +
                    "\tcontent_name VARCHAR,\n" +
                    "\tid INTEGER\n" +
                    "\t\tprimary key,\n" +
                    "\tnote VARCHAR,\n" +
                    "\tpage INTEGER,\n" +
                    "\tpage_label VARCHAR,\n" +
                    "\tpresenter VARCHAR,\n" +
                    "\tsection VARCHAR,\n" +
                    "\tstate BLOB,\n" +
                    "\tthumbnail_path VARCHAR,\n" +
                    "\ttitle VARCHAR\n" +
                    ")")

            // Copies every old column except state and presenter; presenter is copied right after,
            // and state stays null until the state pass below.
            db.execSQL("""
                INSERT INTO bookmarks(`id`, `content_id`, `content_name`, `section`, `title`, `page`, `page_label`, `note`, `thumbnail_path`)
                SELECT `id`, `content_id`, `content_name`, `section`, `title`, `page`, `page_label`, `note`, `thumbnail_path`
                FROM bookmarks_old2;
                """)
            // A correlated subquery matches each new row to its old row by id. The new table's
            // primary key is the copied old id, so each row finds its own presenter.
            db.execSQL("UPDATE bookmarks SET presenter = (SELECT presenter FROM bookmarks_old2 WHERE bookmarks_old2.id = bookmarks.id)")

            val query = "SELECT * FROM bookmarks"
            // This is the state pass. A failure for one bookmark is logged and skipped, and that
            // bookmark's state stays null.
            db.query(query, arrayOf<String>()).use { cursor ->

                while (cursor.moveToNext()) {
                    val id = cursor.getString(cursor.getColumnIndex("id"))
                    try {
                        val subQuery = "SELECT * FROM states WHERE `bookmark_id` = ?"
                        // If two rows share a state_name, the later one overwrites the earlier one
                        // in the map.
                        db.query(subQuery, arrayOf(id)).use { subCursor ->

                            val bookmarkStates = HashMap<String, Bundle>()

                            while (subCursor.moveToNext()) {
                                val stateName = subCursor.getString(subCursor.getColumnIndex("state_name"))
                                val stateValue = subCursor.getString(subCursor.getColumnIndex("state_value"))
                                bookmarkStates[stateName] = Utils.deserializeBundle(stateValue)
                            }

                            val map = convertStructure(bookmarkStates)
                            val bytes = convertToStorytellingStateBytes(map)

                            val contentValues = ContentValues().apply {
                                put("state", bytes)
                            }
                            // The outcome of the update is only logged; zero updated rows does not
                            // count as a failure.
                            val updated = db.update(
                                "bookmarks",
                                SQLiteDatabase.CONFLICT_REPLACE,
                                contentValues,
                                "`id` = ?",
                                arrayOf(id)
                            )
                            if (updated == 1) {
                                logger.debug("Migrated bookmark with id {}", id)
                            }
                        }
                    } catch (e: Exception) {
                        logger.warn("Could not migrate state for bookmark with id {}", id, e)
                    }
                }
            }
        } catch (ex: SQLException) {
            // Android's and JDBC's SQLException are both rethrown unchecked, so the migration
            // fails instead of being half applied quietly.
            throw RuntimeException(ex)
        } catch (ex: java.sql.SQLException) {
            throw RuntimeException(ex)
        } finally {
            db.execSQL("PRAGMA foreign_keys=ON;")
        }
    }

    /**
     * The "pkState:Magazine" bundle contributes only its currentPage int, as STATE_CURRENT_PAGE.
     * Every other bundle becomes one entry under STATE_ENGINE, keyed by engine id.
     */
    private fun convertStructure(bookmarkStates: Map<String, Bundle>): Map<String, Any> {
        val map = HashMap<String, Any>()

        val engineMap = HashMap<String, Any>()

        for (bundleKey in bookmarkStates.keys) {
            val bundle = bookmarkStates[bundleKey]!!

            if ("pkState:Magazine" == bundleKey) {
                for (key in bundle.keySet()) {
                    if ("pkState:Magazine:currentPage" == key) {
                        map["STATE_CURRENT_PAGE"] = bundle.getInt(key)
                    }
                }
            } else {
                // The "_zoomer" suffix is stripped, so the bundles "scene1" and "scene1_zoomer"
                // merge into one engine map, "scene1". It holds currentScene together with
                // customScale, scrollX and scrollY.
                var engineId = bundleKey
                if (engineId.endsWith("_zoomer")) {
                    engineId = engineId.substring(0, engineId.length - "_zoomer".length)
                }
                // The existing map for this engine is reused when the other half of a pair was
                // already seen, so merging works in either HashMap order.
                val stateMap = getOrCreateStateMap(engineMap, engineId)
                for (key in bundle.keySet()) {

                    // Null values are skipped, and keys outside the four cases below are dropped.
                    val value = bundle[key] ?: continue
                    when (key) {
                        "stState:StageView:currentScene" -> stateMap["currentScene"] = value
                        "stState:Zoomer:customScale" -> stateMap["customScale"] = value
                        "stState:Zoomer:relativeX" -> stateMap["scrollX"] = value
                        "stState:Zoomer:relativeY" -> stateMap["scrollY"] = value
                    }
                }
                // An engine entry is stored even when none of its keys matched, leaving an empty
                // map.
                engineMap[engineId] = stateMap
            }
        }

        // STATE_ENGINE is left out entirely when no engine bundles exist, rather than stored as an
        // empty map.
        if (engineMap.isNotEmpty()) {
            map["STATE_ENGINE"] = engineMap
        }

        return map
    }

    /**
     * The map is returned by reference, so later writes land in the map already stored in
     * engineMap.
     */
    private fun getOrCreateStateMap(map: Map<String, Any>, key: String): MutableMap<String, Any> {
        return if (map[key] is MutableMap<*, *>) {
            @Suppress("UNCHECKED_CAST")
            map[key] as MutableMap<String, Any>
        } else {
            HashMap()
        }
    }

    /**
     * Key/value pairs are written one after another with no surrounding map header. An empty map
     * therefore gives a zero-length array.
     */
    private fun convertToStorytellingStateBytes(map: Map<String, Any>): ByteArray {
        val outputStream = ByteArrayOutputStream()
        val packer = MessagePack.newDefaultPacker(outputStream)

        packer.use {
            // Values that are not String, Int or Map are skipped along with their key, so keys and
            // values stay paired. Ints are widened and written as longs.
            map.forEach { (k, v) ->
                when (v) {
                    is String -> {
                        packer.packString(k)
                        packer.packString(v)
                    }
                    is Int -> {
                        packer.packString(k)
                        packer.packLong(v.toLong())
                    }
                    is Map<*, *> -> {
                        packer.packString(k)
                        @Suppress("UNCHECKED_CAST")
                        val payload = serializeMap(v as Map<String, Any>)
                        // A nested map is written as extension type 66, whose payload is that map
                        // packed by serializeMap.
                        packer.packExtensionTypeHeader(66, payload.size)
                        packer.writePayload(payload)
                    }
                }
            }
        }
        // This is read only after use has closed the packer, which flushes its buffer, so the
        // array is complete.
        return outputStream.toByteArray()
    }

    /**
     * This uses the same headerless pair layout as the top level and accepts more scalar types. A
     * value of any other type is dropped together with its key.
     */
    private fun serializeMap(map: Map<String, Any>): ByteArray {
        val outputStream = ByteArrayOutputStream()
        val packer = MessagePack.newDefaultPacker(outputStream)

        packer.use {
            map.forEach { (k, v) ->
                when (v) {
                    is String -> {
                        packer.packString(k)
                        packer.packString(v)
                    }
                    is Int -> {
                        packer.packString(k)
                        packer.packLong(v.toLong())
                    }
                    is Float -> {
                        packer.packString(k)
                        packer.packFloat(v)
                    }
                    is Long -> {
                        packer.packString(k)
                        packer.packLong(v)
                    }
                    is Double -> {
                        packer.packString(k)
                        packer.packDouble(v)
                    }
                    is Boolean -> {
                        packer.packString(k)
                        packer.packBoolean(v)
                    }
                    is Map<*, *> -> {
                        packer.packString(k)
                        @Suppress("UNCHECKED_CAST")
                        val payload = serializeMap(v as Map<String, Any>)
                        packer.packExtensionTypeHeader(66, payload.size)
                        packer.writePayload(payload)
                    }
                }
            }
        }
        return outputStream.toByteArray()
    }

}
