/*
 * Holds page and widget state in an ordered map of plain values and nested states. The typed
 * getters accept what a round trip gives back and fall back to the caller's default. toBytes
 * writes the map as bare key/value pairs and packs each nested state recursively into an extension
 * payload; fromBytes reads pairs until the data ends.
 */
package com.raltalor.purple.storytellingengine.android;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.value.ValueType;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/** The saved state of a page and its widgets: a keyed tree of plain values, stored as MessagePack. */
public class PageState {

    /**
     * Tag for a nested state's payload; pack and unpack must use the same value.
     */
    private static final byte STATE_EXTENSION_TYPE = 66;

    /**
     * Insertion order decides the order in which pack writes the pairs. Putting an existing key
     * again replaces its value but keeps its first position.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public void putFloat(String key, float value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public long getLong(String key, long defaultValue) {
        Object value = values.get(key);
        // Any Number is accepted because unpacking returns Long and Double. A fractional value is
        // truncated, so 2.7 gives 2.
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    public float getFloat(String key, float defaultValue) {
        Object value = values.get(key);
        // Stored as 1.5f, a value comes back from bytes as Double 1.5 and is still read here as
        // 1.5f.
        return value instanceof Number ? ((Number) value).floatValue() : defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = values.get(key);
        // Numbers and strings are not converted to a boolean; they return the default.
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public String getString(String key, String defaultValue) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public PageState getState(String key) {
        Object value = values.get(key);
        // Null means either that the key is absent or that it holds a plain value.
        return value instanceof PageState ? (PageState) value : null;
    }

    /** The state of the widget with the given id, created on first use. */
    public PageState getWidgetState(String widgetId) {
        PageState state = getState(widgetId);
        // A key that holds a plain value is replaced here by an empty nested state.
        if (state == null) {
            state = new PageState();
            values.put(widgetId, state);
        }
        return state;
    }

    public byte[] toBytes() throws IOException {
        try (MessageBufferPacker packer = MessagePack.newDefaultBufferPacker()) {
            pack(packer);
            packer.flush();
            return packer.toByteArray();
        }
    }

    public static PageState fromBytes(byte[] data) throws IOException {
        try (MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(data)) {
            return unpack(unpacker);
        }
    }

    /**
     * Key/value pairs back to back with no map header, a nested state as an extension of type 66
     * holding its own pairs: the form that Migration_21_ByteState gives the bookmarks it migrates.
     */
    private void pack(MessageBufferPacker packer) throws IOException {
        // No map header or count is written, so the reader finds the end only by running out of
        // data; nesting therefore needs the length-framed extension.
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            packer.packString(entry.getKey());
            Object value = entry.getValue();
            if (value instanceof PageState) {
                // The nested state is packed on its own first so that its byte length is known for
                // the extension header.
                byte[] payload = ((PageState) value).toBytes();
                packer.packExtensionTypeHeader(STATE_EXTENSION_TYPE, payload.length);
                packer.writePayload(payload);
            } else if (value instanceof Boolean) {
                packer.packBoolean((Boolean) value);
            } else if (value instanceof Float || value instanceof Double) {
                // A Float is widened to double, so it always comes back as a Double.
                packer.packDouble(((Number) value).doubleValue());
            } else if (value instanceof Number) {
                // Other numbers, such as an Integer 3, are packed as longs and come back as Long
                // 3.
                packer.packLong(((Number) value).longValue());
            } else if (value == null) {
                packer.packNil();
            } else {
                // Any other object is written as its toString text, so it comes back as a String.
                packer.packString(value.toString());
            }
        }
    }

    private static PageState unpack(MessageUnpacker unpacker) throws IOException {
        PageState state = new PageState();
        while (unpacker.hasNext()) {
            String key = unpacker.unpackString();
            // The next value is only peeked at here, to choose the matching unpack call.
            ValueType type = unpacker.getNextFormat().getValueType();
            Object value;
            switch (type) {
                // The header gives the payload length; the payload is read and parsed as a
                // separate stream.
                case EXTENSION: value = fromBytes(unpacker.readPayload(unpacker.unpackExtensionTypeHeader().getLength())); break;
                case BOOLEAN: value = unpacker.unpackBoolean(); break;
                case FLOAT: value = unpacker.unpackDouble(); break;
                case INTEGER: value = unpacker.unpackLong(); break;
                case NIL: unpacker.unpackNil(); value = null; break;
                // The writer emits strings for every remaining case.
                default: value = unpacker.unpackString(); break;
            }
            // If a key appears twice, the later value wins.
            state.values.put(key, value);
        }
        return state;
    }
}
