// Stand-in for the host platform: what to show: form id, custom parameters, open style, page id, close callback.
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class FormShowParameter {
    private String formId;
    private String pageId;
    private final Map<String, Object> customParams = new LinkedHashMap<>();
    private final OpenStyle openStyle = new OpenStyle();
    private CloseCallBack closeCallBack;

    /** A parameter from a map: "formId", "pageId" and "customParams" (a map) are read. */
    @SuppressWarnings("unchecked")
    public static FormShowParameter createFormShowParameter(Map<String, Object> map) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId((String) map.get("formId"));
        parameter.setPageId((String) map.get("pageId"));
        Object params = map.get("customParams");
        if (params instanceof Map) {
            parameter.customParams.putAll((Map<String, Object>) params);
        }
        return parameter;
    }

    /** A new view of this form, not yet initialized, with no parent. */
    public IFormView createViewForWebApi() {
        return AbstractFormView.create(this, null);
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setCaption(String caption) {
        // no title bar is drawn, so the caption is not kept
    }

    /** The page id of the view shown with this parameter (set when shown). */
    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public void setCustomParams(Map<String, Object> params) {
        customParams.clear();
        customParams.putAll(params);
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }
}
