// Stand-in for the host platform: a query entity: a main entity, the entities joined to it and the fields it selects.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;

public class QueryEntityType extends MainEntityType {
    private String mainEntityName;
    private final List<JoinEntity> joinEntitys = new ArrayList<>();
    private final List<QuerySelectField> selectFields = new ArrayList<>();

    public QueryEntityType(String name) {
        super(name);
    }

    public void setMainEntityName(String mainEntityName) {
        this.mainEntityName = mainEntityName;
    }

    public MainEntityType getMainEntityType() {
        return EntityMetadataCache.getDataEntityType(mainEntityName);
    }

    public List<JoinEntity> getJoinEntitys() {
        return joinEntitys;
    }

    public List<QuerySelectField> getSelectFields() {
        return selectFields;
    }

    /** A new list of the joined entities' types on each call. */
    public List<MainEntityType> getAllJoinEntityType() {
        List<MainEntityType> types = new ArrayList<>();
        for (JoinEntity join : joinEntitys) {
            types.add(EntityMetadataCache.getDataEntityType(join.getEntityName()));
        }
        return types;
    }
}
