// Stand-in for the host platform: the design of a tab page; createControl builds the runtime page with its items.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.container.Container;

public class TabPageAp {
    private String id;
    private String key;
    private final List<Object> items = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        // the stand-in draws no tab captions
    }

    /** The designs inside the page (panels). */
    public List<Object> getItems() {
        return items;
    }

    public Container createControl() {
        Container page = new Container(key == null ? id : key);
        List<Container> children = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof FlexPanelAp) {
                children.add(((FlexPanelAp) item).createControl());
            } else if (item instanceof TabPageAp) {
                children.add(((TabPageAp) item).createControl());
            } else {
                throw new IllegalArgumentException("a tab page cannot hold " + item);
            }
        }
        page.addControls(children);
        return page;
    }
}
