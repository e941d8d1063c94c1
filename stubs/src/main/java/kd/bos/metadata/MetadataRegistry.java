/*
 * Stand-in for the host platform: the one registry of entity types, form layouts and design metadata.
 *
 * Each id (an entity number or form id) has one JSON document, read from the classpath resource
 * "metadata/<id>.json" (the project's and the stand-in's resources) or registered by a caller:
 * {
 *   "entity": {                                   the entity type of this id
 *     "name": "显示名",
 *     "type": "bill" | "basedata" | "query",      (default bill)
 *     "pkType": "text",                            (optional: the "id" primary key holds text, not a long)
 *     "numberProp": "number", "nameProp": "name",  (base data: the number and name properties)
 *     "masteridType": 2, "masteridPropName": "masterid",
 *     "mainEntity": "id", "joins": ["id", ...],    (query: main entity and joined entities)
 *     "selectFields": [{"alias": "person.number", "name": "工号", "kind": "text"}],   (query)
 *     "fields": [{"key": "number", "kind": "text", "name": "编号", "mustInput": true, "exportable": false,
 *                 "sys": true, "ref": "bd_country", "timeZone": "Asia/Shanghai", "fields": [...]}]
 *   },
 *   "form": {...},    the form layout, read by the stand-in's form views (format: kd.bos.form.FormLayout)
 *   "design": {...}   the design metadata, read by MetadataDao and MetadataService
 *                     (its format is described at the top of kd.bos.metadata.dao.MetadataDao)
 * }
 * Field kinds: text, long, int, decimal, boolean, date, datetime (optional timeZone), multilang, attachment,
 * basedata, hisbasedata, materiel, itemclass, flex, querysys (these five refer to "ref" like basedata),
 * refbill, mulbasedata, mulhisbasedata ("ref"), entry and treeentry (with their own "fields").
 * Every entity and entry type gets the primary key "id" (a system field) first.
 * A file a caller registers is {"metadata": {"<id>": {document}, ...}, "data": {"<entity>": [{row}, ...]}};
 * a row gives values by property name: primary keys for base-data fields, lists of rows for entries.
 */
package kd.bos.metadata;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.TreeEntryType;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MultiLangTextProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.ext.hr.entity.property.HisModelBasedataProp;
import kd.bos.ext.hr.entity.property.MulHisModelBasedataProp;
import kd.bos.ext.hr.metadata.prop.QueryProp;
import kd.bos.orm.DataStore;

public class MetadataRegistry {
    private static final Map<String, JSONObject> REGISTERED = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> DOCUMENTS = new ConcurrentHashMap<>();
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    /** The document of an id, or null when there is none. */
    public static JSONObject getDocument(String id) {
        if (id == null) {
            return null;
        }
        JSONObject registered = REGISTERED.get(id);
        if (registered != null) {
            return registered;
        }
        return DOCUMENTS.computeIfAbsent(id, MetadataRegistry::readResource);
    }

    private static JSONObject readResource(String id) {
        try (InputStream in = MetadataRegistry.class.getClassLoader().getResourceAsStream("metadata/" + id + ".json")) {
            return in == null ? null : JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read metadata of " + id, e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The section ("entity", "form", "design") of an id's document, or null. */
    public static JSONObject getSection(String id, String section) {
        JSONObject document = getDocument(id);
        return document == null ? null : document.getJSONObject(section);
    }

    public static void register(String id, JSONObject document) {
        REGISTERED.put(id, document);
        TYPES.clear();
    }

    /** Registers a caller's file: its metadata, then its data rows into the in-memory store. */
    public static void registerFile(Path file) throws IOException {
        register(JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)));
    }

    public static void register(JSONObject input) {
        JSONObject metadata = input.getJSONObject("metadata");
        if (metadata != null) {
            for (String id : metadata.keySet()) {
                register(id, metadata.getJSONObject(id));
            }
        }
        JSONObject data = input.getJSONObject("data");
        if (data != null) {
            for (String entity : data.keySet()) {
                for (Object row : data.getJSONArray(entity)) {
                    DataStore.save(newObject(getEntityType(entity), (JSONObject) row));
                }
            }
        }
    }

    /** Forgets what callers registered and every built type. */
    public static void reset() {
        REGISTERED.clear();
        TYPES.clear();
    }

    /** Builds an object of the type from a JSON row (see the format above). */
    public static DynamicObject newObject(DynamicObjectType type, JSONObject row) {
        DynamicObject object = new DynamicObject(type);
        for (String key : row.keySet()) {
            IDataEntityProperty property = type.getProperty(key);
            if (property == null) {
                throw new IllegalArgumentException("实体类型" + type.getName() + "中不存在名为" + key + "的属性");
            }
            Object value = row.get(key);
            if (property instanceof EntryProp) {
                DynamicObjectType itemType = (DynamicObjectType) ((ICollectionProperty) property).getItemType();
                java.util.List<DynamicObject> rows = new java.util.ArrayList<>();
                for (Object item : (JSONArray) value) {
                    rows.add(newObject(itemType, (JSONObject) item));
                }
                value = rows;
            }
            object.set(property, value);
        }
        return object;
    }

    /** The entity type of a number, or null when no document describes it. */
    public static MainEntityType getEntityType(String number) {
        MainEntityType type = TYPES.get(number);
        if (type == null) {
            JSONObject entity = getSection(number, "entity");
            if (entity == null) {
                return null;
            }
            type = buildEntity(number, entity);
            TYPES.put(number, type);
        }
        return type;
    }

    private static MainEntityType buildEntity(String number, JSONObject entity) {
        String kind = entity.getString("type");
        MainEntityType type;
        if ("basedata".equals(kind)) {
            BasedataEntityType basedata = new BasedataEntityType(number);
            basedata.setNumberProperty(entity.getString("numberProp"));
            basedata.setNameProperty(entity.getString("nameProp"));
            basedata.setMasteridType(entity.getIntValue("masteridType"));
            basedata.setMasteridPropName(entity.getString("masteridPropName"));
            type = basedata;
        } else if ("query".equals(kind)) {
            QueryEntityType query = new QueryEntityType(number);
            query.setMainEntityName(entity.getString("mainEntity"));
            JSONArray joins = entity.getJSONArray("joins");
            for (int i = 0; joins != null && i < joins.size(); i++) {
                query.getJoinEntitys().add(new JoinEntity(joins.getString(i)));
            }
            JSONArray selects = entity.getJSONArray("selectFields");
            JSONArray fields = new JSONArray();
            for (int i = 0; selects != null && i < selects.size(); i++) {
                JSONObject select = selects.getJSONObject(i);
                query.getSelectFields().add(new QuerySelectField(select.getString("alias")));
                JSONObject field = new JSONObject();
                field.put("key", select.getString("alias"));
                field.put("name", select.getString("name"));
                field.put("kind", select.getString("kind"));
                fields.add(field);
            }
            entity = new JSONObject(entity);
            entity.put("fields", fields);
            type = query;
        } else {
            type = new MainEntityType(number);
        }
        type.setDisplayName(new LocaleString(entity.getString("name")));
        addFields(type, entity, "text".equals(entity.getString("pkType")));
        return type;
    }

    private static void addFields(DynamicObjectType type, JSONObject owner, boolean textPk) {
        JSONArray fields = owner.getJSONArray("fields");
        boolean hasId = false;
        for (int i = 0; fields != null && i < fields.size(); i++) {
            hasId |= "id".equals(fields.getJSONObject(i).getString("key"));
        }
        if (!hasId) {
            FieldProp pk = textPk ? new FieldProp("id", String.class, "") : new FieldProp("id", Long.class, 0L);
            pk.setSysField(true);
            type.registerProperty(pk);
        }
        for (int i = 0; fields != null && i < fields.size(); i++) {
            JSONObject field = fields.getJSONObject(i);
            DynamicProperty property = buildField(field);
            property.setDisplayName(field.getString("name") == null ? null : new LocaleString(field.getString("name")));
            property.setMustInput(field.getBooleanValue("mustInput"));
            property.setExportable(!Boolean.FALSE.equals(field.getBoolean("exportable")));
            property.setSysField(field.getBooleanValue("sys"));
            type.registerProperty(property);
        }
    }

    private static DynamicProperty buildField(JSONObject field) {
        String key = field.getString("key");
        String kind = field.getString("kind") == null ? "text" : field.getString("kind");
        String ref = field.getString("ref");
        switch (kind) {
            case "text":
                return new FieldProp(key, String.class, "");
            case "long":
                return new FieldProp(key, Long.class, 0L);
            case "int":
                return new FieldProp(key, Integer.class, 0);
            case "decimal":
                return new FieldProp(key, BigDecimal.class, BigDecimal.ZERO);
            case "boolean":
                return new FieldProp(key, Boolean.class, Boolean.FALSE);
            case "date":
                return new FieldProp(key, Date.class, null);
            case "datetime":
                return new DateTimeProp(key, field.getString("timeZone"));
            case "multilang":
                return new MultiLangTextProp(key);
            case "attachment":
                return new AttachmentProp(key);
            case "basedata":
                return new BasedataProp(key, ref);
            case "hisbasedata":
                return new HisModelBasedataProp(key, ref);
            case "materiel":
                return new MaterielProp(key, ref);
            case "itemclass":
                return new ItemClassProp(key, ref);
            case "flex":
                return new FlexProp(key, ref);
            case "querysys":
                return new QueryProp(key, ref);
            case "refbill":
                return new RefBillProp(key, ref);
            case "mulbasedata":
                return new MulBasedataProp(key, ref);
            case "mulhisbasedata":
                return new MulHisModelBasedataProp(key, ref);
            case "entry":
            case "treeentry":
                EntryType itemType = "entry".equals(kind) ? new EntryType(key) : new TreeEntryType(key);
                addFields(itemType, field, false);
                return new EntryProp(key, itemType);
            default:
                throw new IllegalArgumentException("unknown field kind " + kind + " of " + key);
        }
    }
}
