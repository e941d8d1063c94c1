// Stand-in for the host platform: the metadata service, answered from the design metadata MetadataDao reads.
package kd.bos.service.metadata;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.OperationMeta;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.PluginMeta;

public class DesignMetadataService implements MetadataService {

    /**
     * {"key": k, "operationType": t, "parameter": {"parameter": {"plugins": "[{\"ClassName\": c, \"Enabled\": b}]"}}}:
     * the plug-ins are a JSON text inside the JSON. The entity is the id's entity design, or else that of the entity
     * its form edits; when several nodes hold the key, the last one wins.
     */
    @Override
    public String loadEntityOperationMeta(String entityId, String operationKey) {
        EntityMetadata entity = (EntityMetadata) MetadataDao.readMeta(entityId, MetaCategory.Entity);
        if (entity == null) {
            FormMetadata form = (FormMetadata) MetadataDao.readMeta(entityId, MetaCategory.Form);
            entity = form == null ? null : (EntityMetadata) MetadataDao.readMeta(form.getEntityId(), MetaCategory.Entity);
        }
        if (entity == null || operationKey == null) {
            return null;
        }
        OperationMeta found = null;
        for (EntityItem item : entity.getItems()) {
            for (OperationMeta operation : item.getOperations()) {
                if (operationKey.equals(operation.getKey())) {
                    found = operation;
                }
            }
        }
        if (found == null) {
            return null;
        }
        List<JSONObject> plugins = new ArrayList<>();
        for (PluginMeta plugin : found.getPlugins()) {
            JSONObject json = new JSONObject(true);
            json.put("ClassName", plugin.getClassName());
            json.put("Enabled", plugin.isEnabled());
            plugins.add(json);
        }
        JSONObject inner = new JSONObject(true);
        inner.put("plugins", JSON.toJSONString(plugins));
        JSONObject parameter = new JSONObject(true);
        parameter.put("parameter", inner);
        JSONObject operation = new JSONObject(true);
        operation.put("key", found.getKey());
        operation.put("operationType", found.getOperationType());
        operation.put("parameter", parameter);
        return operation.toJSONString();
    }
}
