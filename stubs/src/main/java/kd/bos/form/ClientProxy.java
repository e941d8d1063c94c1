// Stand-in for the host platform: the actions a view sends to the client, recorded in order.
package kd.bos.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClientProxy {
    private final List<Action> actions = Collections.synchronizedList(new ArrayList<>());

    public void addAction(String name, Object param) {
        actions.add(new Action(name, param));
    }

    /** Stand-in: every action sent so far. */
    public List<Action> getActions() {
        synchronized (actions) {
            return new ArrayList<>(actions);
        }
    }

    public static class Action {
        private final String name;
        private final Object param;

        Action(String name, Object param) {
            this.name = name;
            this.param = param;
        }

        public Object getParam() {
            return param;
        }

        @Override
        public String toString() {
            return name + param;
        }
    }
}
