// Stand-in for the host platform: the state a data object carries beside its values.
package kd.bos.dataentity.entity;

import java.util.LinkedHashSet;
import java.util.Set;

public class DataEntityState {
    private Object pkSnapshot;
    private boolean fromDatabase;
    private boolean bizChanged;
    private final Set<String> dirtyProperties = new LinkedHashSet<>();

    public Object getPkSnapshot() {
        return pkSnapshot;
    }

    public void setPkSnapshot(Object pkSnapshot) {
        this.pkSnapshot = pkSnapshot;
    }

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    public boolean isBizChanged() {
        return bizChanged;
    }

    public void setBizChanged(boolean bizChanged) {
        this.bizChanged = bizChanged;
    }

    public void setBizChangeFlags(long[] bizChangeFlags) {
        // nothing reads the flags
    }

    /** Names of the properties written since the object was made or loaded. */
    public Set<String> getDirtyProperties() {
        return dirtyProperties;
    }
}
