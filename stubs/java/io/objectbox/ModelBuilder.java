// Stand-in for ObjectBox 1.x (io.objectbox.ModelBuilder), in-memory: writes the declared model down as plain text;
// the in-memory store needs no more than the EntityInfos, so nothing reads the text back.
package io.objectbox;

import java.nio.charset.StandardCharsets;

/**
 * Each call appends one line of text, with entity entries indented one space and property entries
 * two, whereas ObjectBox's own ModelBuilder encodes a FlatBuffers model for its native store;
 * build() returns that text as UTF-8 bytes.
 */
public class ModelBuilder {
    private final StringBuilder model = new StringBuilder();

    private void line(String... words) {
        model.append(String.join(" ", words)).append('\n');
    }

    public ModelBuilder lastEntityId(int id, long uid) {
        line("lastEntityId", id + ":" + uid);
        return this;
    }

    public ModelBuilder lastIndexId(int id, long uid) {
        line("lastIndexId", id + ":" + uid);
        return this;
    }

    public ModelBuilder lastRelationId(int id, long uid) {
        line("lastRelationId", id + ":" + uid);
        return this;
    }

    public EntityBuilder entity(String name) {
        line("entity", name);
        return new EntityBuilder();
    }

    public byte[] build() {
        return model.toString().getBytes(StandardCharsets.UTF_8);
    }

    public class EntityBuilder {
        public EntityBuilder id(int id, long uid) {
            line(" id", id + ":" + uid);
            return this;
        }

        public EntityBuilder lastPropertyId(int id, long uid) {
            line(" lastPropertyId", id + ":" + uid);
            return this;
        }

        public EntityBuilder flags(int flags) {
            line(" flags", String.valueOf(flags));
            return this;
        }

        public PropertyBuilder property(String name, int type) {
            line(" property", name, String.valueOf(type));
            return new PropertyBuilder();
        }

        public PropertyBuilder property(String name, String targetEntityName, int type) {
            line(" property", name, String.valueOf(type), "->", targetEntityName);
            return new PropertyBuilder();
        }

        public EntityBuilder relation(String name, int relationId, long relationUid, int targetEntityId, long targetEntityUid) {
            line(" relation", name, relationId + ":" + relationUid, "->", targetEntityId + ":" + targetEntityUid);
            return this;
        }

        public ModelBuilder entityDone() {
            return ModelBuilder.this;
        }
    }

    public class PropertyBuilder {
        public PropertyBuilder id(int id, long uid) {
            line("  id", id + ":" + uid);
            return this;
        }

        public PropertyBuilder flags(int flags) {
            line("  flags", String.valueOf(flags));
            return this;
        }

        public PropertyBuilder indexId(int id, long uid) {
            line("  indexId", id + ":" + uid);
            return this;
        }
    }
}
